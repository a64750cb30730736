/*
 * Shows a user's profile in one of two fragments, chosen by the "user_source" parameter. A Twitter
 * source gets the Twitter fragment; any other source, including a missing one, gets the
 * own-platform fragment plus action bar setup. The parameter bundle comes from CFBundleHelper,
 * which receives the saved state, and onSaveInstanceState writes it back under "params" so the
 * added flags persist. constructFragment adds the chosen fragment at most once, and onResume logs
 * the page view tagged with the profile type.
 */
package de.cyreno.android.libs.common_ui.ui.ui.activities;

import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;

import de.cyreno.android.libs.clientbackend.core.enums.ChatSystemType;
import de.cyreno.android.libs.clientbackend.shiny.helper.CFBundleHelper;
import de.cyreno.android.libs.clientbackend.tracking.CFTrackingHub;
import de.cyreno.android.libs.common_ui.R;
import de.cyreno.android.libs.common_ui.ui.CFActivity;
import de.cyreno.android.libs.common_ui.ui.CFFragment;
import de.cyreno.android.libs.common_ui.ui.ui.fragment.UserProfileForCyrenoFragment;
import de.cyreno.android.libs.common_ui.ui.ui.fragment.UserProfileForTwitterFragment;

import java.util.HashMap;

/**
 * Implementation if the User-Profile activity, which is called when a user clicks a profile-
 * icon somewhere in the App. Displays different content, depending on the user origin (c-f
 * or Twitter).
 */
public class UserProfileActivity extends CFActivity {

    protected Bundle mInitBundle;
    /**
     * Either "twitter" or "cyreno", set in onCreate and sent as the user_profile_type tracking
     * parameter.
     */
    protected String mUserProfileType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mInitBundle = CFBundleHelper.getParamsFromSavedInstanceState(savedInstanceState, this);

        // The source match ignores case, so both "tw" and "TW" choose the Twitter profile.
        if (mInitBundle.containsKey("user_source") && mInitBundle.getString("user_source").equalsIgnoreCase(ChatSystemType.TW.name())) {
            // The Twitter fragment needs a screen name; without one, creation fails with an
            // exception.
            if (! mInitBundle.containsKey("user_screen_name"))
                throw new IllegalArgumentException("raw twitter profile has to be called with user_screen_name");


            mUserProfileType = "twitter";
            CFFragment twitterProfileFragment = new UserProfileForTwitterFragment();
            twitterProfileFragment.setArguments(mInitBundle);
            constructFragment(twitterProfileFragment);
        } else {
            mUserProfileType = "cyreno";
            boolean isShowCheckinsVisible = true, isShowRatingsVisible=true;
            try {
                // Manifest meta-data on this activity can set the two flags passed to the fragment
                // to false. When the activity declares no meta-data, metaData is null, and the
                // resulting NullPointerException is caught, leaving both flags true.
                ActivityInfo activityInfo = getPackageManager().getActivityInfo(this.getComponentName(),  PackageManager.GET_META_DATA | PackageManager.GET_ACTIVITIES);
                isShowCheckinsVisible = activityInfo.metaData.getBoolean("isShowCheckinsVisible", true);
                isShowRatingsVisible = activityInfo.metaData.getBoolean("isShowRatingsVisible", true);
            } catch (PackageManager.NameNotFoundException | NullPointerException e) {
                // swallow, defaults stay visible
            }
            // The flags are written into the shared bundle, so they are saved along with it in
            // onSaveInstanceState.
            mInitBundle.putBoolean("isShowCheckinsVisible", isShowCheckinsVisible);
            mInitBundle.putBoolean("isShowRatingsVisible", isShowRatingsVisible);

            CFFragment cyrenoProfileFragment = new UserProfileForCyrenoFragment();
            cyrenoProfileFragment.setArguments(mInitBundle);
            constructFragment(cyrenoProfileFragment);

            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle(getString(R.string.user_profile_activity_title_loading));
                getSupportActionBar().setDisplayShowTitleEnabled(true);
                getSupportActionBar().setHomeButtonEnabled(true);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
        }
    }

    protected void constructFragment(CFFragment fragment) {
        FragmentManager mFragmentManager = getSupportFragmentManager();
        // After recreation the framework has already restored the tagged fragment, so a second one
        // is not stacked on top.
        if (mFragmentManager.findFragmentByTag("profileFragment") != null)
            return;
        FragmentTransaction ft = mFragmentManager.beginTransaction();

        ft.add(android.R.id.content, fragment, "profileFragment");
        ft.commit();
    }

    @Override
    public void onResume() {
        super.onResume();
        HashMap<String, String> params = new HashMap<>();
        params.put("user_profile_type", mUserProfileType);
        CFTrackingHub.logPageView(this, R.array.open_user_profile, params);

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBundle("params", mInitBundle);
        super.onSaveInstanceState(outState);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        switch (item.getItemId()) {
            case android.R.id.home:
                // The up arrow closes this activity rather than navigating to a parent.
                finish();
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

}
