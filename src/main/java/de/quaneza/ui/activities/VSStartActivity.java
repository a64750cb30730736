/*
 * Main entry screen that hosts the tab controller fragment. When it is launched with a
 * "publisher_force" extra, it also opens that publisher's detail screen on top.
 */
package de.quaneza.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import de.cyreno.android.libs.clientbackend.tracking.CFTrackingHub;
import de.cyreno.android.libs.common_ui.ui.smart.CFSmartFragmentActivity;
import de.quaneza.R;
import de.quaneza.ui.fragments.VSTabControllerFragment;

public class VSStartActivity extends CFSmartFragmentActivity {

	public static Intent getStartIntent(Context context) {
		Intent intent = new Intent(context, VSStartActivity.class);
		return intent;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The theme is chosen before super.onCreate so the entry-point style applies only when
		// this is the app's start activity.
		setTheme(isAppStartActivity() ? R.style.AppEntryPoint
				: R.style.AppThemeNoActionBar);
		super.onCreate(savedInstanceState);

		// The null check limits the forced jump to the first creation. After rotation or a
		// restore, the publisher screen is not opened again.
		if (savedInstanceState == null && getIntent().hasExtra("publisher_force")) {
			Intent intent = VSPublisherActivity.getStartIntent(this,
					getIntent().getStringExtra("publisher_force"));
			startActivity(intent);
		}
	};

	@Override
	protected int getTTL() {
		// Five minutes in milliseconds: 1000 * 60 * 5 = 300000.
		return 1000 * 60 * 5;
	}

	@Override
	public void onResume() {
		super.onResume();
		CFTrackingHub.logPageView(this, R.array.open_vs_main_activity, 
				null);
	};

	@Override
	protected Fragment createContentFragment(Bundle paramBundle) {
		return VSTabControllerFragment.newInstance(paramBundle);
	}

}
