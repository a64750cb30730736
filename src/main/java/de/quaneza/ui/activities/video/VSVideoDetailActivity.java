/*
 * Shows the detail screen for one video. Callers build the launching intent with getStartIntent,
 * and the base activity turns the intent's arguments into a VSVideoDetailFragment through
 * createContentFragment. Each resume logs a page view.
 */
package de.quaneza.ui.activities.video;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import de.cyreno.android.libs.clientbackend.tracking.CFTrackingHub;
import de.quaneza.R;
import de.quaneza.ui.fragments.video.VSVideoDetailFragment;

public class VSVideoDetailActivity extends VSVideoActivity
{
	/**
	 * Both ids go into a nested bundle stored under the "params" extra rather than as top-level
	 * extras, so readers must unwrap that bundle first.
	 */
	public static Intent getStartIntent(final Context context, final String publisherId, final String videoId)
	{
		final Intent intent = new Intent(context, VSVideoDetailActivity.class);
		final Bundle params = new Bundle();
		params.putString("video_id", videoId);
		params.putString("publisher_id", publisherId);

		intent.putExtra("params", params);
		return intent;
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		// Use the entry point theme when this activity starts the app.
		setTheme(isAppStartActivity() ? R.style.AppEntryPoint : R.style.AppThemeNoActionBar);

		// setTheme comes before super.onCreate because Android applies a theme only to views
		// inflated after it is set.
		super.onCreate(savedInstanceState);
	}

	@Override
	protected Fragment createContentFragment(final Bundle arguments) {
		return VSVideoDetailFragment.newInstance(arguments);
	}

	@Override
	protected void checkOrientationConfig() {
		// Intentionally empty: no orientation handling for this activity.
	}

	@Override
	public void onResume() {
		super.onResume();
		CFTrackingHub.logPageView(this, R.array.open_vs_video_detail_activity, null);
	}
}
