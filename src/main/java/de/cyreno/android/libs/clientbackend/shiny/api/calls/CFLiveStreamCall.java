/*
 * Builds the signed parameter set for a live stream request on api/live_stream. It holds an access
 * level picked from the two flags, the channel, the stream type, a timestamp and the device UUID,
 * and then a signature from ApiSignatureHelper.
 */
package de.cyreno.android.libs.clientbackend.shiny.api.calls;

import android.util.Log;

import de.cyreno.android.libs.clientbackend.core.CFApplication;
import de.cyreno.android.libs.clientbackend.core.backend.DateHelper;
import de.cyreno.android.libs.clientbackend.shiny.helper.api.ApiSignatureHelper;
import de.cyreno.android.libs.clientbackend.tracking.UUIDManager;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

public class CFLiveStreamCall extends AbstractApiCall {

    private String channelId;
    private final boolean iapAuth;
    private final boolean proTv;
    private final String streamType;

    public CFLiveStreamCall(String channelId, boolean iapAuth, boolean proTv, String streamType) {
        super();
        this.channelId = channelId;
        this.iapAuth = iapAuth;
        this.proTv = proTv;
        this.streamType = streamType;
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = new HashMap<String, String>();
        // proTv is checked before iapAuth, so proTv=true with iapAuth=true yields "iappro", and
        // both false yields "open".
        final String access_level;
        if(proTv)
            access_level="iappro";
        else if(iapAuth)
            access_level="iap";
        else
            access_level="open";
        params.put("access_level", access_level);
        params.put("channel_id", channelId);
        params.put("stream_type", streamType);
        // Integer division by 1000 drops the remainder, so a clock value of 12345 is sent as "12".
        params.put("timestamp", String.valueOf(DateHelper.getRealCurrentTime() / 1000L));
        params.put("device_uuid", UUIDManager.getUUID(CFApplication.getAppContext()));

        try {
            // The map returned by addSignature replaces params. If signing throws either
            // exception, the error is logged and the unsigned map built above is returned.
            params = ApiSignatureHelper.addSignature(params, CFApplication.getAppContext());
        } catch (InvalidKeyException e) {
            Log.e("CFLiveStreamCall", "Could not sign live stream request parameters", e);
        } catch (NoSuchAlgorithmException e) {
            Log.e("CFLiveStreamCall", "Could not sign live stream request parameters", e);
        }

        return params;
    }

    @Override
    protected String getPath() {
        return "api/live_stream";
    }
}
