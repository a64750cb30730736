/*
 * Shows one of four Twitter lists for a user profile: tweets, favorites, followers or following.
 * onCreate reads a "params" bundle, from saved state if there is one and otherwise from the intent
 * extras. It takes the list type and the profile from that bundle and titles the action bar with
 * the screen name. It then puts a comments-list or user-list fragment, with the same params as its
 * arguments, into the content area. The chosen type also sets the label that onResume sends with
 * each page view. onSaveInstanceState writes params back, so a recreated activity rebuilds the
 * same list.
 */
package de.cyreno.android.libs.common_ui.ui.ui.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;

import de.cyreno.android.libs.clientbackend.core.data.CFUserProfileBasicInfo;
import de.cyreno.android.libs.clientbackend.tracking.CFTrackingHub;
import de.cyreno.android.libs.common_ui.R;
import de.cyreno.android.libs.common_ui.ui.CFActivity;
import de.cyreno.android.libs.common_ui.ui.ui.UserProfileInfoItemType;
import de.cyreno.android.libs.common_ui.ui.ui.fragment.TwitterCommentsListFragment;
import de.cyreno.android.libs.common_ui.ui.ui.fragment.TwitterUserListFragment;

import java.util.HashMap;

/**
 * Activity zum Anzeigen der Twitter-InfoListen
 */
public class UserProfileInfoItemListTwitterActivity extends CFActivity {

    private static final String TAG = UserProfileInfoItemListActivity.class.getSimpleName();
    private UserProfileInfoItemType mType;
    private CFUserProfileBasicInfo mBasicUserInfo;
    /**
     * The params bundle this screen was started with, holding at least "infoItemType" and
     * "user_profile"; it is handed on unchanged to the fragment and to the saved state.
     */
    private Bundle mInitBundle;
    /**
     * Short label of the shown list ("tweets", "favorites", "followers" or "following"), sent as
     * the "view" tracking parameter; it stays null when the type matches no case.
     */
    private String mViewTypeString; // for Flurry logging

    private FragmentManager mFragmentManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Saved state wins over the intent, because onSaveInstanceState stores the same bundle
        // under the same "params" key.
        if (savedInstanceState != null) {
            mInitBundle = savedInstanceState.getBundle("params");
        } else {
            mInitBundle = getIntent().getExtras().getBundle("params");
        }
        // Enum.valueOf throws IllegalArgumentException when the string is not a constant name and
        // NullPointerException when it is null, so params must carry a valid type name.
        this.mType = UserProfileInfoItemType.valueOf(UserProfileInfoItemType.class, mInitBundle.getString("infoItemType"));
        mBasicUserInfo = mInitBundle.getParcelable("user_profile");

        // Title and up navigation are only set when a screen name exists, e.g. "jdoe" gives the
        // title "@jdoe"; otherwise the action bar keeps its defaults.
        if (mBasicUserInfo != null && mBasicUserInfo.getUser_screen_name() != null) {
            this.getSupportActionBar().setTitle("@" + mBasicUserInfo.getUser_screen_name());
            this.getSupportActionBar().setDisplayShowTitleEnabled(true);
            this.getSupportActionBar().setHomeButtonEnabled(true);
            this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        }

        // The fragment reads its arguments in the same shape as this activity reads its extras:
        // the init bundle nested under "params".
        Bundle bundle = new Bundle();
        mFragmentManager = this.getSupportFragmentManager();
        FragmentTransaction ft = mFragmentManager.beginTransaction();

        switch (mType) {

            case TOTAL_COMMENTS: {
                this.getSupportActionBar().setSubtitle(R.string.user_profile_total_comments_twitter);
                TwitterCommentsListFragment commentsFragment = new TwitterCommentsListFragment();
                bundle.putBundle("params", mInitBundle);
                commentsFragment.setArguments(bundle);
                // No layout is set, so the fragment fills android.R.id.content; replace also
                // removes a fragment the manager restored after recreation, so only one list is
                // shown. The tag is the type's name.
                ft.replace(android.R.id.content, commentsFragment, mType.name());
                mViewTypeString = "tweets";
                break;
            }

            // The same comments fragment as for TOTAL_COMMENTS; the only input that differs for it
            // is the infoItemType inside params.
            case TOTAL_MENTIONS: {
                this.getSupportActionBar().setSubtitle(R.string.user_profile_favorites_twitter);
                TwitterCommentsListFragment commentsFragment = new TwitterCommentsListFragment();
                bundle.putBundle("params", mInitBundle);
                commentsFragment.setArguments(bundle);
                ft.replace(android.R.id.content, commentsFragment, mType.name());
                mViewTypeString = "favorites";
                break;
            }

            // Followers and following share TwitterUserListFragment and differ, as input to it,
            // only by infoItemType in params.
            case TOTAL_FOLLOWERS: {
                this.getSupportActionBar().setSubtitle(R.string.user_profile_total_followers_twitter);
                TwitterUserListFragment friendsFragment = new TwitterUserListFragment();
                bundle.putBundle("params", mInitBundle);
                friendsFragment.setArguments(bundle);
                ft.replace(android.R.id.content, friendsFragment, mType.name());
                mViewTypeString = "followers";
                break;
            }

            case TOTAL_FOLLOWING: {
                this.getSupportActionBar().setSubtitle(R.string.user_profile_total_following_twitter);
                TwitterUserListFragment friendsFragment = new TwitterUserListFragment();
                bundle.putBundle("params", mInitBundle);
                friendsFragment.setArguments(bundle);
                ft.replace(android.R.id.content, friendsFragment, mType.name());
                mViewTypeString = "following";
                break;
            }

            default: {
                // just does nothing, should not happen
            }
        }
        // Runs even when no case matched; the transaction is then empty.
        ft.commit();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Tracking
        HashMap<String, String> flurryEventParams = new HashMap<String, String>();
        // The value is null if onCreate matched no list type.
        flurryEventParams.put("view", mViewTypeString);
        CFTrackingHub.logPageView(this, R.array.open_twitter_user_profile_item, flurryEventParams);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stored before calling super, under the key that onCreate reads first on recreation.
        outState.putBundle("params", mInitBundle);
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean isHandled;

        switch (item.getItemId()) {
            // The up button only finishes this activity and returns to whatever screen started it.
            case android.R.id.home:
                this.finish();
                isHandled = true;
                break;

            default:
                isHandled = super.onOptionsItemSelected(item);
        }

        return isHandled;
    }

}
