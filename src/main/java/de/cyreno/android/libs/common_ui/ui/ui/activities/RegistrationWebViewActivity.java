/*
 * Hosts a web-view fragment under the registration page-view event. The launching intent's extras
 * become the fragment's arguments, and the fragment goes into the viewHolder container on first
 * creation only. The action bar shows the about-menu title with an up arrow, and each resume logs
 * a page view.
 */
package de.cyreno.android.libs.common_ui.ui.ui.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import de.cyreno.android.libs.clientbackend.tracking.CFTrackingHub;
import de.cyreno.android.libs.common_ui.R;
import de.cyreno.android.libs.common_ui.ui.CFActivity;
import de.cyreno.android.libs.common_ui.ui.ui.fragment.CyreNoWebViewFragment;

/**
 * Implementation of the webview activity.
 */
public class RegistrationWebViewActivity extends CFActivity {

    private FragmentManager fragmentManager = getSupportFragmentManager();
    private FragmentTransaction fragmentTransaction;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview_activity);

        // A new fragment is built on every creation, but on recreation it is never added, because
        // the fragment manager restores the one added earlier.
        CyreNoWebViewFragment webview = new CyreNoWebViewFragment();
        Bundle bundle = getIntent().getExtras();
        webview.setArguments(bundle);

        if (savedInstanceState == null) {
            fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(R.id.viewHolder, webview);
            fragmentTransaction.commit();
        }

        getSupportActionBar().setTitle(R.string.menu_about);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void onResume() {
        super.onResume();

        CFTrackingHub.logPageView(this, R.array.open_registration_webview, null);
    }
}
