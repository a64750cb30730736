/*
 * Shows a user's profile screen: the user is resolved from the fragment's parameter bundle in
 * onResume, then the header is filled, and separate asynchronous requests fill the social-media
 * links, the comment statistics and, if enabled, the latest check-ins and rated shows.
 * onCreateView adds placeholder info items tagged with enum values, which the populate methods
 * later find by tag, fill through setUpInfoView and reveal. Each populate method checks
 * isDetached() before touching views, because results can arrive after the fragment has left its
 * activity. Clicks are handled by two inner listener classes that start a list activity, a show
 * activity or a profile activity with a "params" bundle built mostly from userModel.
 */
package de.cyreno.android.libs.common_ui.ui.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;

import de.cyreno.android.libs.clientbackend.core.data.CFUserProfileBasicInfo;
import de.cyreno.android.libs.clientbackend.core.enums.ChatSystemType;
import de.cyreno.android.libs.clientbackend.shiny.helper.CFBundleHelper;
import de.cyreno.android.libs.clientbackend.shiny.helper.deferreds.UIDoneCallback;
import de.cyreno.android.libs.clientbackend.shiny.helper.deferreds.UIFailCallback;
import de.cyreno.android.libs.clientbackend.shiny.models.adapters.CFCommentShowAdapter;
import de.cyreno.android.libs.clientbackend.shiny.models.adapters.CFShowRatingShowAdapter;
import de.cyreno.android.libs.clientbackend.shiny.models.models.AbstractCFDataModel;
import de.cyreno.android.libs.clientbackend.shiny.models.models.CFCommentModel;
import de.cyreno.android.libs.clientbackend.shiny.models.models.CFShowModel;
import de.cyreno.android.libs.clientbackend.shiny.models.models.CFShowRatingModel;
import de.cyreno.android.libs.clientbackend.shiny.models.models.user.CFUserLastCheckinsModel;
import de.cyreno.android.libs.clientbackend.shiny.models.models.user.CFUserLastShowRatingsModel;
import de.cyreno.android.libs.clientbackend.shiny.models.models.user.CFUserModel;
import de.cyreno.android.libs.clientbackend.shiny.models.models.user.CFUserSMProfilesModel;
import de.cyreno.android.libs.clientbackend.shiny.models.models.user.CFUserStatisticsModel;
import de.cyreno.android.libs.common_ui.R;
import de.cyreno.android.libs.common_ui.ui.CFActivity;
import de.cyreno.android.libs.common_ui.ui.CFFragment;
import de.cyreno.android.libs.common_ui.ui.helper.requirements_resolver.RequirementsResolver;
import de.cyreno.android.libs.common_ui.ui.helper.requirements_resolver.requirements.UserRequirement;
import de.cyreno.android.libs.common_ui.ui.ui.UserProfileInfoItem;
import de.cyreno.android.libs.common_ui.ui.ui.UserProfileInfoItemType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdeferred.DoneCallback;
import org.jdeferred.multiple.MultipleResults;
import org.jdeferred.multiple.OneReject;

public class UserProfileForCyrenoFragment extends CFFragment
{
	/**
	 * Keys read from the parameter bundle in onCreate. Both default to true when absent, and when
	 * false onResume skips the matching retrieval, so this class never makes that section's parent
	 * container visible.
	 */
	public static final String FLAG_SHOW_CHECKINS = "isShowCheckinsVisible";
	public static final String FLAG_SHOW_RATINGS = "isShowRatingsVisible";

	private boolean isShowCheckinsVisible = true;
	private boolean isShowRatingsVisible = true;

	/**
	 * Number of thumbnail cells filled per section; when a list is longer than this, the child at
	 * index 3 of the item container, right after these three cells, is shown as the "more" cell.
	 */
	private static int DISPLAYED_SHOW_PICS_COUNT=3; 
	/**
	 * Parameter bundle obtained through CFBundleHelper; the RequirementsResolver reads the user
	 * from it, and onSaveInstanceState stores it again under "params".
	 */
	private Bundle fragmentParams;
	protected ImageLoader imageManager;
	private ViewGroup mLastCheckinsItemContainer;
	private ViewGroup mRatedShowsItemContainer;
	private ViewGroup mCommentStatisticsContainer;
	private ViewGroup mSmProfilesContainer;
	private ViewGroup mLastCheckinsParentContainer;
	private ViewGroup mRatedShowsParentContainer;
	private View mLoadingIndicator;
	private View mUserProfileContainer;
	private View mNoInfoToDisplay;
	private View mUserProfileInfoContainer;

