/*
 * Shows one detail list of a user's profile once the user model has loaded, with the list chosen
 * by the "infoItemType" parameter. onCreate reads the parameters, parses the type and starts a
 * RequirementsResolver for the user. Its done callback stores the model and calls
 * onUserModelLoaded, which sets the title and subtitle and places one of three list fragments,
 * each given the same parameter bundle. The bundle is saved under "params" and handed back to
 * CFBundleHelper with the saved state on recreation. onResume logs a page view named after the
 * type.
 */
package de.cyreno.android.libs.common_ui.ui.ui.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;

import de.cyreno.android.libs.clientbackend.shiny.helper.CFBundleHelper;
import de.cyreno.android.libs.clientbackend.shiny.helper.deferreds.UIDoneCallback;
import de.cyreno.android.libs.clientbackend.shiny.models.models.user.CFUserModel;
import de.cyreno.android.libs.clientbackend.tracking.CFTrackingHub;
import de.cyreno.android.libs.common_ui.R;
import de.cyreno.android.libs.common_ui.ui.CFActivity;
import de.cyreno.android.libs.common_ui.ui.helper.requirements_resolver.RequirementsResolver;
import de.cyreno.android.libs.common_ui.ui.helper.requirements_resolver.requirements.UserRequirement;
import de.cyreno.android.libs.common_ui.ui.ui.UserProfileInfoItemType;
import de.cyreno.android.libs.common_ui.ui.ui.fragment.UserProfileCheckinsAndRatingsFragment;
import de.cyreno.android.libs.common_ui.ui.ui.fragment.UserProfileCommentsAndRatingsFragment;
import de.cyreno.android.libs.common_ui.ui.ui.fragment.UserProfileFriendsFragment;

import java.util.HashMap;

import org.jdeferred.multiple.MultipleResults;

/**
 * Activity to display in item heads (e.g. total comments) list of a user (e.g. all comments)
 * The user model is loaded first; it is needed to populate headers like the user name.
 */
public class UserProfileInfoItemListActivity extends CFActivity {

    /**
     * Parameters from the intent or saved state, handed unchanged to whichever fragment is shown.
     */
    private Bundle fragmentParams;
    private UserProfileInfoItemType mType;
    private CFUserModel userModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        fragmentParams = CFBundleHelper.getParamsFromSavedInstanceState(savedInstanceState, this);
        // Enum.valueOf throws if the string is null or not a constant name, so a missing or
        // unknown type makes creation throw.
        mType = UserProfileInfoItemType.valueOf(UserProfileInfoItemType.class,fragmentParams.getString("infoItemType"));

        //start loading of user model
        new RequirementsResolver(fragmentParams, new UserRequirement()).startResolving()
                .done(new UIDoneCallback<MultipleResults>(this) {
                    // The model is kept in a field because onUserModelLoaded reads it there rather
                    // than taking it as an argument.
                    @Override
                    public void done(MultipleResults result) {
                        // Only one requirement is resolved, so the user model is the first result.
                        userModel = (CFUserModel) result.get(0).getResult();
                        onUserModelLoaded();
                    }
                });
    }

    private void onUserModelLoaded() {
        //display action bar and title
        if (userModel != null && userModel.getData().getUser_screen_name() != null) {
            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle(userModel.getData().getUser_screen_name());
                getSupportActionBar().setDisplayShowTitleEnabled(true);
                getSupportActionBar().setHomeButtonEnabled(true);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
        }

        FragmentManager mFragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = mFragmentManager.beginTransaction();

        // Types share fragments: the four comment and mention types use the comments-and-ratings
        // list, the two follower types use the friends list, and check-ins and rated shows use the
        // checkins-and-ratings list. Each case only picks its own subtitle. A type not listed adds
        // no fragment, and the empty transaction is still committed.
        switch (mType) {
            case TOTAL_COMMENTS:
                //channel over
            case TOTAL_NEGATIVE_COMMENT_RATING:
                //channel over
            case TOTAL_POSITIVE_COMMENT_RATING:
                //channel over
            case TOTAL_MENTIONS:
                if (getSupportActionBar() != null) {
                    if (mType == UserProfileInfoItemType.TOTAL_COMMENTS) {
                        getSupportActionBar().setSubtitle(R.string.user_profile_total_comments);
                    } else if (mType == UserProfileInfoItemType.TOTAL_NEGATIVE_COMMENT_RATING) {
                        getSupportActionBar().setSubtitle(R.string.user_profile_total_negative_comment_ratings);
                    } else if (mType == UserProfileInfoItemType.TOTAL_POSITIVE_COMMENT_RATING) {
                        getSupportActionBar().setSubtitle(R.string.user_profile_total_positive_comment_ratings);
                    } else {
                        getSupportActionBar().setSubtitle(R.string.user_profile_total_mentions);
                    }
                }

                UserProfileCommentsAndRatingsFragment commentsFragment = new UserProfileCommentsAndRatingsFragment();
                commentsFragment.setArguments(fragmentParams);
                // replace, not add, clears any fragment the content view already holds, so a
                // repeat call or a recreation leaves only this one. The tag is the type name, for
                // example "TOTAL_COMMENTS".
                ft.replace(android.R.id.content, commentsFragment, mType.name());
                break;

            case TOTAL_FOLLOWERS:
                //channel over
            case TOTAL_FOLLOWING:
                if (getSupportActionBar() != null) {
                    if (mType == UserProfileInfoItemType.TOTAL_FOLLOWERS) {
                        getSupportActionBar().setSubtitle(R.string.user_profile_total_followers);
                    } else {
                        getSupportActionBar().setSubtitle(R.string.user_profile_total_following);
                    }
                }

                UserProfileFriendsFragment friendsFragment = new UserProfileFriendsFragment();
                friendsFragment.setArguments(fragmentParams);
                ft.replace(android.R.id.content, friendsFragment, mType.name());
                break;

            case LAST_CHECKINS:
                //channel over
            case RATED_SHOWS:

                if (mType == UserProfileInfoItemType.LAST_CHECKINS) {

                    if (getSupportActionBar() != null)
                        getSupportActionBar().setSubtitle(R.string.user_profile_last_checkins_heading);

                } else {
                    if (getSupportActionBar() != null)
                        getSupportActionBar().setSubtitle(R.string.user_profile_rated_shows_heading);
                }

                UserProfileCheckinsAndRatingsFragment showsFragment = new UserProfileCheckinsAndRatingsFragment();
                showsFragment.setArguments(fragmentParams);
                ft.replace(android.R.id.content, showsFragment, mType.name());
                break;
        }
        ft.commit();
    }

        @Override
    public void onResume() {
        super.onResume();

        HashMap<String, String> flurryEventParams = new HashMap<>();
        // The type name is lowercased for tracking, so TOTAL_FOLLOWERS is sent as
        // "total_followers"; mType is already set in onCreate.
        flurryEventParams.put("view", mType.name().toLowerCase());

        CFTrackingHub.logPageView(this, R.array.open_cyreno_user_profile_item, flurryEventParams);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                // Home is reported as handled, so the up press goes no further.
                result = true;
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The whole parameter bundle, including infoItemType, is kept for recreation, when
        // onCreate passes the saved state to CFBundleHelper.
        outState.putBundle("params", fragmentParams);
        super.onSaveInstanceState(outState);
    }
}
