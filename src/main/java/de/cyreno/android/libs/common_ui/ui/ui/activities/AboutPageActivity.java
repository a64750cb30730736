/*
 * Shows a web page inside a CyreNoWebViewFragment placed in the viewHolder container, under an
 * up-enabled action bar titled from menu_about. onCreate builds the fragment's arguments from the
 * launching intent's extras, and falls back to a fixed imprint address when no url is given.
 * onResume logs a page view each time the screen comes back.
 */
package de.cyreno.android.libs.common_ui.ui.ui.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import de.cyreno.android.libs.clientbackend.tracking.CFTrackingHub;
import de.cyreno.android.libs.common_ui.R;
import de.cyreno.android.libs.common_ui.ui.CFActivity;
import de.cyreno.android.libs.common_ui.ui.ui.fragment.CyreNoWebViewFragment;

public class AboutPageActivity extends CFActivity {

	private FragmentManager fragmentManager;
	private FragmentTransaction fragmentTransaction;

	public AboutPageActivity(){
		fragmentManager = getSupportFragmentManager();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.webview_activity);

		CyreNoWebViewFragment webview = new CyreNoWebViewFragment();
		Bundle args = getIntent().getExtras();
		// A launch without extras still gets a bundle, so the default url and the flags below can
		// be written into it.
		if (args==null) {
			args = new Bundle();
		}
		String url = args.getString("url");
		if (url==null || url.length()==0){
			args.putString("url", "http://www.appmaker.example/impressum/");
		}
		args.putBoolean("isDisguised", true);
        args.putBoolean("showControls", true);

		webview.setArguments(args);

		// The fragment is added only on first creation; after recreation the fragment manager
		// restores the existing one, and adding again would stack a second fragment.
		if (savedInstanceState == null) {
			fragmentManager.beginTransaction().add(R.id.viewHolder, webview).commit();
		}
		if(getSupportActionBar() != null) {
			getSupportActionBar().setTitle(R.string.menu_about);
			getSupportActionBar().setDisplayShowTitleEnabled(true);
			getSupportActionBar().setHomeButtonEnabled(true);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		CFTrackingHub.logPageView(this, R.array.open_info_site, null);
	}
	
}