	/**
	 * Tags of the four statistics items built in onCreateView; populateStatisticsView finds each
	 * item with findViewWithTag using these same values, so a tag added here needs a matching item
	 * and lookup.
	 */
	private enum InfoCommentsItem
	{
		OWN_COMMENTS, MENTIONES, NEGATIVE_RATED, POSITIVE_RATED,
	};

	/**
	 * Tags of the two social-media items, looked up the same way by populateSMProfilesView.
	 */
	private enum InfoSMProfilesItem
	{
		TWITTER, FACEBOOK,
	};

	/**
	 * Handed to the list activity by OnInfoItemClickListener for the follower and following types;
	 * the cast there to ArrayList requires that any list stored here be an ArrayList or null.
	 * Nothing in this class assigns them.
	 */
	protected List<CFUserProfileBasicInfo> mFollowers;
	protected List<CFUserProfileBasicInfo> mFriends;
	/**
	 * Set when the user requirement resolves in onResume; every retrieve and populate method and
	 * both click listeners read it, so they may only run after that callback.
	 */
	private CFUserModel userModel;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		imageManager = ImageLoader.getInstance();
		// The two flags are read from this bundle on the next lines, so it must not be null here.
		fragmentParams = CFBundleHelper.getParamsFromSavedInstanceState(savedInstanceState, this);

		isShowCheckinsVisible = fragmentParams.getBoolean(FLAG_SHOW_CHECKINS, true);
		isShowRatingsVisible = fragmentParams.getBoolean(FLAG_SHOW_RATINGS, true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.user_profile_for_cyreno_fragment, container, false);
		mUserProfileContainer = view.findViewById(R.id.user_profile_container);
		mUserProfileInfoContainer = view.findViewById(R.id.user_profile_info_container);
		mLoadingIndicator = view.findViewById(R.id.loading_indicator);
		mNoInfoToDisplay = view.findViewById(R.id.no_info_to_display);
		mCommentStatisticsContainer = (ViewGroup) view.findViewById(R.id.user_profile_comment_statistics);
		mSmProfilesContainer = (ViewGroup) view.findViewById(R.id.user_profile_sm_profiles);
		mLastCheckinsParentContainer = (ViewGroup) view.findViewById(R.id.user_profile_last_checkins_parent_container);
		mRatedShowsParentContainer = (ViewGroup) view.findViewById(R.id.user_profile_rated_shows_parent_container);
		mLastCheckinsItemContainer = (ViewGroup) view.findViewById(R.id.user_profile_last_checkins_item_container);
		mRatedShowsItemContainer = (ViewGroup) view.findViewById(R.id.user_profile_rated_shows_item_container);

		// Every item starts non-clickable; setUpInfoView makes one clickable only when it is given
		// a non-null type, so zero counts and the Facebook entry stay inert.
		UserProfileInfoItem ownCommentsInfoItem = new UserProfileInfoItem(getActivity());
		ownCommentsInfoItem.setTag(InfoCommentsItem.OWN_COMMENTS);
		ownCommentsInfoItem.setClickable(false);
		mCommentStatisticsContainer.addView(ownCommentsInfoItem);
		UserProfileInfoItem mentionesInfoItem = new UserProfileInfoItem(getActivity());
		mentionesInfoItem.setTag(InfoCommentsItem.MENTIONES);
		mentionesInfoItem.setClickable(false);
		mCommentStatisticsContainer.addView(mentionesInfoItem);
		UserProfileInfoItem positiveRatedInfoItem = new UserProfileInfoItem(getActivity());
		positiveRatedInfoItem.setTag(InfoCommentsItem.POSITIVE_RATED);
		positiveRatedInfoItem.setClickable(false);
		mCommentStatisticsContainer.addView(positiveRatedInfoItem);
		UserProfileInfoItem negativeRatedInfoItem = new UserProfileInfoItem(getActivity());
		negativeRatedInfoItem.setTag(InfoCommentsItem.NEGATIVE_RATED);
		negativeRatedInfoItem.setClickable(false);
		mCommentStatisticsContainer.addView(negativeRatedInfoItem);

