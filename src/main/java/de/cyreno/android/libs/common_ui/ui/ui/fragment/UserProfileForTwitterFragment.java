/*
 * Displays a Twitter user's profile: name, avatar, bio, and counts of statuses, favourites,
 * friends and followers. onCreate reads the user id and screen name from the parameter bundle;
 * onCreateView hides the content, shows the loading indicator and starts LoadUserData, which
 * fetches the profile in the background and calls populateView on the main thread. Each nonzero
 * count becomes a clickable info item that opens a list activity, passing mInitBundle extended
 * with the item type and a basic profile. mInitBundle is saved under "params" so a recreated
 * fragment reads the same ids.
 */
package de.cyreno.android.libs.common_ui.ui.ui.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import de.cyreno.android.libs.clientbackend.core.data.TwitterUserProfile;
import de.cyreno.android.libs.clientbackend.shiny.helper.CFBundleHelper;
import de.cyreno.android.libs.common_ui.R;
import de.cyreno.android.libs.common_ui.ui.CFActivity;
import de.cyreno.android.libs.common_ui.ui.CFFragment;
import de.cyreno.android.libs.common_ui.ui.bl.GeneralBusinessLogic;
import de.cyreno.android.libs.common_ui.ui.ui.UserProfileInfoItem;
import de.cyreno.android.libs.common_ui.ui.ui.UserProfileInfoItemType;
import de.cyreno.android.libs.common_ui.ui.ui.activities.UserProfileActivity;

public class UserProfileForTwitterFragment extends CFFragment {
	protected ImageLoader imageLoader;
	private String mUserId;
	private String mUserScreenName;
	private TwitterUserProfile mUserProfile;

	private View mLoadingIndicator;

	private View mUserProfileContainer;
	private ViewGroup mCommentStatisticsContainer;
	private ViewGroup mFriendsContainer;
	private View mNoInfoToDisplay;

	/**
	 * Parameter bundle from onCreate; saved in onSaveInstanceState and reused, with extra keys, as
	 * the extras of every info-item intent.
	 */
	private Bundle mInitBundle;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.imageLoader = ImageLoader.getInstance();
		// onSaveInstanceState writes this bundle under "params", so a recreated fragment gets the
		// same user id and screen name.
		mInitBundle = CFBundleHelper.getParamsFromSavedInstanceState(savedInstanceState, this);

