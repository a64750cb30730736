/*
 * Sends a batch of tracking events, given as a JSON string, to api/tracking/events. The events are
 * compressed through ApiGzipHelper and flagged with gzipped=1. Tracking and device ids come from
 * the TrackingManager singleton, and the map is signed last so the helper sees every entry.
 */
package de.cyreno.android.libs.clientbackend.shiny.api.calls;

import android.content.Context;

import de.cyreno.android.libs.clientbackend.R;
import de.cyreno.android.libs.clientbackend.core.CFApplication;
import de.cyreno.android.libs.clientbackend.shiny.helper.api.ApiGzipHelper;
import de.cyreno.android.libs.clientbackend.shiny.helper.api.ApiSignatureHelper;
import de.cyreno.android.libs.clientbackend.shiny.tracking.TrackingManager;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

/**
 * Track tracking events
 */
public class TrackingEventCall extends AbstractApiCall {

    private String eventsJSON;
    /**
     * Used only for signing; device_type is read through CFApplication's context instead.
     */
    private Context context;

    public TrackingEventCall(String eventsJSON, final Context context){
        this.eventsJSON = eventsJSON;
        this.context = context;
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = new HashMap<String, String>();

        params.put("app", TrackingManager.getInstance().getTrackingID());
        params.put("device_uuid", TrackingManager.getInstance().getDeviceID());
        params.put("device_type", CFApplication.getAppContext().getString(R.string.device_type));
        // The compressed value and the gzipped flag on the next line must agree; changing one
        // without the other breaks decoding of events.
        params.put("events", ApiGzipHelper.gzipString(eventsJSON));
        params.put("gzipped", "1");

        try {
            // Signing errors are dropped, so the unsigned parameters are returned.
            params = ApiSignatureHelper.addSignature(params, context);
        } catch (InvalidKeyException|NoSuchAlgorithmException e) { }

        return params;
    }

    @Override
    protected String getPath() {
        return "api/tracking/events";
    }
}
