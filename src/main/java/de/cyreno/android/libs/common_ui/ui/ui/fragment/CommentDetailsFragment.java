/*
 * Shows one comment in detail: its text with clickable links, the author header and avatar, where
 * it was posted, its rating and reply counts, and an action panel. Boolean flags from the fragment
 * arguments hide parts of the screen and choose which kinds of link are clickable. Each onResume
 * resolves the comment, its show and optionally its conversation, plus the acting user's past
 * ratings, and initView fills the views only once all of them have resolved; a failure shows a
 * toast instead. Taps on the header, counters and links go to the host activity through
 * OnCommentDetailsClickInterface, while rating and deleting go through CommentInteractionManager
 * and sharing through CommentShareDialog.
 */
package de.cyreno.android.libs.common_ui.ui.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.nostra13.universalimageloader.core.ImageLoader;

import de.cyreno.android.libs.clientbackend.core.backend.DateHelper;
import de.cyreno.android.libs.clientbackend.core.data.CFComment;
import de.cyreno.android.libs.clientbackend.core.data.CFRelatedUser;
import de.cyreno.android.libs.clientbackend.core.enums.ChatSystemType;
import de.cyreno.android.libs.clientbackend.core.enums.PostCommentType;
import de.cyreno.android.libs.clientbackend.shiny.data.CFCommentRating;
import de.cyreno.android.libs.clientbackend.shiny.helper.CFBundleHelper;
import de.cyreno.android.libs.clientbackend.shiny.helper.deferreds.UIAlwaysCallback;
import de.cyreno.android.libs.clientbackend.shiny.helper.deferreds.UIDoneCallback;
import de.cyreno.android.libs.clientbackend.shiny.helper.deferreds.UIFailCallback;
import de.cyreno.android.libs.clientbackend.shiny.models.models.CFCommentConversationModel;
import de.cyreno.android.libs.clientbackend.shiny.models.models.CFCommentModel;
import de.cyreno.android.libs.clientbackend.shiny.models.models.CFShowModel;
import de.cyreno.android.libs.clientbackend.shiny.models.models.user.CFUserAllCommentRatingsModel;
import de.cyreno.android.libs.clientbackend.shiny.user.interaction.CommentInteractionManager;
import de.cyreno.android.libs.clientbackend.shiny.user.manager.UserPreferencesManager;
import de.cyreno.android.libs.clientbackend.tracking.CFTrackingHub;
import de.cyreno.android.libs.common_ui.R;
import de.cyreno.android.libs.common_ui.ui.CFActivity;
import de.cyreno.android.libs.common_ui.ui.CFFragment;
import de.cyreno.android.libs.common_ui.ui.CFMainUserApplication;
import de.cyreno.android.libs.common_ui.ui.helper.requirements_resolver.RequirementsResolver;
import de.cyreno.android.libs.common_ui.ui.helper.requirements_resolver.requirements.CommentRequirement;
import de.cyreno.android.libs.common_ui.ui.ui.CFActionButton;
import de.cyreno.android.libs.common_ui.ui.ui.CFRatingButton;
import de.cyreno.android.libs.common_ui.ui.ui.CFUIHelper;
import de.cyreno.android.libs.common_ui.ui.ui.CommentSubViewTypes;
import de.cyreno.android.libs.common_ui.ui.ui.LinkifiedTextView;
import de.cyreno.android.libs.common_ui.ui.ui.dialogs.CommentShareDialog;
import de.cyreno.android.libs.common_ui.ui.ui.dialogs.TwitterConnectionDialogFragment;
import de.cyreno.android.libs.common_ui.ui.ui.interfaces.LinkifiedTextClickListener;
import de.cyreno.android.libs.common_ui.ui.ui.interfaces.OnCommentDetailsClickInterface;

import java.util.ArrayList;
import java.util.List;

import org.jdeferred.DeferredManager;
import org.jdeferred.DoneCallback;
import org.jdeferred.Promise;
import org.jdeferred.impl.DefaultDeferredManager;
import org.jdeferred.multiple.MasterProgress;
import org.jdeferred.multiple.MultipleResults;
import org.jdeferred.multiple.OneReject;

/**
 * Implementing the listener lets linkifyText register this fragment, so taps on links in the
 * comment text arrive in onLikifiedTextClick.
 */
