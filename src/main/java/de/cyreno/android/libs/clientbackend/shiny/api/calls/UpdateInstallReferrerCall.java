/*
 * Reports an install referrer string together with the device UUID to api/tracking/installs,
 * signing the map the same way TrackAppInstallCall does. The UUID is looked up once in the
 * constructor, so every later getParams() call reuses that value.
 */
package de.cyreno.android.libs.clientbackend.shiny.api.calls;

import android.content.Context;

import de.cyreno.android.libs.clientbackend.shiny.helper.api.ApiSignatureHelper;
import de.cyreno.android.libs.clientbackend.tracking.UUIDManager;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

public class UpdateInstallReferrerCall extends AbstractApiCall {

    /**
     * Kept exactly as passed, unlike TrackAppInstallCall, which stores the application context; it
     * is used for signing.
     */
    private Context context;
    private final String uuid;
    private final String referrer;

    public UpdateInstallReferrerCall(final Context context, final String referrer){
        this.context = context;
        this.referrer = referrer;
        this.uuid = UUIDManager.getUUID(context);
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = new HashMap<String, String>();

        params.put("device_uuid", uuid);
        params.put("referrer", referrer);

        try {
            // Signing failures are dropped and the unsigned two-entry map is returned.
            params = ApiSignatureHelper.addSignature(params, context);
        } catch (InvalidKeyException|NoSuchAlgorithmException e) { }

        return params;
    }

    @Override
    protected String getPath() {
        return "api/tracking/installs";
    }
}
