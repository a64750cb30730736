package de.cyreno.android.libs.clientbackend.shiny.user.auth;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import de.cyreno.android.libs.clientbackend.R;
import de.cyreno.android.libs.clientbackend.core.CFApplication;
import de.cyreno.android.libs.clientbackend.core.backend.JSONUtils;
import de.cyreno.android.libs.clientbackend.shiny.api.ApiHttpResponse;
import de.cyreno.android.libs.clientbackend.shiny.api.calls.FacebookLoginCall;
import de.cyreno.android.libs.clientbackend.shiny.helper.deferreds.FailDelegation;
import de.cyreno.android.libs.clientbackend.shiny.helper.system.SessionManager;
import de.cyreno.android.libs.clientbackend.shiny.user.CFActingUser;

import java.util.Arrays;
import java.util.List;

import org.jdeferred.Deferred;
import org.jdeferred.DoneCallback;
import org.jdeferred.Promise;
import org.jdeferred.impl.DeferredObject;

/**
 * Static entry points for the Facebook login flow. The private constructor keeps the class from
 * being instantiated.
 */
public final class CFActingUserFacebookAuth
{
    private CFActingUserFacebookAuth()
    {}

    /**
     * Log in the user to cyreno via facebook auth.
     *
     * @return Returns a promise to be resolved with the newly created login, fails in case of critical errors.
     */
    public static Promise<CFActingUser, Exception, Void> loginViaFacebook(Activity context, CallbackManager callbackManager)
    {
        final Deferred<CFActingUser, Exception, Void> fbLoginDeferred = new DeferredObject<>();

        // The same list is handed to the callback, so the grant check covers exactly the
        // permissions requested here.
        List<String> PERMISSIONS = Arrays.asList(context.getResources().getStringArray(R.array.facebook_permissions));

        LoginManager loginManager = LoginManager.getInstance();
        // The callback is registered before the login starts so the result has a receiver. The
        // promise only settles if the caller forwards onActivityResult to this callbackManager.
        loginManager.registerCallback(callbackManager, new FacebookLoginCallback(fbLoginDeferred, context, PERMISSIONS));
        loginManager.logInWithReadPermissions(context, PERMISSIONS);

        return fbLoginDeferred.promise();
    }

    /**
     * Logs in the user to cyreno via facebook auth with extended permissions for write API access.
     *
     * @note Should be used to extend an already existing logged in session with extended permissions.
     *
     * @return Returns a promise to be resolved with the newly created login, fails in case of critical errors.
     */
    public static Promise<CFActingUser, Exception, Void> requestSharePermissions(Fragment context, CallbackManager callbackManager)
    {
        final Deferred<CFActingUser, Exception, Void> fbLoginDeferred = new DeferredObject<>();

        List<String> PERMISSIONS = Arrays.asList(context.getResources().getStringArray(R.array.facebook_share_permissions));

        LoginManager loginManager = LoginManager.getInstance();
        // The callback gets the fragment's host activity, so the fragment must be attached when
        // this runs.
        loginManager.registerCallback(callbackManager, new FacebookLoginCallback(fbLoginDeferred, context.getActivity(), PERMISSIONS));
        // Publish permissions are requested through the fragment, so the login result comes back
        // to that fragment.
        loginManager.logInWithPublishPermissions(context, PERMISSIONS);

        return fbLoginDeferred.promise();
    }

    /**
     * Checks if the passed access token instance has all needed permissions to share content via facebook.
     *
     * @return True if ok, false otherwise.
     */
    public static boolean checkWritePermissions(Context context, AccessToken accessToken)
    {
        // Starts as true, so an empty share permission array counts as OK. The first missing
        // permission ends the check with false.
        boolean permissionsOK = true;
        for (String permission : context.getResources().getStringArray(R.array.facebook_share_permissions))
        {
            if (!accessToken.getPermissions().contains(permission))
            {
                permissionsOK = false;
                break;
            }
        }
        return permissionsOK;
    }


    /**
     * Data type of the facebook login api.
     * Holds the important informations from a successful login call.
     */
    public static class FacebookLoginResponse
    {
        public String session_key;
    }


    /**
     * Turns the Facebook login result into the outcome of the deferred. Cancel, SDK error or a
     * missing permission rejects it. Otherwise the backend login runs, the session key is stored,
     * and the deferred resolves with the acting user.
     */
    private static class FacebookLoginCallback implements FacebookCallback<LoginResult>
    {
        private final Deferred<CFActingUser, Exception, Void> fbLoginDeferred;
        private final Context context;
        private List<String> permissions;

        public FacebookLoginCallback(Deferred<CFActingUser, Exception, Void> fbLoginDeferred, Context context, List<String> permissions)
        {
            this.fbLoginDeferred = fbLoginDeferred;
            this.context = context;
            this.permissions = permissions;
        }

        @Override
        public void onSuccess(LoginResult loginResult)
        {
            // De-facto all new permissions should be added... check to be sure anyway :)
            boolean permissionsOk = true;
            for (String permission : permissions)
            {
                // Each requested permission must appear among the recently granted ones and not
                // among the recently denied ones. A single miss rejects the whole login.
                if (!loginResult.getRecentlyGrantedPermissions().contains(permission))
                {
                    permissionsOk = false;
                    break;
                }
                if (loginResult.getRecentlyDeniedPermissions().contains(permission))
                {
                    permissionsOk = false;
                    break;
                }
            }
            if (!permissionsOk)
            {
                fbLoginDeferred.reject(new FacebookAuthPermissionException());
            }
            else
            {
                // User granted enough permissions -> try the backend auth
                FacebookLoginCall call = new FacebookLoginCall(loginResult.getAccessToken(), context);
                call.get().done(new DoneCallback<ApiHttpResponse>() {
                    @Override
                    public void onDone(ApiHttpResponse result)
                    {
                        // The session key has to be stored before createFromCurrentSession runs.
                        // That call works off the current session, so reversing the order would
                        // fetch with the previous one.
                        FacebookLoginResponse loginResponse = JSONUtils.parseJsonObject(result.getContent(), FacebookLoginResponse.class);

                        // Store the new session key
                        SessionManager sessionManager = new SessionManager((CFApplication) CFApplication.getAppContext());
                        sessionManager.setSessionKey(loginResponse.session_key);

                        // Now try to fetch user data with the new session -> create the acting user instance
                        CFActingUser.createFromCurrentSession().done(new DoneCallback<CFActingUser>() {
                            @Override
                            public void onDone(CFActingUser cfActingUser)
                            {
                                fbLoginDeferred.resolve(cfActingUser);
                            }
                        }).fail(new FailDelegation<>(fbLoginDeferred));
                    }
                }).fail(new FailDelegation<>(fbLoginDeferred));
            }
        }

        @Override
        public void onCancel()
        {
            fbLoginDeferred.reject(new FacebookAuthCanceledException());
        }

        @Override
        public void onError(FacebookException e)
        {
            fbLoginDeferred.reject(e);
        }
    }
}
