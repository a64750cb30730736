/*
 * Implements the business-logic facade by forwarding comment, Twitter and preference calls to
 * backend adapters and the user manager. Each backend call carries the current user's session key.
 * The constructor takes the server connector and intent helper from the application, which must be
 * a CFMainApplication, and builds the adapters from them. Connecting to Twitter fetches a redirect
 * URL, shows a login web view on the UI thread, records the result in the user's Twitter
 * preferences and reports it to a LoginActionListener. reconnectToTwitter runs that connect call
 * on a new thread.
 */
package de.cyreno.android.libs.common_ui.ui.bl;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;

import de.cyreno.android.libs.clientbackend.core.backend.CFServerConnector;
import de.cyreno.android.libs.clientbackend.core.backend.UserManager;
import de.cyreno.android.libs.clientbackend.core.backend.UserManagerInterface;
import de.cyreno.android.libs.clientbackend.core.backend.adapters.CFAdapterInterface;
import de.cyreno.android.libs.clientbackend.core.backend.adapters.CFNewAdapter;
import de.cyreno.android.libs.clientbackend.core.backend.adapters.TwitterAdapter;
import de.cyreno.android.libs.clientbackend.core.backend.adapters.TwitterAdapterInterface;
import de.cyreno.android.libs.clientbackend.core.data.BackendResponse;
import de.cyreno.android.libs.clientbackend.core.data.CFComment;
import de.cyreno.android.libs.clientbackend.core.data.CFTwitterComment;
import de.cyreno.android.libs.clientbackend.core.data.CFUser;
import de.cyreno.android.libs.clientbackend.core.data.CFUserProfileBasicInfo;
import de.cyreno.android.libs.clientbackend.core.data.RedirectResponse;
import de.cyreno.android.libs.clientbackend.core.data.TwitterUserProfile;
import de.cyreno.android.libs.clientbackend.core.enums.TwitterCommentsType;
import de.cyreno.android.libs.clientbackend.core.enums.TwitterFriendsType;
import de.cyreno.android.libs.clientbackend.tracking.CFTrackingHub;
import de.cyreno.android.libs.common_ui.R;
import de.cyreno.android.libs.common_ui.ui.CFIntentHelper;
import de.cyreno.android.libs.common_ui.ui.CFMainApplication;
import de.cyreno.android.libs.common_ui.ui.ui.dialogs.CFDialogListener;
import de.cyreno.android.libs.clientbackend.api.dialog.LoginWebViewDialog;
import de.cyreno.android.libs.common_ui.ui.ui.interfaces.LoginActionListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class GeneralBusinessLogic implements GeneralBusinessLogicInterface {

    /**
     * Server connector taken from the application; both adapters are built on it.
     */
    protected CFServerConnector sc;
    protected CFAdapterInterface cfAdapter;
    protected TwitterAdapterInterface twAdapter;
    /**
     * Source of the current user and its session key, and the target of preference and
     * hashtag-stack writes.
     */
    protected UserManagerInterface userManagerNEW;

    protected Context context;
    protected CFMainApplication cfApplication;
    protected CFIntentHelper cfIntentHelper;

    /**
     * The cast throws ClassCastException unless the application is a CFMainApplication.
     */
    public GeneralBusinessLogic(Application application) {
        this.cfApplication = (CFMainApplication) application;
        this.context = application.getApplicationContext();
        this.sc = cfApplication.getServerConnector();
        this.cfIntentHelper = cfApplication.getIntentHelper();
        this.cfAdapter = new CFNewAdapter(sc);
        this.twAdapter = new TwitterAdapter(sc);
        this.userManagerNEW = new UserManager(application);
    }

    /**
     * The session key is read from the current user on each call, so the user manager must already
     * have a current user.
     */
    @Override
    public List<CFComment> getShowComments(String showId, Date firstCommentDate,
                                           Date lastCommentDate, boolean autoupdate) {
        return cfAdapter.getShowComments(showId, firstCommentDate, lastCommentDate, autoupdate,
                getCurrentUser().getSessionKey());
    }

    @Override
    public List<CFComment> getShowCommentsBySource(String showId, Date firstCommentDate, Date lastCommentDate, String[] chatType,
                                                   boolean autoupdate) {
        return cfAdapter.getShowCommentsBySource(showId, firstCommentDate, lastCommentDate, chatType, autoupdate,
                getCurrentUser().getSessionKey());
    }

    @Override
    public List<CFComment> getShowCommentsBySourceAndSanta(String showId, Date firstCommentDate, Date lastCommentDate, String[] chatType,
                                                           String[] santaClassFilter, boolean autoupdate) {
        return cfAdapter.getShowCommentsBySourceAndSanta(showId, firstCommentDate, lastCommentDate, chatType, santaClassFilter, autoupdate,
                getCurrentUser().getSessionKey());
    }

    /**
     * Only the iWatch and Twitter preference names are handled; any other name is ignored without
     * error.
     */
    @Override
    public void putUserPreference(String prefName, String parameter, boolean value) {
        if (prefName.equals(UserManager.IWATCH_PPREFS)) {
            userManagerNEW.changeUserIwatchSettings(parameter, value);
        }
        else if (prefName.equals(UserManager.TWITTER_PREFS)) {
            userManagerNEW.changeUserTwitterSettings(parameter, value);
        }
    }

    @Override
    public CFUser getCurrentUser() {
        return userManagerNEW.getCurrentUser();
    }


    /**
     * Returns after the backend answers with a redirect; the login itself finishes later in the
     * dialog's callbacks.
     */
    @Override
    public void connectToTwitter(final Activity activity, final LoginActionListener listener) {

        CFUser cu = getCurrentUser();
        RedirectResponse redirectResponse = (RedirectResponse) cfAdapter.connectToTwitter(cu.getSessionKey());

        // With a null or empty redirect URL nothing is shown and the listener is never called.
        if (redirectResponse.getRedirectUrl() != null && redirectResponse.getRedirectUrl().length() > 0) {

            loginDialog(activity, redirectResponse.getRedirectUrl(), new CFDialogListener<BackendResponse>() {

                @Override
                public void onComplete(String redirectUrl) {
                    // The dialog hands back the URL it was redirected to, and the backend
                    // completes the login from it.
                    BackendResponse response = cfAdapter.loginCallback(redirectUrl);

                    // Error code 0 counts as success: the user is marked connected, a tracking
                    // event is logged, then the listener is told.
                    if (response.getError_code() == 0) {

                        putUserPreference(UserManager.TWITTER_PREFS, UserManager.USER_TWITTER_CONNECTED, true);
                        CFTrackingHub.logEvent(context, R.array.user_connected_with_twitter, null);
                        listener.onLoginSuccess(response);

                    } else {

                        // Any other code stores the connected preference as false before reporting
                        // failure.
                        putUserPreference(UserManager.TWITTER_PREFS, UserManager.USER_TWITTER_CONNECTED, false);
                        listener.onLoginFailed(response);

                    }

                }

                @Override
                public void onError(BackendResponse e) {

                    // The dialog's error is not forwarded; the listener receives a fresh response
                    // carrying only this message.
                    BackendResponse response = new BackendResponse();
                    response.setMessage("Error");

                    listener.onLoginFailed(response);

                }

                @Override
                public void onCancel() {

                    // Cancelling is reported to the listener as a failure, distinguished only by
                    // its message.
                    BackendResponse response = new BackendResponse();
                    response.setMessage("Canceled");

                    listener.onLoginFailed(response);
                }
            });
        }

    }

    @Override
    public List<CFTwitterComment> getTwitterCommentsFromHashtag(String hashtag) {
        return twAdapter.getTwitterCommentsForHashtag(hashtag, getCurrentUser().getSessionKey());
    }

    @Override
    public ArrayList<String> getUserHashtagStack() {
        return userManagerNEW.getUserHashtagStack();
    }

    @Override
    public void writeUserHashtagStack(ArrayList<String> stack) {
        userManagerNEW.writeUserHashtagStack(stack);
    }

    /**
     * A 401 profile response opens the reconnect prompt, and the same error-bearing profile is
     * still returned to the caller.
     */
    @Override
    public TwitterUserProfile getTwitterUserProfile(String userId, String screenName, final Activity activity) {

        TwitterUserProfile userProfile = twAdapter.getUserTwitterProfile(userId, screenName,
                getCurrentUser().getSessionKey());

        if (userProfile.getError_code() == 401) {

            reconnectToTwitter(activity);

        }

        return userProfile;
    }

    /**
     * Types other than the two handled ones yield an empty list.
     */
    @Override
    public List<CFUserProfileBasicInfo> getTwitterUserFriends(String userId, String userName, TwitterFriendsType type) {
        if (type == TwitterFriendsType.FOLLOWERS) {
            return twAdapter.getFollowers(userId, userName,
                    getCurrentUser().getSessionKey());
        }
        else if (type == TwitterFriendsType.FOLLOWINGS) {
            return twAdapter.getFriends(userId, userName,
                    getCurrentUser().getSessionKey());
        }
        else {return new ArrayList<>();}
    }

    /**
     * Types other than the two handled ones yield null, not an empty list, so callers must check
     * for null.
     */
    @Override
    public List<CFTwitterComment> getTwitterUserComments(String userId, String userScreenName,
                                                         TwitterCommentsType commentType) {
        if (commentType == TwitterCommentsType.FAVOURITES) {
            return twAdapter.getTwitterCommentsFavorites(userId, userScreenName, getCurrentUser().getSessionKey());
        }
        else if (commentType == TwitterCommentsType.STATUSES) {
            return twAdapter.getTwitterCommentsUserTimeline(userId, userScreenName, getCurrentUser().getSessionKey());
        }
        else {return null;}
    }

    /**
     * This method displays a AlertDialog asking that user should be reconnected with twitter if the response code is 401
     * after that if user clicks Yes we will let him reconnect with twitter, otherwise the dialog is destroyed
     *
     * @param activity
     */
    public void reconnectToTwitter(final Activity activity) {

        // Posted to the UI thread because callers such as getTwitterUserProfile may run on a
        // background thread, and a dialog must be built and shown on the UI thread.
        activity.runOnUiThread(new Runnable() {
            public void run() {

                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity)
                        .setTitle("Nicht verbunden")
                        .setMessage(
                                "Du hast Dich noch nicht mit Twitter verbunden. M??????chtest Du Dich jetzt mit Twitter verbinden?")
                        .setPositiveButton("Ja",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(final DialogInterface dialog,
                                                        final int whichButton) {


                                        // connectToTwitter calls the backend, so it runs on a new
                                        // thread rather than in this UI-thread click handler. The
                                        // listener passed to it ignores both outcomes.
                                        new Thread() {
                                            public void run() {

                                                connectToTwitter(activity, new LoginActionListener() {
                                                    @Override
                                                    public void onLoginSuccess(BackendResponse response) {

                                                    }

                                                    @Override
                                                    public void onLoginFailed(BackendResponse response) {

                                                    }
                                                });

                                            };
                                        }.start();


                                    }
                                })
                        .setNegativeButton("Nein",
                                new DialogInterface.OnClickListener() {
                                    // Choosing no does nothing beyond dismissing the dialog.
                                    public void onClick(final DialogInterface dialog,
                                                        final int whichButton) {
                                    }
                                });

                AlertDialog dialog = dialogBuilder.create();

                dialog.show();
            }
        });

    }

    /**
     * Function to display simple login form dialog
     */
    private void loginDialog(final Activity activity, final String url, final CFDialogListener<BackendResponse> loginDialogListener) {

        // connectToTwitter may run off the UI thread, so the web-view dialog is posted to the UI
        // thread before it is created and shown.
        activity.runOnUiThread(new Runnable() {
            public void run() {

                new LoginWebViewDialog(activity, url, loginDialogListener).show();

            }
        })
        ;
    }

}
