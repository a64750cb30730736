/*
 * Hosts a VSVideoMoreFragment and logs a page view on each resume.
 */
package de.quaneza.ui.activities.video;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import de.cyreno.android.libs.clientbackend.tracking.CFTrackingHub;
import de.quaneza.R;
import de.quaneza.ui.fragments.video.VSVideoMoreFragment;

public class VSVideoMoreActivity extends VSVideoActivity
{
	@Override
	protected Fragment createContentFragment(final Bundle arguments) {
		// The passed-in arguments are ignored; the fragment gets the intent's whole extras bundle
		// instead.
		return VSVideoMoreFragment.newInstance(getIntent().getExtras());
	}

	@Override
	public void onResume()
	{
		super.onResume();
		CFTrackingHub.logPageView(this, R.array.open_vs_video_more_activity, null);
	}
}