public class CommentDetailsFragment extends CFFragment implements LinkifiedTextClickListener
{
	/**
	 * Argument keys read in onCreate. Each flag defaults to true when its key is missing, so an
	 * empty argument bundle shows every part and every link kind.
	 */
	public static final String    FLAG_TEXT_LINK_TWITTER = "showTwitterLinks";
	public static final String    FLAG_TEXT_LINK_HTTP    = "showHttpLinks";
	public static final String    FLAG_SHOW_RATINGS      = "isRatingsVisible";
	public static final String    FLAG_SHOW_CONVERSATION = "isConversationVisible";
	public static final String    FLAG_TEXT_LINK_USER    = "showUserLinks";
	public static final String    FLAG_SHOW_TOOLBAR      = "isToolbarVisible";
	/**
	 * Set to true by updateFragment and reset to false in onCreate.
	 */
	protected        boolean      UPDATE_DATA_FLAG       = false;
	protected        Bundle       fragmentArgs;
	/**
	 * Becomes true once deletion is confirmed, and from then on the delete button opens no further
	 * dialog.
	 */
	protected        boolean      mDeletePressed         = false;
	protected        ImageLoader  imageLoader;
	/**
	 * True only when an acting user exists and its user id equals the comment author's id. It
	 * decides which action panel initView inflates and whether the rating buttons are touched.
	 */
	protected        boolean      mIsOwnComment;
	protected        View         mUserAvatarView;
	protected        View         mUserProfilHeaderView;
	protected        View         mLoadingIndicator;
	protected        TextView     mCommentLikesCount;
	protected        TextView     mCommentRepliesCount;
	/**
	 * Assigned only when the panel for another user's comment is inflated, so they stay null for
	 * own comments. Every use is behind !mIsOwnComment or inside that panel's listeners.
	 */
	protected        CFRatingButton mLikeBtn;
	protected        CFRatingButton mDislikeBtn;
	/**
	 * Points at the toggle in the favour dialog opened most recently; that dialog's positive
	 * button reads it when the user confirms.
	 */
	protected        ToggleButton   mFavourTwitterButton;
	protected        View         mLayoutContainer;
	protected        ViewGroup    mActionPanelContainer;
	/**
	 * The host activity, cast in onAttach; every navigation request goes through it.
	 */
	protected OnCommentDetailsClickInterface mViewHandler;

	/**
	 * Written by enum name in onSaveInstanceState and read back in onCreate; a fresh start uses
	 * NO_ACTION.
	 */
	protected TwitterConnectionHelper TWITTER_CONNECTION_FLAG;

	private boolean                       isRatingsVisible;
	private boolean                       isConversationVisible;
	private boolean                       showTwitterLinks;
	private boolean                       showUserLinks;
	private boolean                       showHttpLinks;
	private boolean                       isToolbarVisible;
	/**
	 * True from the start of a rating request until its always callback runs. Like and dislike
	 * taps are ignored while it is set, so only one rating request is in flight.
	 */
	private boolean                       ratingActionRunning = false;
	/**
	 * The rating last confirmed for the acting user: 1 for like, -1 for dislike, 0 for none.
	 * initView sets it from the stored ratings, and a successful request sets it.
	 */
	private int                           current_rating;
	/**
	 * Null until the ratings promise resolves. It stays null when there is no acting user or the
	 * toolbar is hidden, and initView checks for that.
	 */
	private CFUserAllCommentRatingsModel  userRatedComments;
	private CFCommentModel                comment;
	/**
	 * Loaded only when isConversationVisible is true, and null otherwise.
	 */
	private CFCommentConversationModel    commentConversation;
	private CFShowModel                   show;
	private CFMainUserApplication         app;