		UserProfileInfoItem twitterInfoItem = new UserProfileInfoItem(getActivity());
		twitterInfoItem.setTag(InfoSMProfilesItem.TWITTER);
		twitterInfoItem.setClickable(false);
		mSmProfilesContainer.addView(twitterInfoItem);
		UserProfileInfoItem facebookInfoItem = new UserProfileInfoItem(getActivity());
		facebookInfoItem.setTag(InfoSMProfilesItem.FACEBOOK);
		facebookInfoItem.setClickable(false);
		mSmProfilesContainer.addView(facebookInfoItem);

		// Start in the loading state; populateBasicProfileView replaces the indicator with the
		// profile container once the user is known.
		mLoadingIndicator.setVisibility(View.VISIBLE);
		mUserProfileContainer.setVisibility(View.GONE);
		mNoInfoToDisplay.setVisibility(View.GONE);

		return view;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		
		// Resolution runs on every onResume, so coming back to the fragment fetches the user again
		// and repeats all retrievals on the existing views.
		new RequirementsResolver(fragmentParams, new UserRequirement())
			.startResolving()
			.done(new UIDoneCallback<MultipleResults>(getActivity()) {
				@Override
				public void done(MultipleResults results) {
					// Only one requirement is passed to the resolver, so its result sits at index
					// 0. populateBasicProfileView runs before the retrievals start. Their results
					// may arrive in any order, and each one fills only its own container.
					userModel = (CFUserModel)results.get(0).getResult();
					populateBasicProfileView();
					retrieveSMProfiles();
					retrieveStatistics();
					if (isShowCheckinsVisible) retrieveLastCheckins();
					if (isShowRatingsVisible) retrieveRatedShows();
				}
			})
			.fail(new UIFailCallback<OneReject>(getActivity()) {
				@Override
				public void fail(OneReject rejection) {
					// Without a user the screen has nothing to show, so after the toast the host
					// activity is closed.
					Toast.makeText(UserProfileForCyrenoFragment.this.getActivity(), R.string.error_user_retrieval, Toast.LENGTH_SHORT).show();
					UserProfileForCyrenoFragment.this.getActivity().finish();
				}
			});
	}

	/**
	 * The text is set and the item shown whatever the type. A listener is attached only for a
	 * non-null type, and meta travels with it; the Twitter entry passes its full profile value as
	 * meta.
	 */
	private void setUpInfoView(UserProfileInfoItem infoItem, String text, UserProfileInfoItemType type, String meta)
	{
		if(type != null)
		{
			infoItem.setOnClickListener(new OnInfoItemClickListener(type, meta));
			infoItem.setClickable(true);
		}

		infoItem.getInfoTextView().setText(text);

		infoItem.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Same as the four-argument form, with meta left null in the listener.
	 */
	private void setUpInfoView(UserProfileInfoItem infoItem, String text, UserProfileInfoItemType type)
	{
		this.setUpInfoView(infoItem,text,type,null);
	}

	private void populateBasicProfileView()
	{
		// Results arrive asynchronously, so the view may be gone by now; both checks keep the
		// lookups below off a destroyed view.
		if(!isDetached() && getView() != null)
		{
			mLoadingIndicator.setVisibility(View.GONE);
			mUserProfileContainer.setVisibility(View.VISIBLE);
			mUserProfileInfoContainer.setVisibility(View.VISIBLE);
			mNoInfoToDisplay.setVisibility(View.GONE);

			TextView userName = (TextView) getView().findViewById(R.id.user_profile_username);
			userName.setText(userModel.getData().getUser_screen_name());

			ActionBar actionBar = ((CFActivity) getActivity()).getSupportActionBar();
			if(actionBar != null)
			{
				actionBar.setTitle(userModel.getData().getUser_screen_name());
				actionBar.setSubtitle(R.string.actionbar_title_user_profile);
			}

			ImageView userAvatar = (ImageView) getView().findViewById(R.id.user_profile_user_avatar);
			imageManager.displayImage(userModel.getData().getImage(), userAvatar);

			View bioContainer = getView().findViewById(R.id.user_profile_bio_container);
			TextView userBio = (TextView) getView().findViewById(R.id.user_profile_description_text);
			String userBioText = userModel.getData().getBio();
			// An empty bio hides the whole bio block. length() is called on the value, so getBio
			// must not return null.
			if(userBioText.length() > 0)
			{
				bioContainer.setVisibility(View.VISIBLE);
				userBio.setText(userBioText);
			}
			else
			{
				bioContainer.setVisibility(View.GONE);
				userBio.setVisibility(View.GONE);
			}
		}
	}

	private void populateLastCheckinsView(List<CFCommentShowAdapter> lastCheckins)
	{
		if(!isDetached() && getView() != null)
		{
			mLastCheckinsParentContainer.setVisibility(View.VISIBLE);

			// An empty list shows a message formatted with the user's screen name in place of
			// thumbnails.
			if(lastCheckins.size() == 0)
			{
				TextView noCheckins = (TextView) getView().findViewById(R.id.user_profile_no_checkins);
				noCheckins.setVisibility(View.VISIBLE);
				noCheckins.setText(String.format(getString(R.string.user_profile_no_checkins_msg), userModel.getData().getUser_screen_name()));
			}
			else
			{
				Iterator<CFCommentShowAdapter> lastCheckinIterator = lastCheckins.iterator();
				int showPicCounter = 0;
				// With 5 check-ins, cells 0, 1 and 2 are filled and the loop stops when the
				// counter reaches 3; since 5 > 3, the "more" cell is then shown. With 2 check-ins
				// only cells 0 and 1 are filled. A missing cell is skipped, but the counter still
				// advances, so each check-in keeps the cell at its own position.
				while(lastCheckinIterator.hasNext() && showPicCounter < DISPLAYED_SHOW_PICS_COUNT)
				{
					CFCommentShowAdapter checkin = lastCheckinIterator.next();
					View checkinCell = mLastCheckinsItemContainer.getChildAt(showPicCounter);
					if(checkinCell != null)
					{
						ImageView showImage = (ImageView) checkinCell.findViewById(R.id.user_profile_show_image);
						imageManager.displayImage(checkin.getReferencedModel().getData().getImage(), showImage);
						// A thumbnail click opens that particular show, because the referenced
						// show model is passed as data.
						checkinCell.setOnClickListener(new OnShowItemClickListener(UserProfileInfoItemType.LAST_CHECKINS, checkin.getReferencedModel()));
						checkinCell.setVisibility(View.VISIBLE);
					}
					showPicCounter++;
				}
				if(lastCheckins.size() > DISPLAYED_SHOW_PICS_COUNT)
				{
					View moreCell = mLastCheckinsItemContainer.getChildAt(3);
					if(moreCell != null)
					{
						moreCell.setVisibility(View.VISIBLE);
						// Null data makes the listener open the full LAST_CHECKINS list for this
						// user instead of a single show.
						moreCell.setOnClickListener(new OnShowItemClickListener(UserProfileInfoItemType.LAST_CHECKINS, null));
					}
				}
			}
		}
	}

	private void populateStatisticsView(CFUserStatisticsModel staticticsModel)
	{
		// Only isDetached() is checked here; the items are reached through the
		// mCommentStatisticsContainer field rather than through getView().
		if(!isDetached())
		{
			int total_comments = staticticsModel.getData().getTotal_comments();	
			String label;
			// The singular label is used only for exactly 1, so 0 gets the plural label, as in "0
			// " plus that label. A zero count passes a null type, so the item shows its text but
			// cannot be clicked.
			if(total_comments==1)
				label = getString(R.string.user_profile_total_comments_single);
			else
				label = getString(R.string.user_profile_total_comments);
			
			this.setUpInfoView(
					(UserProfileInfoItem)mCommentStatisticsContainer.findViewWithTag(InfoCommentsItem.OWN_COMMENTS),
					total_comments + " " + label,
					total_comments > 0 ? UserProfileInfoItemType.TOTAL_COMMENTS : null);
			
			int total_mentions = staticticsModel.getData().getTotal_mentions();
			if(total_mentions == 1)
				label = getString(R.string.user_profile_total_mentions_single);
			else
				label = getString(R.string.user_profile_total_mentions);
			
			this.setUpInfoView(
					(UserProfileInfoItem)mCommentStatisticsContainer.findViewWithTag(InfoCommentsItem.MENTIONES),
					total_mentions + " " + label, 
					total_mentions > 0 ? UserProfileInfoItemType.TOTAL_MENTIONS : null);
			
			// Comment ratings use one label whatever the count; only a positive count makes the
			// item clickable.
			int total_positive_ratings = staticticsModel.getData().getTotal_positive_comment_ratings(); 
			this.setUpInfoView(
					(UserProfileInfoItem)mCommentStatisticsContainer.findViewWithTag(InfoCommentsItem.POSITIVE_RATED),
					total_positive_ratings + " " + getString(R.string.user_profile_total_positive_comment_ratings),
					total_positive_ratings > 0 ? UserProfileInfoItemType.TOTAL_POSITIVE_COMMENT_RATING : null);
			
			int total_negative_ratings = staticticsModel.getData().getTotal_negative_comment_ratings(); 
			this.setUpInfoView(
					(UserProfileInfoItem)mCommentStatisticsContainer.findViewWithTag(InfoCommentsItem.NEGATIVE_RATED),
					total_negative_ratings + " " + getString(R.string.user_profile_total_negative_comment_ratings),
					total_negative_ratings > 0 ? UserProfileInfoItemType.TOTAL_NEGATIVE_COMMENT_RATING : null);
		}
	}

	private void populateSMProfilesView(CFUserSMProfilesModel smProfile)
	{
		if(!isDetached() && getView() != null)
		{
			mSmProfilesContainer.setVisibility(View.VISIBLE);
			String twitter = smProfile.getData().getTwitter();
			String facebook = smProfile.getData().getFacebook();

			// The name is whatever follows the last slash: for "a/b/name", lastIndexOf gives 3 and
			// the label reads "@name". A value without a slash gives -1, and substring(0) keeps
			// the whole value. Both strings must be non-null, since length() is called on them.
			if(twitter.length() > 0)
			{
				String twittername = "@" + twitter.substring(twitter.lastIndexOf("/") + 1, twitter.length());
				String twitterLabel = getString(R.string.generic_twitter) + "\n" + twittername;
				this.setUpInfoView(
						(UserProfileInfoItem)mSmProfilesContainer.findViewWithTag(InfoSMProfilesItem.TWITTER), 
						twitterLabel,
						UserProfileInfoItemType.TWITTER_ACCOUNT,
						twitter);
			}
			// Facebook gets the raw value as text and a null type, so its item is shown but not
			// clickable.
			if(facebook.length() > 0)
				this.setUpInfoView(
						(UserProfileInfoItem)mSmProfilesContainer.findViewWithTag(InfoSMProfilesItem.FACEBOOK),
						facebook, 
						null);

			// The "no profiles" message appears only when both values are empty; if either one
			// exists, only the matching item is shown.
			if(facebook.length() == 0 && twitter.length() == 0)
			{
				TextView noSmProfiles = (TextView) getView().findViewById(R.id.user_profile_no_sm_profiles);
				noSmProfiles.setVisibility(View.VISIBLE);
				noSmProfiles.setText(String.format(getString(R.string.user_profile_no_sm_profiles_msg), userModel.getData().getUser_screen_name()));
			}
		}
	}

	private void populateShowRatingsView(List<CFShowRatingShowAdapter> showRatings)
	{
		if(!isDetached() && getView() != null)
		{
			mRatedShowsParentContainer.setVisibility(View.VISIBLE);

			// Same layout rules as the check-ins section: a message for an empty list, otherwise
			// up to three cells and a "more" cell.
			if(showRatings.size() == 0)
			{
				TextView noRatings = (TextView) getView().findViewById(R.id.user_profile_no_ratings);
				noRatings.setVisibility(View.VISIBLE);
				noRatings.setText(String.format(getString(R.string.user_profile_no_ratings_msg), userModel.getData().getUser_screen_name()));
			}
			else
			{
				Iterator<CFShowRatingShowAdapter> ratingIterator = showRatings.iterator();
				int showPicCounter = 0;
				while(ratingIterator.hasNext() && showPicCounter < DISPLAYED_SHOW_PICS_COUNT)
				{
					CFShowRatingShowAdapter showRating = ratingIterator.next();
					View ratingViewCell = mRatedShowsItemContainer.getChildAt(showPicCounter);
					if(ratingViewCell != null)
					{
						ImageView showImage = (ImageView) ratingViewCell.findViewById(R.id.user_profile_show_image);
						imageManager.displayImage(showRating.getReferencedModel().getData().getImage(), showImage);

						LinearLayout ratingContainer = (LinearLayout)ratingViewCell.findViewById(R.id.user_profile_show_rating_container);
						ratingContainer.setVisibility(View.VISIBLE);
						ImageView ratingBar = (ImageView) ratingViewCell.findViewById(R.id.user_profile_show_rating);
						// The rating mark becomes the image's drawable level, so the drawable
						// behind the rating view chooses what it shows by that level.
						ratingBar.setImageLevel(showRating.getModel().getData().getMark());
						ratingViewCell.setOnClickListener(new OnShowItemClickListener(UserProfileInfoItemType.RATED_SHOWS, showRating.getReferencedModel()));
						ratingViewCell.setVisibility(View.VISIBLE);
					}
					showPicCounter++;
				}
				if(showRatings.size() > DISPLAYED_SHOW_PICS_COUNT)
				{
					View moreCell = mRatedShowsItemContainer.getChildAt(3);
					if(moreCell != null)
					{
						moreCell.setVisibility(View.VISIBLE);
						moreCell.setOnClickListener(new OnShowItemClickListener(UserProfileInfoItemType.RATED_SHOWS, null));
					}
				}
			}
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		// Keeps the parameter bundle, including the two visibility flags, in the saved state under
		// "params".
		outState.putBundle("params", fragmentParams);
		super.onSaveInstanceState(outState);
	}

	private void retrieveSMProfiles() 
	{
		// Only a done callback is attached, so a failed request leaves the social-media section as
		// it was.
		userModel.getSMProfiles()
		.done(new UIDoneCallback<CFUserSMProfilesModel>(getActivity()) {
			@Override
			public void done(CFUserSMProfilesModel cfUserSMProfilesModel) {
				populateSMProfilesView(cfUserSMProfilesModel);
			}
		});
	}

	private void retrieveStatistics() 
	{
		// Statistics are fetched in the same way and handed to populateStatisticsView on success.
		userModel.getStatistics()
		.done(new UIDoneCallback<CFUserStatisticsModel>(getActivity()) {
			@Override
			public void done(CFUserStatisticsModel cfUserStatisticsModel) {
				populateStatisticsView(cfUserStatisticsModel);
			}
		});
	}

	protected void retrieveLastCheckins() 
	{
		// This works in two stages: the check-in data is first wrapped into CFCommentModel
		// objects, then getReferencedShows resolves the show behind each comment. Only the second
		// stage, which updates views, uses a UIDoneCallback bound to the activity.
		userModel.getLastCheckins()
		.done(new DoneCallback<CFUserLastCheckinsModel>() {
			@Override
			public void onDone(CFUserLastCheckinsModel cfUserLastCheckinsModel) {
				List<CFCommentModel> commentModels = AbstractCFDataModel.getModelListOfDataList(CFCommentModel.class, cfUserLastCheckinsModel.getData().getCheckins());
				CFCommentShowAdapter.getReferencedShows(CFCommentShowAdapter.class, commentModels)
				.done(new UIDoneCallback<List<CFCommentShowAdapter>>(getActivity()) {
					@Override
					public void done(List<CFCommentShowAdapter> cfCommentShowAdapters) {
						populateLastCheckinsView(cfCommentShowAdapters);
					}
				});
			}
		});
	}

	protected void retrieveRatedShows() 
	{
		// Mirrors retrieveLastCheckins: rating data becomes CFShowRatingModel objects, and their
		// shows are then resolved for populateShowRatingsView.
		userModel.getLastShowRatings()
		.done(new DoneCallback<CFUserLastShowRatingsModel>() {
			@Override
			public void onDone(CFUserLastShowRatingsModel cfUserLastShowRatingsModel) {
				List<CFShowRatingModel> showRatings = AbstractCFDataModel.getModelListOfDataList(CFShowRatingModel.class, cfUserLastShowRatingsModel.getData().getRatings());
				CFShowRatingShowAdapter.getReferencedShows(CFShowRatingShowAdapter.class, showRatings)
				.done(new UIDoneCallback<List<CFShowRatingShowAdapter>>(getActivity()) {
					@Override
					public void done(List<CFShowRatingShowAdapter> cfShowRatingShowAdapters) {
						populateShowRatingsView(cfShowRatingShowAdapters);
					}
				});
			}
		});
	}
	
	/**
	 * By default the click opens the info-item list activity with a bundle built from userModel
	 * plus the type's name under "infoItemType"; the switch adds lists for followers and following
	 * and swaps in a different target for Twitter.
	 */
	private class OnInfoItemClickListener implements View.OnClickListener
	{
		private UserProfileInfoItemType type;
		private String meta = null;

		public OnInfoItemClickListener(UserProfileInfoItemType type)
		{
			super();
			this.type = type;
		}
		
		public OnInfoItemClickListener(UserProfileInfoItemType type,String meta)
		{
			this(type);
			this.meta = meta;
		}

		@Override
		public void onClick(View v)
		{
			Intent infoItemIntent = cfIntentHelper.getIntent(cfIntentHelper.getUSER_PROFILE_INFO_ITEM_LIST_ACTIVITY(), getActivity());
			Bundle params = CFBundleHelper.createParamBundle(userModel);
			params.putString("infoItemType", type.name());
			switch(type)
			{
				case TOTAL_FOLLOWERS:
					params.putParcelableArrayList("total_followers", (ArrayList<CFUserProfileBasicInfo>)mFollowers);
					infoItemIntent.putExtra("params", params);
					break;
					
				case TOTAL_FOLLOWING:
					params.putParcelableArrayList("total_following", (ArrayList<CFUserProfileBasicInfo>)mFriends);
					infoItemIntent.putExtra("params", params);
					break;
					
				case TWITTER_ACCOUNT:
					// Twitter opens a user profile activity instead, with a fresh bundle holding
					// only the source and the screen name, not the userModel bundle. meta must be
					// non-null here; populateSMProfilesView sets it only for the Twitter item, and
					// the name is cut after the last slash as in that method.
					infoItemIntent = cfIntentHelper.getIntent(cfIntentHelper.getUSER_PROFILE_ACTIVITY(), getActivity());
					Bundle twitterProfileBundle = new Bundle();
					twitterProfileBundle.putString("user_source", ChatSystemType.TW.name().toLowerCase());
					String twitterName = meta;
					String name = twitterName.substring(twitterName.lastIndexOf("/") + 1, twitterName.length());
					twitterProfileBundle.putString("user_screen_name", name);
					infoItemIntent.putExtra("params", twitterProfileBundle);
					break;
				//FIXME: FACEBOOK ACCOUNT!
				case FACEBOOK_ACCOUNT:
					break;
				
				default:
					infoItemIntent.putExtra("params", params);
					break;
			}	
			startActivity(infoItemIntent);
		}
	}

	/**
	 * Shared by thumbnails and "more" cells: non-null data opens that show's activity, while null
	 * data opens the list activity for this user with the given type.
	 */
	private class OnShowItemClickListener implements View.OnClickListener
	{
		private UserProfileInfoItemType type;
		private CFShowModel data;

		public OnShowItemClickListener(UserProfileInfoItemType type, CFShowModel data)
		{
			super();
			this.type = type;
			this.data = data;
		}

		@Override
		public void onClick(View v)
		{
			if(data != null)
			{
				Intent showIntent = cfIntentHelper.getIntent(cfIntentHelper.getTV_SHOW_ACTIVITY(), getActivity());
				CFBundleHelper.addParamBundleToIntent(showIntent, data);

				startActivity(showIntent);
			}
			else
			{
				// The list intent is built like the default case in OnInfoItemClickListener:
				// userModel's bundle plus the type name under "infoItemType".
				Intent infoItemIntent = cfIntentHelper.getIntent(cfIntentHelper.getUSER_PROFILE_INFO_ITEM_LIST_ACTIVITY(), getActivity());
				Bundle mInitBundle = CFBundleHelper.createParamBundle(userModel);
				mInitBundle.putString("infoItemType", type.name());
				infoItemIntent.putExtra("params", mInitBundle);
				startActivity(infoItemIntent);
			}
		}
	}

}
