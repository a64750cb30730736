/*
 * Hosts an overview of in-app purchase packages. onCreate fills the content area with an
 * AutoLoadingIapPackageOverviewFragment and gives the action bar an up arrow and the overview
 * title.
 */
package de.cyreno.android.libs.common_ui.ui.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;

import de.cyreno.android.libs.common_ui.R;
import de.cyreno.android.libs.common_ui.ui.CFActivity;
import de.cyreno.android.libs.common_ui.ui.fragments.IapPackageOverviewFragment;
import de.cyreno.android.libs.common_ui.ui.smart.AutoLoadingDataFragmentDelegate;
import de.cyreno.android.libs.common_ui.ui.smart.DataFragmentDelegate;

public class DefaultIapOverviewActivity extends CFActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is committed on every creation, also after recreation, so it replaces
        // whatever the fragment manager restored.
        FragmentTransaction t = getSupportFragmentManager().beginTransaction();
        Fragment f = new AutoLoadingIapPackageOverviewFragment();
        t.replace(android.R.id.content, f);
        t.commit();
        // A failure while configuring the action bar is ignored; the fragment still shows, only
        // without a title or up arrow.
        try {
            ActionBar ab = getSupportActionBar();
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setTitle(R.string.iap_overview_title);
            ab.setDisplayShowTitleEnabled(true);
        } catch (Exception ignored) {
        }
    }

    /**
     * Exists only to supply an AutoLoadingDataFragmentDelegate. Public and static, as the fragment
     * manager requires of a fragment it may have to recreate.
     */
    public static class AutoLoadingIapPackageOverviewFragment extends IapPackageOverviewFragment {
        @Override
        protected DataFragmentDelegate createDataFragmentDelegate() {
            // The delegate is built with this fragment.
            return new AutoLoadingDataFragmentDelegate(this);
        }
    }
}