	@Override
	public void onAttach(Activity activity)
	{
		// The cast runs before super.onAttach, so a host that lacks the interface fails at once.
		// Rethrowing gives an error message that names the activity.
		try
		{
			mViewHandler = (OnCommentDetailsClickInterface) activity;
		} catch (final ClassCastException e)
		{
			throw new ClassCastException(activity.toString() + " must implement OnCommentDetailsClickInterface");
		}
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		imageLoader = ImageLoader.getInstance();
		app = (CFMainUserApplication) getActivity().getApplication();

		fragmentArgs = CFBundleHelper.getParamsFromSavedInstanceState(savedInstanceState, this);

		isConversationVisible = fragmentArgs.getBoolean(FLAG_SHOW_CONVERSATION, true);
		isRatingsVisible = fragmentArgs.getBoolean(FLAG_SHOW_RATINGS, true);
		isToolbarVisible = fragmentArgs.getBoolean(FLAG_SHOW_TOOLBAR, true);
		showTwitterLinks = fragmentArgs.getBoolean(FLAG_TEXT_LINK_TWITTER, true);
		showUserLinks = fragmentArgs.getBoolean(FLAG_TEXT_LINK_USER, true);
		showHttpLinks = fragmentArgs.getBoolean(FLAG_TEXT_LINK_HTTP, true);

		// The key is the one onSaveInstanceState writes. valueOf turns the stored name back into
		// the constant, so it depends on that method having run.
		if(null != savedInstanceState)
			TWITTER_CONNECTION_FLAG = TwitterConnectionHelper.valueOf(savedInstanceState.getString("twitterConnectionFlag"));
		else
			TWITTER_CONNECTION_FLAG = TwitterConnectionHelper.NO_ACTION;

		UPDATE_DATA_FLAG = false;

		mDeletePressed = false;
		// 0 means no rating. initView may replace it with 1 or -1 once the stored ratings are
		// known.
		current_rating = 0;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(getLayout(), container, false);

		mLayoutContainer = view.findViewById(R.id.show_description_scroller);

		mLoadingIndicator = view.findViewById(R.id.loading_indicator);

		mUserProfilHeaderView = view.findViewById(R.id.comment_details_comment_header);

		// The listener reads comment when tapped, so it relies on onResume having loaded it.
		mUserProfilHeaderView.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Bundle bundle = new Bundle();
				// Authors whose source matches the TW constant are identified by their TW-specific
				// id and their screen name. All other authors are identified by their generic user
				// id. The source string is added in both cases.
				if(comment.getData().getUser().getSource().equals(ChatSystemType.TW.name().toLowerCase()))
				{
					bundle.putString("user_id", comment.getData().getUser().getUser_id_tw());
					bundle.putString("user_screen_name", comment.getData().getUser().getUser_screen_name());

				}
				else
					bundle.putString("user_id", comment.getData().getUser().getUser_id());

				bundle.putString("user_source", comment.getData().getUser().getSource());
				mViewHandler.openUserProfile(bundle);
			}
		});

		mUserAvatarView = view.findViewById(R.id.comment_details_user_avatar_overlay);

		final View likesView = view.findViewById(R.id.comment_details_likes_container);
		// Both counters open their sub-screens through OnCommentDetailsClick, which ignores the
		// tap when the count is zero.
		likesView.setOnClickListener(new OnCommentDetailsClick(CommentSubViewTypes.LIKES));
		final View repliesView = view.findViewById(R.id.comment_details_replies_container);
		repliesView.setOnClickListener(new OnCommentDetailsClick(CommentSubViewTypes.REPLIES));

		// Fields for toolbar item numbers
		mCommentLikesCount = (TextView) view.findViewById(R.id.comment_details_comment_likes_count);
		mCommentRepliesCount = (TextView) view.findViewById(R.id.comment_details_comment_replies_count);

		// Action panel
		mActionPanelContainer = (ViewGroup) view.findViewById(R.id.action_panel_container);

		if(!isRatingsVisible)
		{
			view.findViewById(R.id.comment_details_likes_container).setVisibility(View.GONE);
		}

		// The divider is hidden together with the replies container.
		if(!isConversationVisible)
		{
			view.findViewById(R.id.comment_details_replies_container).setVisibility(View.GONE);
			view.findViewById(R.id.comment_details_view_divider).setVisibility(View.GONE);
		}

		// onResume hides the panel again anyway, and initView shows it only when isToolbarVisible
		// is true.
		if(!isToolbarVisible)
		{
			view.findViewById(R.id.action_panel_container).setVisibility(View.GONE);
		}

		return view;
	}

	/**
	 * Subclasses may return another layout. It must contain every id that onCreateView and
	 * initView look up.
	 */
	protected int getLayout()
	{
		return R.layout.comment_details_fragment_old;
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// The content stays hidden until all the data is back. Every resume, including a return
		// from another screen, reloads and redraws everything.
		mLoadingIndicator.setVisibility(View.VISIBLE);
		mLayoutContainer.setVisibility(View.GONE);
		mActionPanelContainer.setVisibility(View.GONE);

		List<Promise> requirements = new ArrayList<Promise>();

		List<CommentRequirement.REQUIRE_RELATED> relatedRequirements = new ArrayList<CommentRequirement.REQUIRE_RELATED>();
		// SHOW is always requested and CONVERSATION only when the conversation counter is shown.
		// The done callback reads the comment at index 0, the show at 1 and the conversation at 2,
		// so it depends on the results coming back in that order.
		relatedRequirements.add(CommentRequirement.REQUIRE_RELATED.SHOW);

		if(isConversationVisible)
			relatedRequirements.add(CommentRequirement.REQUIRE_RELATED.CONVERSATION);

		Promise<MultipleResults, OneReject, MasterProgress> commentRequirements = new RequirementsResolver(fragmentArgs, new CommentRequirement(relatedRequirements.toArray(new CommentRequirement.REQUIRE_RELATED[relatedRequirements.size()]))).startResolving();

		// This callback is attached before the promise is passed to the combined when() below.
		// initView relies on that order to find comment, show and mIsOwnComment already set.
		commentRequirements.done(new DoneCallback<MultipleResults>()
		{
			@Override
			public void onDone(MultipleResults results)
			{
				comment = (CFCommentModel) results.get(0).getResult();
				show = (CFShowModel) results.get(1).getResult();
				if(isConversationVisible)
					commentConversation = (CFCommentConversationModel) results.get(2).getResult();

				// Without an acting user this is false, so a logged-out viewer gets the
				// answer/like/dislike/share panel. Tapping any of its buttons then asks for a
				// login.
				mIsOwnComment = app.hasActingUser() && (app.getActingUser().getModel().getData().getUser_id().equals(comment.getData().getUser().getUser_id()));
			}
		});

		requirements.add(commentRequirements);

		// Past ratings are only used to pre-select the like or dislike button, and those buttons
		// exist only when the toolbar is shown.
		if(app.hasActingUser() && isToolbarVisible)
		{
			Promise<CFUserAllCommentRatingsModel, Exception, Void> ratings_retrieval = app.getActingUser().getModel().getAllRatedComments();
			ratings_retrieval.done(new DoneCallback<CFUserAllCommentRatingsModel>()
			{
				@Override
				public void onDone(CFUserAllCommentRatingsModel cfUserAllCommentRatingsModel)
				{
					userRatedComments = cfUserAllCommentRatingsModel;
				}
			});

			requirements.add(ratings_retrieval);
		}

		// The combined promise resolves once every listed promise has resolved, so initView waits
		// for both the comment data and, if requested, the ratings. A rejection goes to
		// CommentRetrievalFailedCallback.
		DeferredManager deferredManager = new DefaultDeferredManager();

		deferredManager.when(requirements.toArray(new Promise[requirements.size()]))
		               .done(new UIDoneCallback<MultipleResults>(getActivity())
		               {
			               @Override
			               public void done(MultipleResults results)
			               {
				               initView();
			               }
		               })
		               .fail(new CommentRetrievalFailedCallback<OneReject>());

	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		// Stores the current arguments together with the connection flag's name, which onCreate
		// reads back with valueOf.
		outState.putBundle("params", fragmentArgs);
		outState.putString("twitterConnectionFlag", TWITTER_CONNECTION_FLAG.name());
		super.onSaveInstanceState(outState);
	}


	protected void initView()
	{
		// The data can arrive after the view has been destroyed; in that case nothing is drawn.
		if(getView() != null)
		{
			((CFActivity) getActivity()).setSubtitle(show.getData().getTitle());

			LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			if(isToolbarVisible)
			{
				// initView runs on every resume, so the old panel is removed before the new one is
				// added; otherwise the panels would pile up.
				mActionPanelContainer.removeAllViews();
				if(mIsOwnComment)
				{
					final View actionPanel = inflater.inflate(R.layout.comment_details_action_panel_own_comment, null);

					mActionPanelContainer.addView(actionPanel, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

					CFActionButton deleteBtn = (CFActionButton) actionPanel.findViewById(R.id.action_btn_delete);

					deleteBtn.setOnClickListener(new OnActionItemClickListener(ActionPanelActionTypes.DELETE));

				}
				else
				{
					final View actionPanel = inflater.inflate(R.layout.comment_details_action_panel_other_comment, null);

					mActionPanelContainer.addView(actionPanel, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

					CFActionButton answerBtn = (CFActionButton) actionPanel.findViewById(R.id.action_btn_answer);
					mLikeBtn = (CFRatingButton) actionPanel.findViewById(R.id.action_btn_like);
					mDislikeBtn = (CFRatingButton) actionPanel.findViewById(R.id.action_btn_dislike);

					CFActionButton shareBtn = (CFActionButton) actionPanel.findViewById(R.id.action_btn_share);

					answerBtn.setOnClickListener(new OnActionItemClickListener(ActionPanelActionTypes.ANSWER));
					mLikeBtn.setOnClickListener(new OnActionItemClickListener(ActionPanelActionTypes.LIKE));
					mDislikeBtn.setOnClickListener(new OnActionItemClickListener(ActionPanelActionTypes.DISLIKE));
					shareBtn.setOnClickListener(new OnActionItemClickListener(ActionPanelActionTypes.SHARE));
				}

				mActionPanelContainer.setVisibility(View.VISIBLE);
			}

			mLoadingIndicator.setVisibility(View.GONE);
			mLayoutContainer.setVisibility(View.VISIBLE);

			LinkifiedTextView commentText = (LinkifiedTextView) getView().findViewById(R.id.comment_details_comment_text);

			linkifyText(commentText);

			if(isConversationVisible)
				setConversationViewItems();
			if(isRatingsVisible)
				setRatingViewItems();

			TextView userName = (TextView) getView().findViewById(R.id.comment_details_username);
			userName.setText(comment.getData().getUser().getUser_screen_name());

			TextView userSource = (TextView) getView().findViewById(R.id.comment_details_user_source);

			// Only the two known sources get a label. Any other source leaves the text the layout
			// already has.
			if(comment.getData().getUser().getSource().equals(ChatSystemType.CC.name().toLowerCase()))
				userSource.setText(R.string.comment_details_comment_source_CC_label);
			else if(comment.getData().getUser().getSource().equals(ChatSystemType.TW.name().toLowerCase()))
				userSource.setText(R.string.comment_details_comment_source_TW_label);

			displayUserAvatar();

			TextView commentPostedDate = (TextView) getView().findViewById(R.id.comment_details_comment_text_posted_date);
			commentPostedDate.setText(DateHelper.dateHelperFormatTime(getActivity(), comment.getData().getCreated_at(), true) + " auf");

			ImageView cyrenoIcon = (ImageView) getView().findViewById(R.id.comment_details_comment_text_cyreno_icon);
			ImageView twitterIcon   = (ImageView) getView().findViewById(R.id.comment_details_comment_text_twitter_icon);
			ImageView facebookIcon  = (ImageView) getView().findViewById(R.id.comment_details_comment_text_facebook_icon);

			List<String> postedTo = comment.getData().getPosted_to();
			String       comment_source = comment.getData().getSource().name().toLowerCase();

			// Explicit posting targets take precedence, and the comment's own source picks an icon
			// only when the list is empty. For example, posted_to [twitter, facebook] shows those
			// two icons whatever the source is. Icons are only made visible here and never hidden.
			if(postedTo.size() > 0)
			{
				if(postedTo.contains(CFComment.PostedTo.cyreno.name()))
					cyrenoIcon.setVisibility(View.VISIBLE);
				if(postedTo.contains(CFComment.PostedTo.twitter.name()))
					twitterIcon.setVisibility(View.VISIBLE);
				if(postedTo.contains(CFComment.PostedTo.facebook.name()))
					facebookIcon.setVisibility(View.VISIBLE);
			}
			else if(comment_source.equals(ChatSystemType.CC.name().toLowerCase()) || comment_source.equals(ChatSystemType.PC.name().toLowerCase()) || comment_source.equals(ChatSystemType.CI.name().toLowerCase()))
				cyrenoIcon.setVisibility(View.VISIBLE);

			else if(comment_source.equals(ChatSystemType.TW.name().toLowerCase()))
				twitterIcon.setVisibility(View.VISIBLE);

			if(!mIsOwnComment && isToolbarVisible)
			{
				// For example, if the acting user liked this comment, the match turns like on,
				// turns dislike off and sets current_rating to 1. With no match, both buttons keep
				// their inflated state and current_rating keeps its previous value.
				if(app.hasActingUser() && null != userRatedComments)
				{
					for(CFCommentRating commentRating : userRatedComments.getData().getCommentRatings())
					{
						if(commentRating.getComment_dump().getId().equals(comment.getId()))
						{
							mLikeBtn.setActionButtonActivated(commentRating.isLikes());
							mDislikeBtn.setActionButtonActivated(!commentRating.isLikes());

							current_rating = commentRating.isLikes() ? 1 : -1;
							break;
						}
					}
				}
				mLikeBtn.setRatingValue(comment.getData().getUpvotes());
				mDislikeBtn.setRatingValue(comment.getData().getDownvotes());
			}
		}
	}

	/**
	 * Subclasses can override this. The image loader loads the author image into the avatar view
	 * asynchronously.
	 */
	protected void displayUserAvatar()
	{
		ImageView userAvatar = (ImageView) getView().findViewById(R.id.comment_details_user_avatar);
		imageLoader.displayImage(comment.getData().getUser().getImage(), userAvatar);
	}

	private void setConversationViewItems()
	{
		// For example, a sum of 3 yields "3 " followed by the localized conversation label.
		mCommentRepliesCount.setText(Integer.toString(commentConversation.getData().getCommentSum()) + " " + getResources().getString(R.string.comment_details_comment_conversation_label));
	}

	private void setRatingViewItems()
	{
		setRatingViewItems(comment.getData().getRatingCount());
	}

	/**
	 * Called by initView with the model's count and again after every rating request, so the label
	 * shows the count the model holds at that moment.
	 */
	private void setRatingViewItems(int ratings)
	{
		mCommentLikesCount.setText(Integer.toString(ratings) + " " + getResources().getString(R.string.comment_details_comment_ratings_label));
	}

	private void linkifyText(LinkifiedTextView commentView)
	{
		// The Twitter flag enables two kinds at once, hashtags and Twitter user mentions. Each of
		// the other flags adds one kind.
		List<LinkifiedTextView.LinkifyItemTypes> linkTypes = new ArrayList<LinkifiedTextView.LinkifyItemTypes>();

		if(showTwitterLinks)
		{
			linkTypes.add(LinkifiedTextView.LinkifyItemTypes.HASHTAGS);
			linkTypes.add(LinkifiedTextView.LinkifyItemTypes.TWITTER_USER_MENTION);
		}
		if(showUserLinks)
			linkTypes.add(LinkifiedTextView.LinkifyItemTypes.CYRENO_USER_MENTION);
		if(showHttpLinks)
			linkTypes.add(LinkifiedTextView.LinkifyItemTypes.HYPERLINKS);

		commentView.linkifyTextWithRelatedUsers(comment.getData().getText(), comment.getData().getRelated_users(), linkTypes);
		// Registers this fragment as the listener, so taps on generated links arrive in
		// onLikifiedTextClick.
		commentView.setOnLikifiedTextClickListener(this);
	}


	public void updateFragment()
	{
		// Only sets the flag; onCreate sets it back to false.
		UPDATE_DATA_FLAG = true;

	}

	private void doCommentRating(final int new_rating, boolean rate_on_twitter)
	{
		CFTrackingHub.logEvent(getActivity(), R.array.sent_comment_rating, null);
		// Set before the request starts, so taps that come before the callbacks are dropped by the
		// listener.
		ratingActionRunning = true;
		final Promise<Void, Exception, Void> comment_rating = new CommentInteractionManager(app.getActingUser()).rateComment(comment, new_rating, rate_on_twitter);
		// The buttons switch to the new rating at once instead of waiting for the server.
		setRatingButtonState(new_rating);
		// Captured before any callback can run, so a failure can roll the buttons back.
		// current_rating itself changes only on success.
		final int                            old_rating      = current_rating;
		comment_rating
				       .fail(new UIFailCallback<Exception>(getActivity())
				       {
					       @Override
					       public void fail(Exception e)
					       {
						       // For example, a like from no rating turns like on at once. If the
						       // request fails, old_rating 0 turns both buttons off again.
						       setRatingButtonState(old_rating);
						       Toast.makeText(getActivity(), getString(R.string.error_comment_rating), Toast.LENGTH_SHORT).show();
					       }
				       })
				       .done(new DoneCallback<Void>()
				       {
					       @Override
					       public void onDone(Void aVoid)
					       {
						       current_rating = new_rating;
					       }
				       })
				       .always(new UIAlwaysCallback<Void, Exception>(getActivity())
				       {
					       @Override
					       protected void always(Promise.State state, Void doneResponse, Exception rejectResponse)
					       {
						       // Runs after both success and failure. It re-reads the totals and
						       // vote counts from the comment model, so the labels match whatever
						       // the model now holds.
						       ratingActionRunning = false;
						       setRatingViewItems();
						       mLikeBtn.setRatingValue(comment.getData().getUpvotes());
						       mDislikeBtn.setRatingValue(comment.getData().getDownvotes());
					       }
				       });
	}

	/**
	 * 1 turns on like only, -1 turns on dislike only, and 0 turns both off.
	 */
	private void setRatingButtonState(int rating)
	{
		mLikeBtn.setActionButtonActivated(rating == 1);
		mDislikeBtn.setActionButtonActivated(rating == -1);
	}

	@Override
	public void onLikifiedTextClick(View textView, String clickedText)
	{
		// The profile and hashtag screens get the comment and the show in their bundle, while a
		// URL gets a fresh bundle of its own.
		Bundle bundle = CFBundleHelper.createParamBundle(comment, show);
		// The mention is looked up among the comment's related users, and the last match wins.
		// With no related users or no matching one, the name is treated as a Twitter screen name.
		if(clickedText.startsWith("@"))
		{
			String mention = clickedText.substring(1, clickedText.length());
			List<CFRelatedUser> relatedUsers = comment.getData().getRelated_users();
			if(relatedUsers.size() > 0)
			{
				int found = -1;

				for(int i = 0; i < relatedUsers.size(); i++)
				{
					if(relatedUsers.get(i).getScreen_name().equals(mention))
						found = i;
				}

				if(found > -1)
				{
					bundle.putString("user_id", relatedUsers.get(found).getId());
					bundle.putString("user_source", ChatSystemType.CC.name().toLowerCase());
				}
				else
				{
					bundle.putString("user_screen_name", mention);
					bundle.putString("user_source", ChatSystemType.TW.name().toLowerCase());
				}
			}
			else
			{
				bundle.putString("user_screen_name", mention);
				bundle.putString("user_source", ChatSystemType.TW.name().toLowerCase());
			}
			mViewHandler.openUserProfile(bundle);
		}

		else if(clickedText.startsWith("#"))
		{
			// The hashtag is passed with its leading # still on it, unlike a mention, which loses
			// its @.
			bundle.putString("hashtag", clickedText);
			mViewHandler.openTwitterHashTagView(bundle);
		}
		else
		{
			// Any other text is treated as a URL and opened in the in-app web view with its
			// controls shown.
			Bundle webBundle = new Bundle();
			webBundle.putString("url", clickedText);
			webBundle.putBoolean("showControls", true);
			webBundle.putBoolean("isDisguised", true);
			mViewHandler.openUrlInWebView(webBundle);
		}
	}

	/**
	 * Persisted by name across recreation through onSaveInstanceState and onCreate.
	 */
	private enum TwitterConnectionHelper
	{
		NO_ACTION, SHARING_BUTTON, FAVOUR_BUTTON
	}

	/**
	 * Forwards taps on the two counters to the host, skipping any tap when there is nothing to
	 * list.
	 */
	private class OnCommentDetailsClick implements OnClickListener
	{
		private CommentSubViewTypes mClickedView;

		public OnCommentDetailsClick(CommentSubViewTypes commentSubViewTypes)
		{
			mClickedView = commentSubViewTypes;
		}

		@Override
		public void onClick(View v)
		{
			final Bundle bundle = CFBundleHelper.createParamBundle(show, comment);
			if(mClickedView.equals(CommentSubViewTypes.LIKES))
			{
				if(comment.getData().getRatingCount() > 0)
					mViewHandler.openCommentRatings(bundle);
			}

			if(mClickedView.equals(CommentSubViewTypes.REPLIES))
			{
				// commentConversation is set only when the conversation is visible, and the
				// replies container is hidden otherwise, so no tap reaches this branch without it.
				if(commentConversation.getData().getCommentSum() > 0)
					mViewHandler.openCommentConversation(bundle);
			}
		}
	}

	/**
	 * Attached to the favour toggle. Switching it on without Twitter authorization opens the
	 * connection dialog, and the toggle is unchecked if that dialog's promise fails. Switching it
	 * off does nothing here.
	 */
	private class OnTwitterActionButtonChecker implements OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			final ToggleButton toggleTwitterBtn = (ToggleButton) v;
			if(toggleTwitterBtn.isChecked())
			{
				if(!app.getActingUser().getSpecialUserInfo().getData().isTwitter_authorized())
				{
					Promise<Void, Exception, Void> twitter_auth = new TwitterConnectionDialogFragment(app.getActingUser()).showWithPromise(getFragmentManager(), null);

					twitter_auth.fail(new UIFailCallback<Exception>(getActivity())
					{
						@Override
						public void fail(Exception e)
						{
							toggleTwitterBtn.setChecked(false);
						}
					});
				}
			}
		}
	}

	/**
	 * Generic so that it fits the OneReject of the combined promise. It removes the spinner but
	 * leaves the content hidden.
	 */
	private class CommentRetrievalFailedCallback<T> extends UIFailCallback<T>
	{

		public CommentRetrievalFailedCallback()
		{
			super(getActivity());
		}

		@Override
		public void fail(T t)
		{
			mLoadingIndicator.setVisibility(View.GONE);
			Toast.makeText(getActivity(), getString(R.string.error_comment_retrieval), Toast.LENGTH_SHORT).show();
		}
	}


	private enum ActionPanelActionTypes
	{
		ANSWER, DELETE, LIKE, DISLIKE, SHARE
	}

	/**
	 * One instance per action button. Every action needs an acting user; otherwise a login dialog
	 * appears, with reply-specific text for ANSWER.
	 */
	private class OnActionItemClickListener implements OnClickListener
	{
		private ActionPanelActionTypes mAction;

		public OnActionItemClickListener(ActionPanelActionTypes action)
		{
			mAction = action;
		}

		@Override
		public void onClick(View v)
		{
			LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			List<String> postedTo = comment.getData().getPosted_to();

			if(app.hasActingUser())
			{
				switch(mAction)
				{
					case ANSWER:
						// Opens the writer as a reply by adding the REPLY type to the
						// show-and-comment bundle.
						Bundle writeParams = CFBundleHelper.createParamBundle(show, comment);
						writeParams.putString("type", PostCommentType.REPLY.name());
						mViewHandler.answerComment(writeParams);
						break;

					case DELETE:
						if(!mDeletePressed)
						{
							AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
							builder.setMessage(R.string.comment_delete_question)
							       .setCancelable(false)
							       .setPositiveButton(R.string.comment_delete_answer_yes, new DialogInterface.OnClickListener()
							       {
								       public void onClick(DialogInterface dialog, int id)
								       {
									       CommentInteractionManager cim = new CommentInteractionManager(app.getActingUser());
									       // On a successful deletion the hosting activity is
									       // closed.
									       cim.deleteComment(comment).done(new UIDoneCallback<Void>(getActivity())
									       {
										       @Override
										       public void done(Void aVoid)
										       {
											       getActivity().finish();
										       }
									       });
									       // Set as soon as the request is sent rather than on
									       // success, so a second tap cannot send another
									       // deletion.
									       mDeletePressed = true;
								       }
							       })
							       .setNegativeButton(R.string.comment_delete_answer_no, new DialogInterface.OnClickListener()
							       {
								       public void onClick(DialogInterface dialog, int id)
								       {
									       // else do nothing
								       }
							       });

							AlertDialog alert = builder.create();
							alert.show();
						}
						break;
					case LIKE:
					case DISLIKE:
						// Taps that arrive while a rating request is running are dropped.
						if(!ratingActionRunning)
						{
							final int new_rating;
							// Tapping the active button clears the rating, and tapping the other
							// button selects it. For example, with like active, a tap on dislike
							// gives -1 and a tap on like gives 0.
							if(mAction == ActionPanelActionTypes.LIKE)
							{
								if(mLikeBtn.isActionButtonActive())
									new_rating = 0;
								else
									new_rating = 1;
							}
							else
							{
								if(mDislikeBtn.isActionButtonActive())
									new_rating = 0;
								else
									new_rating = -1;
							}

							// Only a like can also favour on Twitter; 0 and -1 are always sent
							// with false.
							if(new_rating == 1)
							{
								final UserPreferencesManager preferencesManager = app.getActingUser().getPreferencesManager();

								boolean user_memorized_rating = preferencesManager.getPreference(UserPreferencesManager.PREFERENCE_FIELDS.TWITTER_MEMORIZE_SETTINGS, false);

								// show twitter dialog only
								// 1 -> for comments coming from or posted to twitter and
								// 2 -> if the user has not chosen to stop being asked
								if(((comment.getData().getSource().equals(ChatSystemType.TW) || postedTo.contains(CFComment.PostedTo.twitter.name())) && !user_memorized_rating))
								{
									// The dialog asks whether to favour on Twitter and whether to
									// stop asking. The rating is sent only when the positive
									// button is pressed.
									final View favourView = inflater.inflate(R.layout.favour_comment_dialog, null);
									mFavourTwitterButton = (ToggleButton) favourView.findViewById(R.id.favour_on_twitter_button);
									final ToggleButton dontAskButton = (ToggleButton) favourView.findViewById(R.id.dont_ask_button);

									mFavourTwitterButton.setOnClickListener(new OnTwitterActionButtonChecker());

									AlertDialog.Builder favourDlg = new AlertDialog.Builder(getActivity());

									favourDlg.setView(favourView);

									favourDlg.setCancelable(false);
									favourDlg.setTitle(R.string.comment_rating_dlg_header);

									favourDlg.setPositiveButton(getString(R.string.comment_rating_confirm_btn), new DialogInterface.OnClickListener()
									{
										@Override
										public void onClick(DialogInterface dialog, int whichButton)
										{
											// Both choices are stored before rating. With
											// don't-ask checked, later likes skip the dialog and
											// use the stored TWITTER_AUTO_FAVOR value.
											preferencesManager.setPreference(UserPreferencesManager.PREFERENCE_FIELDS.TWITTER_AUTO_FAVOR, mFavourTwitterButton.isChecked());
											preferencesManager.setPreference(UserPreferencesManager.PREFERENCE_FIELDS.TWITTER_MEMORIZE_SETTINGS, dontAskButton.isChecked());
											doCommentRating(new_rating, mFavourTwitterButton.isChecked());
										}
									});
									// Closing the dialog sends no rating and leaves the buttons
									// unchanged.
									favourDlg.setNegativeButton(getString(R.string.generic_close_dialog_label), new DialogInterface.OnClickListener()
									{
										@Override
										public void onClick(DialogInterface dialog, int whichButton)
										{
										}
									});
									favourDlg.show();
								}
								else
								{

									// Without the dialog, favouring needs both Twitter
									// authorization and the stored auto-favour preference; if
									// either is missing, the like is sent without favouring.
									final boolean auto_favour = app.getActingUser().getSpecialUserInfo().getData().isTwitter_authorized() && preferencesManager.getPreference(UserPreferencesManager.PREFERENCE_FIELDS.TWITTER_AUTO_FAVOR, false);
									doCommentRating(new_rating, auto_favour);
								}
							}
							else
							{
								doCommentRating(new_rating, false);
							}
						}
						break;
					case SHARE:
						// Opens the share dialog for this comment on behalf of the acting user.
						new CommentShareDialog(app.getActingUser(), comment).show(getFragmentManager(), null);
						break;
				}
			}
			else
			{
				// Shown instead of any action when no acting user exists.
				CFUIHelper.displayLoginDialog(getActivity(), cfIntentHelper, (mAction == ActionPanelActionTypes.ANSWER) ? R.string.loginRequiredCommentReply : R.string.loginRequiredDefaultText);
			}
		}
	}
}
