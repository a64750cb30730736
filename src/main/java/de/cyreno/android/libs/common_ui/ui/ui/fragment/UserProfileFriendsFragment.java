/*
 * Lists a user's followers or the users they follow, taken from parcelable lists in the parameter
 * bundle and selected by its "infoItemType" value. onCreate reads the bundle and type and picks
 * the list; onResume picks it again from the same bundle; onViewCreated attaches the adapter and
 * fills it with mItemList. Tapping a row opens the user profile activity with a copy of the
 * bundle, minus the type, plus that user's id and source.
 */
package de.cyreno.android.libs.common_ui.ui.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import de.cyreno.android.libs.clientbackend.core.data.CFUserProfileBasicInfo;
import de.cyreno.android.libs.clientbackend.core.enums.ChatSystemType;
import de.cyreno.android.libs.clientbackend.shiny.helper.CFBundleHelper;
import de.cyreno.android.libs.common_ui.R;
import de.cyreno.android.libs.common_ui.ui.CFListFragment;
import de.cyreno.android.libs.common_ui.ui.ui.UserProfileInfoItemType;
import de.cyreno.android.libs.common_ui.ui.ui.listadapter.UserProfileFriendsAdapter;

import java.util.List;

public class UserProfileFriendsFragment extends CFListFragment {
	private UserProfileFriendsAdapter mAdapter;
	private Bundle fragmentArgs;
	private List<CFUserProfileBasicInfo> mItemList;

	private UserProfileInfoItemType mType;

    private boolean mLoadNew;

	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		fragmentArgs = CFBundleHelper.getParamsFromSavedInstanceState(savedInstanceState, this);
		// Enum.valueOf throws if the stored name is null or matches no constant.
		mType = UserProfileInfoItemType.valueOf(UserProfileInfoItemType.class, fragmentArgs.getString("infoItemType"));

		// Switch trough info item types
		switch (mType) {
            case TOTAL_FOLLOWERS:
                mItemList = fragmentArgs.getParcelableArrayList("total_followers");
                break;
			case TOTAL_FOLLOWING:
                mItemList = fragmentArgs.getParcelableArrayList("total_following");
				break;

            // Other types set no list here.
            default:
                // No info to show
                mLoadNew = true;
                break;
		}

		mAdapter = new UserProfileFriendsAdapter(getActivity(), R.layout.user_profile_friends_list_cell);
	}

	@Override
	public void onResume() {
		super.onResume();

        // Switch trough info item types
		switch (mType) {
		case TOTAL_FOLLOWERS:
			mItemList = fragmentArgs.getParcelableArrayList("total_followers");
			break;
		case TOTAL_FOLLOWING:
			mItemList = fragmentArgs.getParcelableArrayList("total_following");
			break;

		default:
			break;
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		setListAdapter(mAdapter);

		// Cleared before adding, so a recreated view does not show rows twice.
		mAdapter.clear();
		mAdapter.addAll(mItemList);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putBundle("params", fragmentArgs);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		CFUserProfileBasicInfo entry = (CFUserProfileBasicInfo) l.getItemAtPosition(position);

		Intent userProfileIntent = cfIntentHelper.getIntent(cfIntentHelper.getUSER_PROFILE_ACTIVITY(), getActivity());
		// A copy, so removing the type and overwriting "user_id" leaves fragmentArgs unchanged for
		// this fragment.
		Bundle passBundle = new Bundle(fragmentArgs);
		passBundle.remove("infoItemType");

		// Twitter entries, whose source equals the lowercased TW name, are opened by their Twitter
		// id; every other source uses the general user id.
		if (entry.getSource().equals(ChatSystemType.TW.name().toLowerCase())) {
			passBundle.putString("user_id", entry.getUser_id_tw());
		} else {
			passBundle.putString("user_id", entry.getUser_id());
		}

		passBundle.putString("user_source", entry.getSource());

		userProfileIntent.putExtra("params", passBundle);
		startActivity(userProfileIntent);
	}
}