		mUserId = mInitBundle.getString("user_id");
		mUserScreenName = mInitBundle.getString("user_screen_name");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.user_profile_for_twitter_fragment, container, false);

		mUserProfileContainer = view.findViewById(R.id.user_profile_container);
		// Until the profile arrives only the loading indicator shows; populateView switches to the
		// content or to the no-info view.
		mUserProfileContainer.setVisibility(View.GONE);

		mLoadingIndicator = view.findViewById(R.id.loading_indicator);
		mLoadingIndicator.setVisibility(View.VISIBLE);

		mCommentStatisticsContainer = (ViewGroup) view.findViewById(R.id.user_profile_comment_statistics);
		mFriendsContainer = (ViewGroup) view.findViewById(R.id.user_profile_friends);

		mNoInfoToDisplay = view.findViewById(R.id.no_info_to_display);
		mNoInfoToDisplay.setVisibility(View.GONE);

		// A new load starts each time the view is created.
		new LoadUserData().execute();

		return view;
	}

	/**
	 * doInBackground fetches the profile through GeneralBusinessLogic off the main thread;
	 * onPostExecute runs on the main thread, stores the result in mUserProfile and fills the view.
	 */
	private class LoadUserData extends AsyncTask<Void, Void, TwitterUserProfile> {
		@Override
		protected TwitterUserProfile doInBackground(Void... params) {
			return new GeneralBusinessLogic(getActivity().getApplication()).getTwitterUserProfile(mUserId, mUserScreenName, getActivity());
		}

		@Override
		protected void onPostExecute(TwitterUserProfile result) {
			super.onPostExecute(result);
			mUserProfile = result;
			populateView();
			// The title is set only when the host is UserProfileActivity, e.g. screen name
			// "example" gives "@example".
			if (getActivity() instanceof UserProfileActivity) {
				((CFActivity) getActivity()).getSupportActionBar().setTitle("@" + mUserScreenName);
			}
		}
	}


	private void populateView() {
		// Content is filled only while the view exists, the fragment is attached and the profile
		// is not empty; otherwise the loading indicator is replaced by the no-info view.
		if ((getView() != null && !isDetached() && !mUserProfile.isEmpty())) {
			mLoadingIndicator.setVisibility(View.GONE);
			mUserProfileContainer.setVisibility(View.VISIBLE);
			mNoInfoToDisplay.setVisibility(View.GONE);

			TextView userName = (TextView) getView().findViewById(R.id.user_profile_username);
			userName.setText(mUserProfile.getName());

			ImageView userAvatar = (ImageView) getView().findViewById(R.id.user_profile_user_avatar);
			imageLoader.displayImage(mUserProfile.getProfile_image_url(), userAvatar);

			View bioContainer = getView().findViewById(R.id.user_profile_bio_container);
			TextView userBio = (TextView) getView().findViewById(R.id.user_profile_description_text);
			// An empty description hides the whole bio block.
			if (mUserProfile.getDescription().length() > 0) {
				bioContainer.setVisibility(View.VISIBLE);
				userBio.setText(mUserProfile.getDescription());
			} else {
				bioContainer.setVisibility(View.GONE);
				userBio.setVisibility(View.GONE);
			}

			// Counts items added to the statistics container; if neither statuses nor favourites
			// are above zero, the container is hidden.
			int visibleItems = 0;
			if (mUserProfile.getStatuses_count() > 0) {
				visibleItems++;
				UserProfileInfoItem infoItem = new UserProfileInfoItem(getActivity());
				String label;
				// Exactly one status picks the singular label, e.g. 1 gives "1 " plus the single
				// label, 5 gives "5 " plus the plural one.
				if (mUserProfile.getStatuses_count() == 1) {
					label = getString(R.string.user_profile_total_comments_twitter_single);
				}
				else
					label = getString(R.string.user_profile_total_comments_twitter);

				infoItem.getInfoTextView().setText(mUserProfile.getStatuses_count() + " " + label);
				infoItem.setOnClickListener(new OnInfoItemClickListener(UserProfileInfoItemType.TOTAL_COMMENTS));
				mCommentStatisticsContainer.addView(infoItem);
			}

			if (mUserProfile.getFavourites_count() > 0) {
				visibleItems++;
				UserProfileInfoItem infoItem = new UserProfileInfoItem(getActivity());
				String label;
				if (mUserProfile.getFavourites_count() == 1) {
					label = getString(R.string.user_profile_favorites_twitter);
				}
				else
					label = getString(R.string.user_profile_favorites_twitter);

				infoItem.getInfoTextView().setText(mUserProfile.getFavourites_count() + " " + label);
				// The favourites item opens the list with type TOTAL_MENTIONS.
				infoItem.setOnClickListener(new OnInfoItemClickListener(UserProfileInfoItemType.TOTAL_MENTIONS));
				mCommentStatisticsContainer.addView(infoItem);
			}

			if (visibleItems == 0) {
				mCommentStatisticsContainer.setVisibility(View.GONE);
			}

			// Reset so the friends container is hidden only when both friends and followers are
			// zero.
			visibleItems = 0;
			if (mUserProfile.getFriends_count() > 0) {
				visibleItems++;
				UserProfileInfoItem infoItem = new UserProfileInfoItem(getActivity());
				String label;
				if (mUserProfile.getFriends_count() == 1) {
					label = getString(R.string.user_profile_total_following_twitter);
				}
				else
					label = getString(R.string.user_profile_total_following_twitter);

				infoItem.getInfoTextView().setText(mUserProfile.getFriends_count() + " " + label);
				infoItem.setOnClickListener(new OnInfoItemClickListener(UserProfileInfoItemType.TOTAL_FOLLOWING));
				mFriendsContainer.addView(infoItem);
			}

			if (mUserProfile.getFollowers_count() > 0) {
				visibleItems++;
				UserProfileInfoItem infoItem = new UserProfileInfoItem(getActivity());
				String label;
				if (mUserProfile.getFollowers_count() == 1) {
					label = getString(R.string.user_profile_total_followers_twitter);
				}
				else
					label = getString(R.string.user_profile_total_followers_twitter);

				infoItem.getInfoTextView().setText(mUserProfile.getFollowers_count() + " " + label);
				infoItem.setOnClickListener(new OnInfoItemClickListener(UserProfileInfoItemType.TOTAL_FOLLOWERS));
				mFriendsContainer.addView(infoItem);
			}

			if (visibleItems == 0) {
				mFriendsContainer.setVisibility(View.GONE);
			}


		} else {
			mLoadingIndicator.setVisibility(View.GONE);
			mNoInfoToDisplay.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Stored under "params" for the next onCreate.
		outState.putBundle("params", mInitBundle);
		super.onSaveInstanceState(outState);
	}

	/**
	 * Bound to one info item type; each click builds an intent for the Twitter info item list
	 * activity and starts it.
	 */
	private class OnInfoItemClickListener implements View.OnClickListener {

		private UserProfileInfoItemType type;

		public OnInfoItemClickListener(UserProfileInfoItemType type) {
			this.type = type;
		}

		@Override
		public void onClick(View v) {
			Intent infoItemIntent = cfIntentHelper.getIntent(cfIntentHelper.getUSER_PROFILE_INFO_ITEM_LIST_TWITTER_ACTIVITY(), getActivity());

			// Writes into mInitBundle itself, so these keys stay in the fragment's bundle and are
			// saved with it later.
			mInitBundle.putString("infoItemType", type.name());
			mInitBundle.putParcelable("user_profile", mUserProfile.getAsBasicProfile());
			// The bundle goes into the intent under "params"; each case below adds the ids to the
			// same bundle and sets the extra again.
			infoItemIntent.putExtra("params", mInitBundle);

			switch (type) {
				case TOTAL_COMMENTS:
					mInitBundle.putString("user_id", mUserId);
					mInitBundle.putString("user_screen_name", mUserScreenName);
					infoItemIntent.putExtra("params", mInitBundle);
					break;
				case TOTAL_MENTIONS:
					mInitBundle.putString("user_id", mUserId);
					mInitBundle.putString("user_screen_name", mUserScreenName);
					infoItemIntent.putExtra("params", mInitBundle);
					break;

				case TOTAL_FOLLOWERS:
					mInitBundle.putString("user_id", mUserId);
					mInitBundle.putString("user_screen_name", mUserScreenName);
					infoItemIntent.putExtra("params", mInitBundle);
					break;
				case TOTAL_FOLLOWING:
					mInitBundle.putString("user_id", mUserId);
					mInitBundle.putString("user_screen_name", mUserScreenName);
					infoItemIntent.putExtra("params", mInitBundle);
					break;

				default:
					break;
			}

			startActivity(infoItemIntent);
		}
	}
}
