/*
 * Logs in through Facebook at api/fbLogin. It sends the app id and the Facebook app id from string
 * resources, plus the token and user id taken from an AccessToken.
 */
package de.cyreno.android.libs.clientbackend.shiny.api.calls;

import android.content.Context;

import com.facebook.AccessToken;

import de.cyreno.android.libs.clientbackend.R;

import java.util.HashMap;
import java.util.Map;

public class FacebookLoginCall extends AbstractApiCall {

    private String app;
    private String facebook_app_id;
    private String accessToken;
    private String profileId;

    /**
     * Everything is read once here, so the call keeps the token string it was built with. context
     * and accessToken must be non-null.
     */
    public FacebookLoginCall(AccessToken accessToken, Context context) {
        super();
        this.app = context.getString(R.string.app_id);
        this.facebook_app_id = context.getString(R.string.facebook_app_id);
        this.accessToken = accessToken.getToken();
        this.profileId = accessToken.getUserId();
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("app", app);
        params.put("app_id", facebook_app_id);
        params.put("access_token", accessToken);
        params.put("profile_id", profileId);
        return params;
    }

    @Override
    protected String getPath() {
        return "api/fbLogin";
    }
}
