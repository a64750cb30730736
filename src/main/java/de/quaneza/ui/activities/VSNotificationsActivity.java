/*
 * Hosts the notifications fragment as this activity's single content.
 */
package de.quaneza.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import de.cyreno.android.libs.common_ui.ui.activities.CFSingleFragmentActivity;
import de.quaneza.ui.fragments.VSNotificationsFragment;

public class VSNotificationsActivity extends CFSingleFragmentActivity {
	public static Intent getStartIntent(Context context) {
		Intent startIntent = new Intent(context, VSNotificationsActivity.class);
        // SINGLE_TOP reuses an instance that is already at the top of the task, instead of
        // stacking a second notifications screen.
        startIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		return startIntent;
	}

	@Override
	protected Fragment createContentFragment() {
    	Fragment fragment = new VSNotificationsFragment();
		return fragment;
	}
}
