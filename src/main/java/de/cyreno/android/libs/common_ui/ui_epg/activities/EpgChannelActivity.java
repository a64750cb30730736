package de.cyreno.android.libs.common_ui.ui_epg.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.MenuItem;

import de.cyreno.android.libs.clientbackend.core.data.CFChannel;
import de.cyreno.android.libs.clientbackend.tracking.CFTrackingHub;
import de.cyreno.android.libs.common_ui.R;
import de.cyreno.android.libs.common_ui.livetv.activities.LiveStreamActivityServiceDelegate;
import de.cyreno.android.libs.common_ui.ui.CFActivity;
import de.cyreno.android.libs.common_ui.ui_epg.fragments.EpgChannelDetailFragment;

/**
 * The guide of one channel, given as a CFChannel under "EpgChannelExtra".
 */
public class EpgChannelActivity extends CFActivity {

	private LiveStreamActivityServiceDelegate liveStreamActivityServiceDelegate;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The channel list shows live badges and live-TV buttons, so the stream data service is bound.
		this.liveStreamActivityServiceDelegate = new LiveStreamActivityServiceDelegate(this);

		FragmentManager fm = getSupportFragmentManager();
		Fragment mFragment = fm.findFragmentById(android.R.id.content);

		// Only added when none exists, so after recreation the restored fragment is kept.
		if (mFragment == null) {
			mFragment = EpgChannelDetailFragment.newInstance(this.getIntent().getExtras());
			getSupportFragmentManager().beginTransaction()
					.add(android.R.id.content, mFragment).commit();
		}

		CFChannel channel = getIntent().getParcelableExtra(EpgChannelDetailFragment.KEY_EPG_CHANNEL_EXTRA);
		getSupportActionBar().setTitle(channel.getName());
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
	}

	@Override
	public void onStart() {
		super.onStart();

		this.liveStreamActivityServiceDelegate.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		CFTrackingHub.logPageView(this, R.array.open_epg_channel_activity, null);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Up goes back to the screen that opened the channel.
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onStop() {
		this.liveStreamActivityServiceDelegate.onStop();

		super.onStop();
	}

	@Override
	public void onDestroy() {
		this.liveStreamActivityServiceDelegate.onDestroy();

		super.onDestroy();
	}
}
