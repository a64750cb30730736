/*
 * Activity that shows the programme-guide fragment directly in the content area and ties a
 * live-stream service delegate to its lifecycle. onCreate creates the delegate and then adds a
 * fragment built from the launching intent's extras. It does so only when no fragment is already
 * there, so a recreated activity keeps its restored one. Start, stop and destroy are forwarded to
 * the delegate, and every resume logs a page view.
 */
package de.cyreno.android.libs.common_ui.ui_epg.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import de.cyreno.android.libs.clientbackend.tracking.CFTrackingHub;
import de.cyreno.android.libs.common_ui.R;
import de.cyreno.android.libs.common_ui.livetv.activities.LiveStreamActivityServiceDelegate;
import de.cyreno.android.libs.common_ui.ui.CFActivity;
import de.cyreno.android.libs.common_ui.ui_epg.fragments.EpgMainFragment;

public class EpgMainActivity extends CFActivity {

	private LiveStreamActivityServiceDelegate liveStreamActivityServiceDelegate;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.liveStreamActivityServiceDelegate = new LiveStreamActivityServiceDelegate(this);

		FragmentManager fm = getSupportFragmentManager();
		Fragment mFragment = fm.findFragmentById(android.R.id.content);


		if (mFragment == null) {
			// Subclasses can override getEpgFragment to supply another fragment; the extras bundle
			// may be null.
			mFragment = this.getEpgFragment(this.getIntent().getExtras());
			getSupportFragmentManager().beginTransaction()
					.add(android.R.id.content, mFragment).commit();
		}
	}

	protected EpgMainFragment getEpgFragment(final Bundle args) {
		return EpgMainFragment.newInstance(args);
	}

	@Override
	public void onStart() {
		super.onStart();

		this.liveStreamActivityServiceDelegate.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		CFTrackingHub.logPageView(this, R.array.open_epg_main_activity, null);
	}

	@Override
	public void onStop() {
		// The delegate stops before the superclass does, mirroring onStart, where it starts after.
		this.liveStreamActivityServiceDelegate.onStop();

		super.onStop();
	}

	@Override
	public void onDestroy() {
		this.liveStreamActivityServiceDelegate.onDestroy();

		super.onDestroy();
	}
}
