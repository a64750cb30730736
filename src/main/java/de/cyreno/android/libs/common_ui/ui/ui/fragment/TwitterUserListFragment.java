/*
 * Lists a Twitter user's followers or followings as a list that keeps loading on scroll, and opens
 * a profile screen for a tapped entry. onCreate reads the user id, screen name and info type from
 * the params bundle in saved state or arguments. onViewCreated starts the first load, and
 * onActivityCreated creates the adapter and registers the fragment as scroll listener, which
 * starts further loads once the end of the list is visible. Each load appends what it returns and
 * sets the footer to NOTHING or NO_RESULT. mPrevTotalItemCount keeps one item count from starting
 * more than one scroll-triggered load.
 */
package de.cyreno.android.libs.common_ui.ui.ui.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import de.cyreno.android.libs.clientbackend.core.data.CFUserProfileBasicInfo;
import de.cyreno.android.libs.clientbackend.core.enums.ChatSystemType;
import de.cyreno.android.libs.clientbackend.core.enums.TwitterFriendsType;
import de.cyreno.android.libs.common_ui.R;
import de.cyreno.android.libs.common_ui.ui.CFListFragment;
import de.cyreno.android.libs.common_ui.ui.ui.UserProfileInfoItemType;
import de.cyreno.android.libs.common_ui.ui.ui.listadapter.UserProfileFriendsAdapter;

import java.util.ArrayList;
import java.util.List;

public class TwitterUserListFragment extends CFListFragment implements AbsListView.OnScrollListener {

    private String mUserScreenName;
    private UserProfileFriendsAdapter mAdapter;
    /**
     * Total item count at the last scroll-triggered load; it starts at 0 in onCreate.
     */
    private int mPrevTotalItemCount;

    private String userId;
    private Bundle mInitBundle;
    private UserProfileInfoItemType mType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            mInitBundle = savedInstanceState.getBundle("params");
        } else {
            mInitBundle = getArguments().getBundle("params");
        }

        // There is no null check here, so the fragment needs a params bundle in its arguments or
        // saved state; without one this line throws a NullPointerException.
        userId = mInitBundle.getString("user_id");
        mUserScreenName = mInitBundle.getString("user_screen_name");
        // Enum.valueOf throws if infoItemType is missing or unknown.
        mType = UserProfileInfoItemType.valueOf(UserProfileInfoItemType.class, mInitBundle.getString("infoItemType"));

        mPrevTotalItemCount = 0;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // mAdapter is only created in onActivityCreated, and this task relies on that having
        // happened before its onPostExecute adds the results.
        new LoadUsersData().execute();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The whole params bundle is saved, so onCreate can read the same three keys after
        // recreation.
        outState.putBundle("params", mInitBundle);

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // Items in the list are expected to be CFUserProfileBasicInfo; any other item type makes
        // this cast throw.
        CFUserProfileBasicInfo entry = (CFUserProfileBasicInfo) l.getItemAtPosition(position);

        //Show Profil
        Intent userProfileIntent = cfIntentHelper.getIntent(cfIntentHelper.getUSER_PROFILE_ACTIVITY(), getActivity());
        // Copies the bundle so the edits below leave mInitBundle untouched. The profile screen
        // receives the same params without the type, plus the new user_id, user_source and
        // user_screen_name.
        Bundle passBundle = new Bundle(mInitBundle);
        passBundle.remove("infoItemType");
        // Sources are compared with the lowercase name of ChatSystemType.TW. Twitter entries pass
        // their Twitter id, all others pass the generic user id, and getSource() must not be null.
        if (entry.getSource().equals(ChatSystemType.TW.name().toLowerCase())) {
            passBundle.putString("user_id", entry.getUser_id_tw());
        } else {
            passBundle.putString("user_id", entry.getUser_id());
        }
        passBundle.putString("user_source", entry.getSource());
        passBundle.putString("user_screen_name", entry.getUser_screen_name());
        userProfileIntent.putExtra("params", passBundle);
        startActivity(userProfileIntent);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A new, empty adapter is created each time the activity is created, so items from before
        // are dropped.
        mAdapter = new UserProfileFriendsAdapter(getActivity(), R.layout.user_profile_friends_list_cell);
        setListAdapter(mAdapter);

        //Scroll-Listener for infinite-list
        getListView().setOnScrollListener(this);
    }


    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Loads when the last item is visible and the count differs from the previous load.
        // Example: first 15, visible 5, total 20 gives 20 >= 20 and 20 != 0, so a load starts and
        // the stored count becomes 20. Later callbacks at 20 do nothing until appended items raise
        // the total. An empty load leaves the total unchanged and so stops further loads, and an
        // empty list (0 == 0) never starts one here.
        if (view.getAdapter() != null && ((firstVisibleItem + visibleItemCount) >= totalItemCount) && totalItemCount != mPrevTotalItemCount) {
            // The stored count is updated only when a load actually starts, so a later scroll
            // callback can try again while mIsBound is false.
            if (mIsBound) {
                mPrevTotalItemCount = totalItemCount;
                new LoadUsersData().execute();
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    private class LoadUsersData extends AsyncTask<Void, Void, List<CFUserProfileBasicInfo>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            TwitterUserListFragment.super.setFooterState(FooterState.LONG_ACTION);
        }

        @Override
        protected List<CFUserProfileBasicInfo> doInBackground(Void... voids) {
            List<CFUserProfileBasicInfo> result;
            // Any type other than followers or following yields an empty list, which shows the
            // NO_RESULT footer.
            switch (mType) {
                case TOTAL_FOLLOWERS:
                    result = mApiManager.getTwitterUserFriends(userId, mUserScreenName, TwitterFriendsType.FOLLOWERS);
                    break;
                case TOTAL_FOLLOWING:
                    result = mApiManager.getTwitterUserFriends(userId, mUserScreenName, TwitterFriendsType.FOLLOWINGS);
                    break;
                default:
                    result = new ArrayList<CFUserProfileBasicInfo>();
                    break;
            }

            return result;
        }

        @Override
        protected void onPostExecute(List<CFUserProfileBasicInfo> result) {
            super.onPostExecute(result);

            // result must not be null here. An empty load keeps the items already shown and only
            // changes the footer.
            if (result.size() > 0) {
                mAdapter.addAll(result);
                TwitterUserListFragment.super.setFooterState(FooterState.NOTHING);
            } else {
                TwitterUserListFragment.super.setFooterState(FooterState.NO_RESULT);
            }

        }
    }
}
