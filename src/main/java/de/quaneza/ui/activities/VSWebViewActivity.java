/*
 * Web view screen that shows its action bar after the base setup, with a factory for its launch
 * intent.
 */
package de.quaneza.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import de.cyreno.android.libs.common_ui.ui.CFIntentHelper;
import de.cyreno.android.libs.common_ui.ui.ui.activities.CyrenoWebViewActivity;
import de.quaneza.VSAppIntentHelper;

public class VSWebViewActivity extends CyrenoWebViewActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The support action bar may be absent, so show() is called only when one exists.
		if(getSupportActionBar() != null) {
			getSupportActionBar().show();
		}
	}

	public static Intent getStartIntent(Context context, String url) {
		Bundle bundle = new Bundle();
		bundle.putString("url", url);
		bundle.putBoolean("showControls", true);
		CFIntentHelper intentHelper = new VSAppIntentHelper();
		// The target class comes from the app intent helper's mapping for the web view key, not
		// from a direct reference to this activity.
		Intent intent = intentHelper.getIntent(intentHelper.getCYRENO_WEB_VIEW_ACTIVITY(), context);
		intent.putExtra("params", bundle);
		return intent;
	}
}
