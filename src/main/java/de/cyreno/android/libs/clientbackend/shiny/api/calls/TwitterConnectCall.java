/*
 * Starts a Twitter connect request for an activity. It hands a new TwitterConnectRequest to the
 * ApiConnector singleton and returns that promise.
 */
package de.cyreno.android.libs.clientbackend.shiny.api.calls;

import android.app.Activity;

import de.cyreno.android.libs.clientbackend.shiny.api.ApiConnector;
import de.cyreno.android.libs.clientbackend.shiny.api.ApiHttpResponse;
import de.cyreno.android.libs.clientbackend.shiny.api.requests.TwitterConnectRequest;

import org.jdeferred.Promise;

public class TwitterConnectCall {

    /**
     * Passed to each new request; this call keeps a strong reference to the activity for as long
     * as it lives.
     */
    private Activity activity;

    public TwitterConnectCall(Activity activity){
        this.activity = activity;
    }

    public Promise<ApiHttpResponse, Exception, Void> get() {
        return ApiConnector.getInstance().request(new TwitterConnectRequest(activity));
    }

}
