package de.quaneza.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import de.cyreno.android.libs.common_ui.ui.activities.CFSingleFragmentActivity;
import de.cyreno.android.libs.common_ui.ui.ui.fragment.TVShowDetailsFragment;
import de.cyreno.android.libs.common_ui.ui.ui.interfaces.OpenWebViewInterface;

/**
 * Details of a show or broadcast, opened from comments, check-ins, search and reminders. The
 * show's social links open in the web view.
 */
public class VSTvShowActivity extends CFSingleFragmentActivity implements OpenWebViewInterface {

	@Override
	protected Fragment createContentFragment() {
		return new TVShowDetailsFragment();
	}

	@Override
	public void openWebView(Bundle params) {
		Intent webViewIntent = cfIntentHelper.getIntent(cfIntentHelper.getCYRENO_WEB_VIEW_ACTIVITY(), this);
		webViewIntent.putExtra("params", params);
		startActivity(webViewIntent);
	}
}
