package de.quaneza.ui.activities;

import android.support.v4.app.Fragment;

import de.cyreno.android.libs.common_ui.ui.activities.CFSingleFragmentActivity;
import de.cyreno.android.libs.common_ui.ui.ui.fragment.TVShowDetailsFragment;

/**
 * Details of a show or broadcast, opened from comments, check-ins, search and reminders.
 */
public class VSTvShowActivity extends CFSingleFragmentActivity {

	@Override
	protected Fragment createContentFragment() {
		return new TVShowDetailsFragment();
	}
}
