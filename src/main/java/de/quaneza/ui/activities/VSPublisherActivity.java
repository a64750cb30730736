/*
 * Shows a publisher's detail fragment, built from the "params" bundle that the start-intent
 * factories put on the intent. The second factory also records which tab to return to. The theme
 * is chosen before super.onCreate, and a page view is logged on each resume.
 */
package de.quaneza.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import de.cyreno.android.libs.clientbackend.tracking.CFTrackingHub;
import de.cyreno.android.libs.common_ui.ui.smart.CFSmartFragmentActivity;
import de.cyreno.android.libs.common_ui.ui.ui.interfaces.OnNewCommentsAddedListener;
import de.quaneza.R;
import de.quaneza.ui.fragments.VSPublisherDetailFragment;

public class VSPublisherActivity extends CFSmartFragmentActivity implements
		OnNewCommentsAddedListener {
	public static Intent getStartIntent(Context context, String publisherId) {
		Intent intent = new Intent(context, VSPublisherActivity.class);
		Bundle params = new Bundle();
		params.putString("publisher_id", publisherId);
		intent.putExtra("params", params);
		return intent;
	}

	public static Intent getStartIntent(Context context, String publisherId,
			VSPublisherDetailFragment.VIEW_DELEGATION returnToTab, String relatedId) {
		Intent intent = new Intent(context, VSPublisherActivity.class);
		Bundle params = new Bundle();
		params.putString("publisher_id", publisherId);
		// Stored by enum name, so NEWS becomes the string "NEWS".
		params.putString("view_delegation", returnToTab.name());
		// Only NEWS keeps relatedId; for any other value it is dropped.
		switch (returnToTab) {
		case NEWS:
			params.putString("publisher_news", relatedId);
			break;
		}
		intent.putExtra("params", params);
		return intent;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// setTheme must come before super.onCreate to affect the views created there. The
		// entry-point style is used when this is the app's start activity.
		setTheme(isAppStartActivity() ? R.style.AppEntryPoint
				: R.style.AppThemeNoActionBar);
		super.onCreate(savedInstanceState);
	};

	@Override
	protected int getTTL() {
		// Five minutes in milliseconds: 1000 * 60 * 5 = 300000.
		return 1000 * 60 * 5;
	}

	@Override
	public void onResume() {
		super.onResume();
		CFTrackingHub.logPageView(this, R.array.open_vs_publisher_detail_activity, 
				null);
	};

	@Override
	protected Fragment createContentFragment(Bundle paramBundle) {
		return VSPublisherDetailFragment.newInstance(paramBundle);
	}

	@Override
	public void clearFadingAnimationOnTab() {
	}

	@Override
	public void onNewCommentsAdded() {
	}
}
