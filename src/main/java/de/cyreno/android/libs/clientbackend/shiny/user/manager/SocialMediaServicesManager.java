/*
 * Connects the user's Twitter account to the server or disconnects it, and keeps the local
 * twitter_authorized flag in step. Each method sets the flag in its done callback before
 * resolving, so a failed call never changes the flag.
 */
package de.cyreno.android.libs.clientbackend.shiny.user.manager;

import android.app.Activity;

import de.cyreno.android.libs.clientbackend.shiny.api.ApiHttpResponse;
import de.cyreno.android.libs.clientbackend.shiny.api.calls.TwitterConnectCall;
import de.cyreno.android.libs.clientbackend.shiny.api.calls.TwitterDisconnectCall;
import de.cyreno.android.libs.clientbackend.shiny.helper.deferreds.SimpleDeferred;
import de.cyreno.android.libs.clientbackend.shiny.user.CFActingUser;

import org.jdeferred.DoneCallback;
import org.jdeferred.FailCallback;
import org.jdeferred.Promise;

public class SocialMediaServicesManager extends AbstractUserManager {

    public SocialMediaServicesManager(CFActingUser user) {
        super(user);
    }

    public Promise<Void, Exception, Void> connectToTwitter(Activity activity) {
        final SimpleDeferred dfd = new SimpleDeferred();
        TwitterConnectCall call = new TwitterConnectCall(activity);
        call.get().done(new DoneCallback<ApiHttpResponse>() {
            @Override
            public void onDone(ApiHttpResponse result) {
                // Set only after the server reports success; until then the flag keeps its
                // previous value.
                user.getSpecialUserInfo().getData().setTwitter_authorized(true);
                dfd.resolve();
            }
        }).fail(new FailCallback<Exception>() {
            @Override
            public void onFail(Exception result) {
                dfd.reject(result);
            }
        });
        return dfd.promise();
    }

    public Promise<Void, Exception, Void> disconnectFromTwitter() {
        final SimpleDeferred dfd = new SimpleDeferred();
        TwitterDisconnectCall call = new TwitterDisconnectCall();
        call.get().done(new DoneCallback<ApiHttpResponse>() {
            @Override
            public void onDone(ApiHttpResponse result) {
                // Cleared only once the server confirms the disconnect, so during the request the
                // flag still reads authorized.
                user.getSpecialUserInfo().getData().setTwitter_authorized(false);
                dfd.resolve();
            }
        }).fail(new FailCallback<Exception>() {
            @Override
            public void onFail(Exception result) {
                dfd.reject(result);
            }
        });
        return dfd.promise();
    }
}
