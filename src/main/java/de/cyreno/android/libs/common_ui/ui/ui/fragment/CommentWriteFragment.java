/*
 * Lets the acting user write either a new comment on a show or a reply to an existing comment, and
 * optionally cross-post it to Twitter and Facebook. onCreate reads the launch parameters and
 * restores the toggles, mention data and selection, and onCreateView wires the buttons while the
 * main layout stays hidden. onResume loads the show, plus the comment when a comment id is given,
 * from the cache; once every load succeeds, initView reveals the layout and, for replies,
 * pre-fills an @mention of the replied-to author. The inner listeners share the fragment's fields:
 * the text watcher keeps the counter and send button in step, the quote action collects related
 * users, and the send listener posts through CommentInteractionManager and then finishes the
 * hosting activity. The host activity must implement OnOpenHashtagFragmentInterface so it can open
 * the hashtag picker, and insertHashtag writes the chosen tag back over the selection saved before
 * the picker opened.
 */
package de.cyreno.android.libs.common_ui.ui.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;

import de.cyreno.android.libs.clientbackend.core.backend.CFUtils;
import de.cyreno.android.libs.clientbackend.core.backend.adapters.CFNewAdapter;
import de.cyreno.android.libs.clientbackend.core.data.CFRelatedUser;
import de.cyreno.android.libs.clientbackend.core.enums.ChatSystemType;
import de.cyreno.android.libs.clientbackend.core.enums.PostCommentType;
import de.cyreno.android.libs.clientbackend.shiny.cache.CacheController;
import de.cyreno.android.libs.clientbackend.shiny.data.CFUserBasicInfo;
import de.cyreno.android.libs.clientbackend.shiny.helper.CFBundleHelper;
import de.cyreno.android.libs.clientbackend.shiny.helper.deferreds.UIDoneCallback;
import de.cyreno.android.libs.clientbackend.shiny.helper.deferreds.UIFailCallback;
import de.cyreno.android.libs.clientbackend.shiny.models.models.CFCommentModel;
import de.cyreno.android.libs.clientbackend.shiny.models.models.CFShowModel;
import de.cyreno.android.libs.clientbackend.shiny.models.models.user.CFUserModel;
import de.cyreno.android.libs.clientbackend.shiny.user.auth.CFActingUserFacebookAuth;
import de.cyreno.android.libs.clientbackend.shiny.user.interaction.CommentInteractionManager;
import de.cyreno.android.libs.clientbackend.tracking.CFTrackingHub;
import de.cyreno.android.libs.common_ui.R;
import de.cyreno.android.libs.common_ui.ui.CFFragment;
import de.cyreno.android.libs.common_ui.ui.CFMainUserApplication;
import de.cyreno.android.libs.common_ui.ui.ui.CFActionButton;

import java.util.ArrayList;
import java.util.List;

import org.jdeferred.DoneCallback;
import org.jdeferred.FailCallback;
import org.jdeferred.Promise;
import org.jdeferred.impl.DefaultDeferredManager;
import org.jdeferred.multiple.MultipleResults;

/**
 * Composer screen that is hosted by an activity and finishes that activity when it closes, so the
 * activity is not expected to show anything else.
 */
public class CommentWriteFragment extends CFFragment {

    /**
     * Keys for the state written in onSaveInstanceState and read back in onCreate; each key must
     * be the same in both places, or the restored value silently falls back to false or 0.
     */
    private static final String PARAM_IS_POST_TO_TWITTER = "isPostToTwitter";
    private static final String PARAM_IS_POST_TO_FACEBOOK = "isPostToFacebook";
    private static final String PARAM_RELATED_USER_HELPER = "relatedUserHelper";
    private static final String PARAM_INITIAL_TWITTER_CON_CHECK = "initialTwitterConChecked";
    private static final String PARAM_TWITTER_CON_FLAG = "twitterConnectionFlag";
    private static final String PARAM_SEL_START = "selectionStart";
    private static final String PARAM_SEL_END = "selectionEnd";
    /**
     * Set in onCreate and used to reach the acting user, its social media services and its Twitter
     * authorization state.
     */
    protected CFMainUserApplication mApp;
    //Views
    private CFActionButton mSendButton;
    private CFActionButton mPostToTwitterBtn;
    private CFActionButton mPostToFacebookBtn;
    private CFActionButton mQuoteBtn;
    private EditText mPostTextEditText;
    private TextView mCharCounterView;
    private View mLoadingIndicator;
    private View mLayoutContainer;
    // models
    private CFShowModel show;
    private CFCommentModel comment;
    private CFUserModel user;
    //FacebookSDK related variables
    private CallbackManager callbackManager;
    // global helper variables
    private Bundle mInitBundle;
    private PostCommentType mPostType;
    /**
     * mSendClicked blocks repeated sends while a post is in flight. It is reset only when posting
     * fails, because a successful post closes the screen.
     */
    private boolean mIsPostToTwitter, mIsPostToFacebook, mSendClicked;
    /**
     * Holds the quote count, the pre-filled mention and the users that a reply relates to. It is
     * parcelled into the saved state, so a quote or mention survives recreation.
     */
    private RelatedUserHelper mRelatedUserHelper;
    protected int mSendBtnBackground;
    /**
     * Selection saved when the hashtag picker opens, so insertHashtag replaces the range the user
     * had selected rather than wherever the cursor is when the picker returns.
     */
    private int mSelectionStart, mSelectionEnd;
    private OnOpenHashtagFragmentInterface mOpenHashtagFragmentCallback;
    /**
     * Character limits read from integer resources in onCreate. The text watcher compares the text
     * length with both limits to choose the counter colour and whether sending is allowed.
     */
    private int MAX_CHARS_IN_CYRENO_COMMENT, MAX_CHARS_IN_TWITTER_COMMENT;
    /**
     * Set once the "connect Twitter" prompt has been shown, and saved with the instance state, so
     * the prompt appears at most once per composing session even across recreation.
     */
    private boolean mInitialTwitterConChecked;
    /**
     * Set to true when the user agrees in the initial Twitter prompt; it is saved and restored
     * with the other state.
     */
    private boolean TWITTER_CONNECTION_FLAG;

