/*
 * Shows the user's own profile and settings as two tabs, a TabHost kept in step with a ViewPager
 * through TabsNaviAdapter. onCreate builds one argument bundle from the saved state. It adds two
 * visibility flags read from this activity's manifest meta-data and passes that same bundle to
 * both tab fragments. The current tab's tag is written on save and read back on the next onCreate.
 */
package de.cyreno.android.libs.common_ui.ui.ui.activities;

import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.TabHost;

import de.cyreno.android.libs.clientbackend.shiny.helper.CFBundleHelper;
import de.cyreno.android.libs.clientbackend.tracking.CFTrackingHub;
import de.cyreno.android.libs.common_ui.R;
import de.cyreno.android.libs.common_ui.ui.CFActivity;
import de.cyreno.android.libs.common_ui.ui.ui.TabsNaviAdapter;
import de.cyreno.android.libs.common_ui.ui.ui.fragment.UserProfileForCyrenoFragment;
import de.cyreno.android.libs.common_ui.ui.ui.fragment.UserSettingsFragment;

public class UserSettingsActivity extends CFActivity {

    public static final String TAG = UserSettingsActivity.class.getSimpleName();

    public static final String TAB_PROFILE = "profile";
    public static final String TAB_SETTINGS = "settings";

    protected TabHost mTabHost;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
        setContentView(R.layout.settingslogin);

        mTabHost = (TabHost) findViewById(android.R.id.tabhost);
        ViewPager pager = (ViewPager) findViewById(R.id.settings_pager);

        // setup() must run before any tab spec is added to a TabHost that is found by id rather
        // than hosted by a TabActivity.
        mTabHost.setup();

        // Both tab fragments receive this one bundle instance, including the flags added below.
        Bundle bundle = CFBundleHelper.getParamsFromSavedInstanceState(savedInstanceState, this);

        if (savedInstanceState != null) {
            // Tag written under "tab" by onSaveInstanceState.
            mTabHost.setCurrentTabByTag(savedInstanceState.getString("tab"));
        }

        // Defaults are true, so an activity declared without these meta-data entries shows
        // checkins and ratings.
        boolean isShowCheckinsVisible = true;
        boolean isShowRatingsVisible = true;

        try {
            ActivityInfo info = getPackageManager().getActivityInfo(getComponentName(),
                    PackageManager.GET_META_DATA | PackageManager.GET_ACTIVITIES);
            // metaData is null when the manifest entry has no meta-data; the resulting
            // NullPointerException is caught and both flags stay true.
            isShowCheckinsVisible = info.metaData.getBoolean("isShowCheckinsVisible", true);
            isShowRatingsVisible = info.metaData.getBoolean("isShowRatingsVisible", true);
        } catch (PackageManager.NameNotFoundException | NullPointerException ignored) {
        }

        bundle.putBoolean("isShowCheckinsVisible", isShowCheckinsVisible);
        bundle.putBoolean("isShowRatingsVisible", isShowRatingsVisible);

        // Setup the adapter and add the tabs
        TabsNaviAdapter adapter = new TabsNaviAdapter(this, mTabHost, pager);
        adapter.setTabDivider(R.drawable.cf_list_divider_holo_dark);
        // Order of addTab is tab order: profile first, then settings, tagged TAB_PROFILE and
        // TAB_SETTINGS.
        adapter.addTab(mTabHost.newTabSpec(TAB_PROFILE), getString(R.string.settings_tab_info), UserProfileForCyrenoFragment.class, bundle);
        adapter.addTab(mTabHost.newTabSpec(TAB_SETTINGS), getString(R.string.settings_tab_settings), UserSettingsFragment.class, bundle);

        this.getSupportActionBar().setTitle(R.string.menu_profil);
        this.getSupportActionBar().setDisplayShowTitleEnabled(true);
        this.getSupportActionBar().setHomeButtonEnabled(true);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void onResume() {
        super.onResume();

        CFTrackingHub.logPageView(this, R.array.open_own_profile_settings, null);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Read back in onCreate to reselect the tab after recreation.
        outState.putString("tab", mTabHost.getCurrentTabTag()); // current tab

        super.onSaveInstanceState(outState);

    }

}
