/*
 * Sends the device UUID to api/tracking/installs as a signed map. UpdateInstallReferrerCall posts
 * to the same path with an extra referrer.
 */
package de.cyreno.android.libs.clientbackend.shiny.api.calls;

import android.content.Context;

import de.cyreno.android.libs.clientbackend.shiny.helper.api.ApiSignatureHelper;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

public class TrackAppInstallCall extends AbstractApiCall {

    private String uuid;
    private Context context;

    public TrackAppInstallCall(Context context, String uuid) {
        // Keeps the application context instead of the one passed in, so holding this call does
        // not keep an activity alive.
        this.context = context.getApplicationContext();
        this.uuid = uuid;
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = new HashMap<String, String>();

        params.put("device_uuid", uuid);

        try {
            // If signing throws, the exception is dropped and the unsigned map holding only
            // device_uuid is returned.
            params = ApiSignatureHelper.addSignature(params, context);
        } catch (InvalidKeyException|NoSuchAlgorithmException e) { }

        return params;
    }

    @Override
    protected String getPath() {
        return "api/tracking/installs";
    }
}