    @Override
    public void onAttach(Activity activity) {
        // The host activity is checked here rather than when the hashtag button is tapped, so a
        // host that does not implement the interface fails as soon as it attaches.
        super.onAttach(activity);
        try {
            mOpenHashtagFragmentCallback = (OnOpenHashtagFragmentInterface) activity;
        } catch (ClassCastException e) {
            // Rethrown with a message that names the activity, which makes the missing interface
            // easy to spot in the crash log.
            throw new ClassCastException(activity.toString() + " must implement OnOpenHashtagFragmentInterface");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // set global settings
        MAX_CHARS_IN_CYRENO_COMMENT = getResources().getInteger(R.integer.max_chars_in_cyreno_comment);
        MAX_CHARS_IN_TWITTER_COMMENT = getResources().getInteger(R.integer.max_chars_in_twitter_comment);

        mApp = (CFMainUserApplication) getActivity().getApplication();

        // Without an acting user the screen shows a notice and finishes. The models stay null, and
        // user == null is the flag that onCreateView and onResume check in order to do nothing.
        if(!mApp.hasActingUser()) {
            Toast.makeText(getActivity(), getString(R.string.loginRequiredCommentCreation), Toast.LENGTH_SHORT).show();
            getActivity().finish();
        }
        else {
            user = mApp.getActingUser().getModel();
            callbackManager = CallbackManager.Factory.create();
            // mInitBundle holds the launch parameters, read with the saved state available so they
            // survive recreation; onSaveInstanceState writes this bundle back under "params".
            mInitBundle = CFBundleHelper.getParamsFromSavedInstanceState(savedInstanceState, this);
            // Enum.valueOf throws an IllegalArgumentException when "type" is not the name of a
            // PostCommentType constant, and a NullPointerException when it is missing, so every
            // launch must supply it.
            mPostType = PostCommentType.valueOf(PostCommentType.class, mInitBundle.getString("type"));

            // On recreation the toggles, mention data, Twitter prompt flags and hashtag selection
            // come back from the saved state.
            if (savedInstanceState != null) {
                mIsPostToTwitter = savedInstanceState.getBoolean(PARAM_IS_POST_TO_TWITTER);
                mIsPostToFacebook = savedInstanceState.getBoolean(PARAM_IS_POST_TO_FACEBOOK);
                mRelatedUserHelper = savedInstanceState.getParcelable(PARAM_RELATED_USER_HELPER);
                mInitialTwitterConChecked = savedInstanceState.getBoolean(PARAM_INITIAL_TWITTER_CON_CHECK);
                TWITTER_CONNECTION_FLAG = savedInstanceState.getBoolean(PARAM_TWITTER_CON_FLAG);
                mSelectionStart = savedInstanceState.getInt(PARAM_SEL_START);
                mSelectionEnd = savedInstanceState.getInt(PARAM_SEL_END);
            } else {
                // A fresh start has both cross-posting toggles off, no mentions or quotes, no
                // Twitter prompt yet shown, and the selection at offset 0.
                mIsPostToTwitter = false;
                mIsPostToFacebook = false;
                mRelatedUserHelper = new RelatedUserHelper();
                mInitialTwitterConChecked = false;
                TWITTER_CONNECTION_FLAG = false;
                mSelectionStart = 0;
                mSelectionEnd = 0;
            }

            // mSendClicked is never restored, so a recreated screen can always send again.
            mSendClicked = false;
            // Subclasses may change mSendBtnBackground; every branch of the text watcher reapplies
            // it.
            mSendBtnBackground = R.drawable.cf_btn_first;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflation is skipped when onCreate has already finished the activity for lack of a user.
        super.onCreateView(inflater, container, savedInstanceState);
        // onCreate closed the screen for want of a user, so there is nothing to show.
        if (user == null) {
            return null;
        }
        View view = inflater.inflate(R.layout.comment_write_fragment, container, false);
        mLayoutContainer = view.findViewById(R.id.comment_write_layout_container);
        mLoadingIndicator = view.findViewById(R.id.loading_indicator);
        //Hide the whole view after creating it than show only the loading indicator until
        // comment write view retrieved all necessary data
        mLayoutContainer.setVisibility(View.GONE);
        mLoadingIndicator.setVisibility(View.VISIBLE);
        // Send Button
        mSendButton = (CFActionButton) view.findViewById(R.id.comment_write_send_button);
        // Sending stays disabled until the text watcher sees text that is non-empty and within the
        // comment limit.
        mSendButton.setEnabled(false);
        mSendButton.setBackgroundResource(mSendBtnBackground);
        mSendButton.setOnClickListener(new OnSendButtonClicked());
        // Close Button
        CFActionButton closeFragmentBtn = (CFActionButton) view.findViewById(R.id.comment_write_close_fragment);
        closeFragmentBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing by hand counts as not posted, so replies report RESULT_CANCELED to the
                // caller.
                closeFragmentProcess(false);
            }
        });

        // Edit Text Field
        mPostTextEditText = (EditText) view.findViewById(R.id.comment_write_comment_text);
        // The watcher also fires for text set by code, such as the pre-filled mention and the
        // quote, so those updates refresh the counter and the send button too.
        mPostTextEditText.addTextChangedListener(new OnTextChangeListener());
        //Buttons
        //All necessary checks for buttons here
        try {
            // Send to twitter button
            mPostToTwitterBtn = (CFActionButton) view.findViewById(R.id.comment_write_post_to_twitter_chekbox);
            if (mPostToTwitterBtn != null) {
                mPostToTwitterBtn.setOnClickListener(new OnTwitterShareButtonClicked());
                // The button shows the toggle state restored in onCreate.
                if (mIsPostToTwitter) {
                    mPostToTwitterBtn.setActionButtonActivated(true);
                } else {
                    mPostToTwitterBtn.setActionButtonActivated(false);
                }
            }

            // Send to facebook button
            mPostToFacebookBtn = (CFActionButton) view.findViewById(R.id.comment_write_post_to_facebook_chekbox);
            if (mPostToFacebookBtn != null) {
                mPostToFacebookBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Tapping toggles Facebook posting. Turning it on also asks for share
                        // permissions when a Facebook token exists but lacks write permission.
                        if (mIsPostToFacebook) {
                            mIsPostToFacebook = false;
                            mPostToFacebookBtn.setActionButtonActivated(false);
                        } else {
                            mIsPostToFacebook = true;
                            mPostToFacebookBtn.setActionButtonActivated(true);

                            // When there is no current token the toggle simply turns on, and no
                            // permission request is made.
                            final AccessToken accessToken = AccessToken.getCurrentAccessToken();
                            if(accessToken != null && !CFActingUserFacebookAuth.checkWritePermissions(getActivity(), accessToken)) {
                                // The request is routed through callbackManager, which
                                // onActivityResult feeds, so the SDK's answer reaches this
                                // promise. A failure turns the toggle back off.
                                CFActingUserFacebookAuth.requestSharePermissions(CommentWriteFragment.this, callbackManager).
                                        fail(new UIFailCallback<Exception>(getActivity()) {
                                            @Override
                                            public void fail(Exception e) {
                                                mIsPostToFacebook = false;
                                                mPostToFacebookBtn.setActionButtonActivated(false);
                                            }
                                        });
                            }
                        }
                    }
                });
                // The initial button state follows the restored flag.
                if (mIsPostToFacebook) {
                    mPostToFacebookBtn.setActionButtonActivated(true);
                } else {
                    mPostToFacebookBtn.setActionButtonActivated(false);
                }

                // Only Facebook-type users see the Facebook button. For everyone else the flag is
                // forced to false, so a restored true cannot reach the send call.
                CFUserBasicInfo.USER_TYPES userType = user.getData().getUserType();
                if (userType == CFUserBasicInfo.USER_TYPES.FB) {
                    mPostToFacebookBtn.setVisibility(View.VISIBLE);
                } else {
                    mPostToFacebookBtn.setVisibility(View.GONE);
                    mIsPostToFacebook = false;
                }
            }

            CFActionButton mHashtagBtn = (CFActionButton) view.findViewById(R.id.comment_write_hashtag_button);
            if(mHashtagBtn != null) {
                mHashtagBtn.setOnClickListener(new OnTextHelperButtonClick(TextHelperActions.HASHTAG));
            }

            CFActionButton mAtBtn = (CFActionButton) view.findViewById(R.id.comment_write_at_button);
            if(mAtBtn != null) {
                mAtBtn.setOnClickListener(new OnTextHelperButtonClick(TextHelperActions.AT));
            }

            // The quote button is kept as a field because the quote action and the text watcher
            // hide and reshow it.
            mQuoteBtn = (CFActionButton) view.findViewById(R.id.comment_write_quote_button);
            if(mQuoteBtn != null) {
                //Add quote button functionality and display only for comment replays
                if (mPostType.equals(PostCommentType.REPLY)) {
                    mQuoteBtn.setOnClickListener(new OnTextHelperButtonClick(TextHelperActions.QUOTE));
                } else {
                    mQuoteBtn.setVisibility(View.GONE);
                }
                // hide the button if it reached the limit of quotes
                if (mRelatedUserHelper.quoteCount == 1) {
                    mQuoteBtn.setVisibility(View.GONE);
                }
            }
        } catch (NoSuchFieldError e) {

        }

        TextView fragmentTitle = (TextView) view.findViewById(R.id.comment_write_header_title);
        // The title depends only on the post type; every type other than NEW gets the reply title.
        if (mPostType.equals(PostCommentType.NEW)) {
            fragmentTitle.setText(getString(R.string.comment_write_title_new));
        } else {
            fragmentTitle.setText(getString(R.string.comment_write_title_reply));
        }

        //Header Title TextViews
        TextView mHeaderSubTitle = (TextView) view.findViewById(R.id.comment_write_header_username);
        // The counter is filled by the text watcher and stays empty until the first text change.
        mCharCounterView = (TextView) view.findViewById(R.id.comment_write_charcounter);

        if (view != null) {
            if (mPostType.equals(PostCommentType.NEW)) {
                // The subtitle names the acting user, not the author of the comment being replied
                // to.
                mHeaderSubTitle.setText("von " + user.getData().getUser_screen_name());
            } else {
                String comment_creator = "von " + user.getData().getUser_screen_name();
                mHeaderSubTitle.setText(comment_creator);
            }
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (user == null) {
            return;
        }

        // The ids come from the launch parameters; "comment_id" is optional.
        final String showId  = mInitBundle.getString("show_id");
        final String commentId  = mInitBundle.getString("comment_id");
        final List<Promise> requirements = new ArrayList<Promise>();

        // The show is read through the cache, and the done callback stores it for the hashtag
        // picker and for posting new comments.
        final Promise<CFShowModel, Exception, Void> show_retrieval  = CacheController.getInstance().get(CFShowModel.class, showId);
        show_retrieval.done(new DoneCallback<CFShowModel>() {
            @Override
            public void onDone(CFShowModel showModel) {
                show = showModel;
            }
        });
        requirements.add(show_retrieval);

        // The comment is fetched only when a comment id was given. If that fetch fails for a
        // reply, the screen shows an error and finishes, since there is nothing to reply to.
        if(commentId != null) {
            final Promise<CFCommentModel, Exception, Void> comment_retrieval  = CacheController.getInstance().get(CFCommentModel.class, commentId);
            comment_retrieval.done(new DoneCallback<CFCommentModel>() {
                @Override
                public void onDone(CFCommentModel cfCommentModel) {
                    comment = cfCommentModel;
                }
            }).fail(new UIFailCallback<Exception>(getActivity()) {
                @Override
                public void fail(Exception e) {
                    if (mPostType.equals(PostCommentType.REPLY)) {
                        Toast.makeText(getActivity(), getString(R.string.error_comment_retrieval), Toast.LENGTH_SHORT)
                                .show();
                        getActivity().finish();
                    }
                }
            });
            requirements.add(comment_retrieval);
        }

        // when() resolves only after every requested promise has resolved. If any load fails,
        // initView never runs and the loading indicator stays on screen.
        new DefaultDeferredManager().when(requirements.toArray(new Promise[requirements.size()]))
        .done(new UIDoneCallback<MultipleResults>(getActivity()) {
            @Override
            public void done(MultipleResults results) {
                initView();
            }
        });
    }

    /**
     * Swaps the loading indicator for the composer once the show, and the comment when requested,
     * have been loaded.
     */
    private void initView() {
        mLoadingIndicator.setVisibility(View.GONE);
        mLayoutContainer.setVisibility(View.VISIBLE);

        // A resume after the first fill finds the mention in the text already, or a text that
        // the user has written.
        if (mPostType.equals(PostCommentType.REPLY) && mPostTextEditText.length() == 0) {
            // A source name that equals the lowercase name of ChatSystemType.TW selects the
            // author's Twitter id; any other source uses the platform user id. The screen name is
            // taken in both cases.
            String comment_source = comment.getData().getSource().name();
            CFRelatedUser sourceUser;
            if (comment_source.equals(ChatSystemType.TW.name().toLowerCase())) {
                sourceUser = new CFRelatedUser(comment_source, comment.getData().getUser().getUser_id_tw(), comment.getData().getUser().getUser_screen_name());
            } else {
                sourceUser = new CFRelatedUser(comment_source, comment.getData().getUser().getUser_id(), comment.getData().getUser().getUser_screen_name());
            }
            // The source user is stored so that send can relate the reply to it, and so that the
            // quote action can strip the mention again.
            mRelatedUserHelper.sourceUser = sourceUser;
            mRelatedUserHelper.sourceUserMentioned = true;

            // For an author whose screen name is "someone", the field becomes "@someone " with the
            // cursor after the space, ready for the reply text.
            mPostTextEditText.append("@" + sourceUser.getScreen_name() + " ");
            // The comment is loaded now, so its source can be told.
            postToTwitterStartupCheck();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Pass the activity result back to the Facebook SDK
        callbackManager.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The launch parameters are saved together with the state, so onCreate can rebuild
        // mInitBundle and the post type after recreation.
        outState.putBundle("params", mInitBundle);
        outState.putBoolean(PARAM_IS_POST_TO_TWITTER, mIsPostToTwitter);
        outState.putBoolean(PARAM_IS_POST_TO_FACEBOOK, mIsPostToFacebook);
        // The helper is parcelled through writeToParcel and read back in onCreate with
        // getParcelable.
        outState.putParcelable(PARAM_RELATED_USER_HELPER, mRelatedUserHelper);
        outState.putBoolean(PARAM_INITIAL_TWITTER_CON_CHECK, mInitialTwitterConChecked);
        outState.putBoolean(PARAM_TWITTER_CON_FLAG, TWITTER_CONNECTION_FLAG);
        outState.putInt(PARAM_SEL_START, mSelectionStart);
        outState.putInt(PARAM_SEL_END, mSelectionEnd);

        super.onSaveInstanceState(outState);
    }

    /**
     * Finishes the hosting activity. For replies it first sets RESULT_OK when the reply was posted
     * and RESULT_CANCELED otherwise; new comments finish without setting a result.
     */
    private void closeFragmentProcess(boolean isPosted) {

        if (mInitBundle.getString("type").equals(PostCommentType.REPLY.name())) {
            Intent resultIntent = new Intent();

            // getActivity() can be null when a callback arrives after the fragment has been
            // detached, so each use is checked.
            if (isPosted && getActivity() != null) {
                getActivity().setResult(Activity.RESULT_OK, resultIntent);
            } else if (getActivity() != null) {
                getActivity().setResult(Activity.RESULT_CANCELED, resultIntent);
            }
        }

        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    /**
     * Called with the tag chosen in the hashtag picker. It replaces the range saved when the
     * picker opened, so a selected word is overwritten and an empty selection becomes an
     * insertion.
     */
    public void insertHashtag(String hashtag) {
        // A one-character string is inserted bare, while longer strings get a trailing space. For
        // example, with the saved selection at 5..5, "#tv" inserts "#tv " at offset 5.
        if (hashtag.length() == 1) {
            mPostTextEditText.getText().replace(mSelectionStart, mSelectionEnd, hashtag);
        } else {
            mPostTextEditText.getText().replace(mSelectionStart, mSelectionEnd, hashtag + " ");
        }
    }

    /**
     * Runs only for replies to comments whose source is Twitter. If Twitter is not connected and
     * the user has not been asked yet, it shows a prompt once; if Twitter is connected, it turns
     * cross-posting to Twitter on by default.
     */
    private void postToTwitterStartupCheck() {

        // This uses the same lowercase source-name comparison as initView.
        if (comment.getData().getSource().name().equals(ChatSystemType.TW.name().toLowerCase())) {
            boolean twitterConnected = mApp.getActingUser().getSpecialUserInfo().getData().isTwitter_authorized();

            if (!twitterConnected && !mInitialTwitterConChecked) {
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.comment_write_initial_twitter_check_heading)
                        .setMessage(R.string.comment_write_initial_twitter_check_text)
                        .setPositiveButton(R.string.comment_write_initial_twitter_check_yes, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        // Agreeing only records the choice in the saved flag; the
                                        // Twitter toggle itself is not switched on here.
                                        TWITTER_CONNECTION_FLAG = true;
                                        new Thread() {

                                            @Override
                                            public void run() {
                                            }
                                        }.start();

                                    }
                                }
                        )
                        .setNegativeButton(R.string.comment_write_initial_twitter_check_no, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                    }
                                }
                        );
                AlertDialog dialog = dialogBuilder.create();
                dialog.show();
                // The flag is set whatever the user answers, so the prompt is not shown again on
                // later resumes or after recreation.
                mInitialTwitterConChecked = true;
            } else if (twitterConnected) {
                // A connected Twitter account makes cross-posting the default for Twitter-sourced
                // replies; the user can still turn it off with the button.
                mIsPostToTwitter = true;
                mPostToTwitterBtn.setActionButtonActivated(true);
            }

        }

    }

    /**
     * Implemented by the host activity. It receives mInitBundle with the show data added under
     * "show", which is what it needs to open the hashtag picker.
     */
    public interface OnOpenHashtagFragmentInterface {
        public void openHashtagFragment(Bundle params);
    }

    /**
     * Selects what an OnTextHelperButtonClick does: insert an at sign, open the hashtag picker, or
     * quote the replied-to comment.
     */
    private enum TextHelperActions {
        AT,
        HASHTAG,
        QUOTE
    }

    /**
     * Parcelable state about who a reply relates to. It is saved in onSaveInstanceState, replaced
     * with a fresh instance when a reply's text becomes empty, and read by the send listener to
     * choose related users.
     */
    private static class RelatedUserHelper implements Parcelable {

        public static final Creator<RelatedUserHelper> CREATOR = new Creator<RelatedUserHelper>() {
            @Override
            public RelatedUserHelper createFromParcel(Parcel in) {
                return new RelatedUserHelper(in);
            }

            @Override
            public RelatedUserHelper[] newArray(int size) {
                return new RelatedUserHelper[size];
            }
        };

        /**
         * Users collected by the quote action: the quoted comment's related users, its author and,
         * for Twitter comments, every mention found in its text.
         */
        public List<CFRelatedUser> relatedUsers;
        /**
         * Either 0 or 1 in practice, because the quote action runs only while the count is 0 and
         * then increments it.
         */
        public int quoteCount;
        public boolean sourceUserMentioned;
        public CFRelatedUser sourceUser;

        /**
         * The empty state: no related users, no quote, no mention, and a blank source user.
         */
        public RelatedUserHelper() {
            relatedUsers = new ArrayList<CFRelatedUser>();
            quoteCount = 0;
            sourceUserMentioned = false;
            sourceUser = new CFRelatedUser();
        }

        /**
         * Calls this() first so that relatedUsers exists for readTypedList to fill. The read order
         * must match writeToParcel exactly: list, int, byte, parcelable.
         */
        public RelatedUserHelper(Parcel in) {
            this();
            in.readTypedList(relatedUsers, CFRelatedUser.CREATOR);
            quoteCount = in.readInt();
            // The boolean travels as a byte, 1 for true and 0 for false, because writeToParcel
            // stores it that way.
            sourceUserMentioned = (in.readByte() == 1);
            sourceUser = (CFRelatedUser) in.readParcelable(CFRelatedUser.class.getClassLoader());
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The write order here defines the order the Parcel constructor reads in; changing one
            // side without the other corrupts restored state.
            dest.writeTypedList(relatedUsers);
            dest.writeInt(quoteCount);
            dest.writeByte((byte) (sourceUserMentioned ? 1 : 0));
            dest.writeParcelable(sourceUser, 0);
        }
    }

    /**
     * One listener class serves the three text-helper buttons, with the action fixed when the
     * listener is created.
     */
    private class OnTextHelperButtonClick implements View.OnClickListener {

        private TextHelperActions mAction;

        public OnTextHelperButtonClick(TextHelperActions action) {
            mAction = action;
        }

        @Override
        public void onClick(View view) {
            switch (mAction) {
                case AT:
                    // Replaces the current selection with "@"; when nothing is selected, start
                    // equals end and the at sign is simply inserted at the cursor.
                    mPostTextEditText.getText().replace(mPostTextEditText.getSelectionStart(),
                            mPostTextEditText.getSelectionEnd(), "@");
                    break;
                case HASHTAG:
                    // The selection is saved before the picker opens, because insertHashtag runs
                    // later, when the cursor may have moved.
                    mSelectionStart = mPostTextEditText.getSelectionStart();
                    mSelectionEnd = mPostTextEditText.getSelectionEnd();
                    // The hashtag screen offers the show's hashtags, read from "show".
                    mInitBundle.putParcelable("show", show.getData());
                    // The launch parameters go to the host along with "show", so the picker works
                    // with the same show id and type.
                    mOpenHashtagFragmentCallback.openHashtagFragment(mInitBundle);
                    break;
                case QUOTE:
                    // Quoting is allowed once. Both the button visibility and quoteCount enforce
                    // this, and only clearing the text resets the count.
                    if (mRelatedUserHelper.quoteCount == 0) {

                        // The pre-filled mention is removed because the quote already names the
                        // author with "via @". String.replace removes every occurrence of "@name",
                        // not just the leading one.
                        if (mRelatedUserHelper.sourceUserMentioned) {
                            String answerText = mPostTextEditText.getText().toString();
                            answerText = answerText.replace("@" + mRelatedUserHelper.sourceUser.getScreen_name(), "");
                            mPostTextEditText.setText(answerText);
                            mRelatedUserHelper.sourceUserMentioned = false;
                        }

                        // A comment reading nice by author x becomes "nice" via @x in quotes,
                        // followed by a space and whatever the user had already typed, trimmed.
                        String quotedComment = "\"" + comment.getData().getText() + "\" via @" + comment.getData().getUser().getUser_screen_name();
                        mPostTextEditText.setText(quotedComment + " " + mPostTextEditText.getText().toString().trim());
                        mRelatedUserHelper.quoteCount++;
                        // The related users are built up so that a quoted reply can reach everyone
                        // the original comment involved.
                        List<CFRelatedUser> listOfRelatedUsers = comment.getData().getRelated_users();

                        if (listOfRelatedUsers.size() > 0) {
                            mRelatedUserHelper.relatedUsers.addAll(listOfRelatedUsers);
                        }

                        CFRelatedUser sourceUser;
                        // This picks the Twitter id when the author's own source string equals the
                        // lowercase TW name, and the platform id otherwise.
                        if (comment.getData().getUser().getSource().equals(ChatSystemType.TW.name().toLowerCase())) {
                            sourceUser = new CFRelatedUser(comment.getData().getUser().getSource(), comment.getData().getUser().getUser_id_tw(), comment.getData().getUser().getUser_screen_name());
                        } else {
                            sourceUser = new CFRelatedUser(comment.getData().getUser().getSource(), comment.getData().getUser().getUser_id(), comment.getData().getUser().getUser_screen_name());
                        }

                        mRelatedUserHelper.relatedUsers.add(sourceUser);

                        // Mentions parsed from the text of a Twitter-sourced comment carry no
                        // known id, so each one is added with the id "0" and only its screen name.
                        if (comment.getData().getSource().name().equals(ChatSystemType.TW.name().toLowerCase())) {
                            List<String> mentions = CFUtils.findUserMentions(comment.getData().getText());
                            for (String mention : mentions) {
                                mRelatedUserHelper.relatedUsers.add(new CFRelatedUser(ChatSystemType.TW.name().toLowerCase(), "0", mention));
                            }
                        }

                        // The button fades out over one second as it is hidden, which signals that
                        // the single allowed quote has been used.
                        Animation fadeOut = new AlphaAnimation(1, 0); // For fade out
                        fadeOut.setDuration(1000);
                        mQuoteBtn.setAnimation(fadeOut);
                        mQuoteBtn.setVisibility(View.GONE);

                        // setText leaves the cursor at the start, so it is moved to the end, after
                        // the quote and any earlier text.
                        mPostTextEditText.setSelection(mPostTextEditText.getText().length());
                    }
                    break;
                default:
                    break;

            }
        }
    }

    /**
     * Runs after every change, whether typed or set by code, and updates the counter, the send
     * button and, for emptied replies, the mention state.
     */
    private class OnTextChangeListener implements TextWatcher {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {

            SpannableString charCountPreText;
            // The counter shows the length against the comment limit. With limits of 140 and 500,
            // a 150-character text shows "150 / 500".
            charCountPreText = new SpannableString(s.length() + " / " + MAX_CHARS_IN_CYRENO_COMMENT);

            // The safe colour is applied first, so the warning and error spans below only recolour
            // the number part of the text.
            mCharCounterView.setTextColor(getResources().getColor(R.color.chat_message_length_safe));

            // Lengths fall into four bands: empty, at most a tweet, above a tweet but within the
            // comment limit, and above the comment limit.
            if (s.length() > 0 && s.length() <= MAX_CHARS_IN_TWITTER_COMMENT) {
                mCharCounterView.setText(charCountPreText);
                mCharCounterView.setTextColor(getResources().getColor(R.color.chat_message_length_safe));
                mSendButton.setEnabled(true);
                mSendButton.setBackgroundResource(mSendBtnBackground);
            }
            // longer than a tweet, but still within the comment limit
            else if (s.length() > MAX_CHARS_IN_TWITTER_COMMENT && s.length() <= MAX_CHARS_IN_CYRENO_COMMENT) {
                // The span runs from 0 to the index of "/", which colours the count and the space
                // before the slash, leaving " / limit" in the base colour.
                charCountPreText.setSpan(
                        new ForegroundColorSpan(getResources().
                                getColor(R.color.chat_message_length_warning)),
                        0,
                        charCountPreText.toString().indexOf("/"),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                );
                mCharCounterView.setText(charCountPreText);
                mSendButton.setEnabled(true);
                mSendButton.setBackgroundResource(mSendBtnBackground);
            }

            // comment limit exceeded
            else if (s.length() > MAX_CHARS_IN_CYRENO_COMMENT) {
                charCountPreText.setSpan(
                        new ForegroundColorSpan(getResources().
                                getColor(R.color.chat_message_length_error)),
                        0,
                        charCountPreText.toString().indexOf("/"),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                );
                mCharCounterView.setText(charCountPreText);
                mSendButton.setEnabled(false);
                mSendButton.setBackgroundResource(mSendBtnBackground);
            }

            // text box ist leer
            else {
                // The counter text is left as it was, so it still shows the last non-empty count.
                mSendButton.setEnabled(false);
                mSendButton.setBackgroundResource(mSendBtnBackground);
            }

            // Emptying a reply forgets any quote and mention, so the quote button becomes usable
            // again and a later send relates to no one.
            if (s.length() == 0 && mPostType.equals(PostCommentType.REPLY)) {
                mRelatedUserHelper = new RelatedUserHelper();
                if (mQuoteBtn != null) {
                    mQuoteBtn.setVisibility(View.VISIBLE);
                }
            }
        }

    }

    /**
     * With Twitter not authorized, a tap offers to connect first and switches cross-posting on
     * only if the connection succeeds; with Twitter authorized, the tap simply toggles
     * cross-posting.
     */
    private class OnTwitterShareButtonClicked implements View.OnClickListener {

        @Override
        public void onClick(View view) {

            if (!mApp.getActingUser().getSpecialUserInfo().getData().isTwitter_authorized()) {
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.twitter_not_connected_dialog_heading)
                        .setMessage(R.string.twitter_not_connected_dialog_message)
                        .setPositiveButton(R.string.generic_yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Connecting runs asynchronously, and the result callbacks run on
                                // the UI thread before they touch the button.
                                final Promise<Void, Exception, Void> twitter_connect = mApp.getActingUser().getSocialMediaServicesManager()
                                        .connectToTwitter(getActivity());
                                twitter_connect.done(new UIDoneCallback<Void>(getActivity()) {
                                    @Override
                                    public void done(Void aVoid) {
                                        mIsPostToTwitter = true;
                                        mPostToTwitterBtn.setActionButtonActivated(true);
                                    }
                                }).fail(new UIFailCallback<Exception>(getActivity()) {
                                    @Override
                                    public void fail(Exception e) {
                                        mIsPostToTwitter = false;
                                        mPostToTwitterBtn.setActionButtonActivated(false);
                                    }
                                });
                            }
                        })
                        .setNegativeButton(R.string.generic_no, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Declining leaves cross-posting to Twitter off.
                                mPostToTwitterBtn.setActionButtonActivated(false);
                                mIsPostToTwitter = false;
                            }
                        });
                AlertDialog dialog = dialogBuilder.create();
                dialog.show();
            } else if (mIsPostToTwitter) {
                mIsPostToTwitter = false;
                mPostToTwitterBtn.setActionButtonActivated(false);
            } else {
                mIsPostToTwitter = true;
                mPostToTwitterBtn.setActionButtonActivated(true);
            }

        }

    }

    /**
     * Posts the text once, using the post type to choose between a new comment and a reply, then
     * closes the screen on success or allows another attempt on failure.
     */
    private class OnSendButtonClicked implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The flag is raised before any work begins, so a second tap while the first post is
            // still in flight is ignored.
            if (!mSendClicked) {
                mSendClicked = true;

                String postText = mPostTextEditText.getText().toString();
                // The event is logged before posting, so it is counted even when posting later
                // fails.
                CFTrackingHub.logEvent(getActivity(), R.array.sent_comment, null);

                final List<CFRelatedUser> relatedUsers;

                /*
                * Based on the information given from the relatedUserHelper
                * a comment with mentions, a replay without mentions or a quote will be created
                */
                if (mRelatedUserHelper.quoteCount == 1) {
                    // After a quote, the reply relates to every user the quote collected.
                    relatedUsers = mRelatedUserHelper.relatedUsers;
                } else if (mRelatedUserHelper.sourceUserMentioned) {
                    // With the mention still in place, the reply relates only to the author of the
                    // replied-to comment.
                    relatedUsers = new ArrayList<CFRelatedUser>();
                    relatedUsers.add(mRelatedUserHelper.sourceUser);
                } else {
                    relatedUsers = new ArrayList<CFRelatedUser>();
                }

                // The promise stays null when the post type is neither NEW nor REPLY; in that case
                // nothing is sent and mSendClicked stays set.
                Promise<Void, Exception, Void> comment_creation = null;
                if (mPostType.equals(PostCommentType.NEW)) {
                    CommentInteractionManager commentInteractionManager = new CommentInteractionManager(mApp.getActingUser());
                    // New comments go to the loaded show; relatedUsers is not passed for them.
                    comment_creation = commentInteractionManager.postComment(postText, show, mIsPostToTwitter, mIsPostToFacebook);
                    // The error toast is attached here for each type; the shared callbacks further
                    // down handle success and the re-enabling of send.
                    comment_creation.fail(new UIFailCallback<Exception>(getActivity()) {
                        @Override
                        public void fail(Exception e) {
                            Toast.makeText(getActivity(), getString(R.string.error_comment_creation), Toast.LENGTH_SHORT)
                                    .show();
                        }
                    });
                }

                else if (mPostType.equals(PostCommentType.REPLY)) {
                    CommentInteractionManager commentInteractionManager = new CommentInteractionManager(mApp.getActingUser());
                    // Replies go to the loaded comment together with the related users chosen
                    // above and the cross-posting toggles.
                    comment_creation = commentInteractionManager.replyToComment(postText, comment, relatedUsers, mIsPostToTwitter, mIsPostToFacebook);
                    comment_creation.fail(new UIFailCallback<Exception>(getActivity()) {
                        @Override
                        public void fail(Exception e) {
                            Toast.makeText(getActivity(), getString(R.string.error_reply_creation), Toast.LENGTH_SHORT)
                                    .show();
                        }
                    });
                }

                if (comment_creation != null) {
                    comment_creation.done(new UIDoneCallback<Void>(getActivity()) {
                        @Override
                        public void done(Void aVoid) {
                            // On success the comment list is refreshed and the screen closes with
                            // the posted flag set, so replies report RESULT_OK.
                            CFNewAdapter.fetchNextCommentsFromMaster();
                            closeFragmentProcess(true);
                        }
                    }).fail(new FailCallback<Exception>() {
                        @Override
                        public void onFail(Exception e) {
                            // Failure re-enables sending while the typed text stays in place; the
                            // error toast comes from the type-specific callback attached above.
                            mSendClicked = false;
                        }
                    });
                }
            }
        }
    }
}
