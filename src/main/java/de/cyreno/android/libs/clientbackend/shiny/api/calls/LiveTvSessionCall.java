/*
 * Reports live TV session events to api/tracking/livetv_sessions with the action name in lower
 * case, the device UUID, a session id for PING and STOP, and a signature from ApiSignatureHelper.
 * Sending by GET is refused.
 */
package de.cyreno.android.libs.clientbackend.shiny.api.calls;

import de.cyreno.android.libs.clientbackend.core.CFApplication;
import de.cyreno.android.libs.clientbackend.shiny.api.ApiHttpResponse;
import de.cyreno.android.libs.clientbackend.shiny.helper.api.ApiSignatureHelper;
import de.cyreno.android.libs.clientbackend.tracking.UUIDManager;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import org.jdeferred.Promise;

public class LiveTvSessionCall extends AbstractApiCall {

    private ACTION action;
    private String sessionId;

    /**
     * Steps of a session: START is sent without a session id, and PING and STOP are sent with one.
     */
    public enum ACTION {
        START,
        PING,
        STOP
    }

    public LiveTvSessionCall(ACTION action) {
        this.action = action;
    }

    public LiveTvSessionCall(ACTION action, String sessionId) {
        this(action);
        this.sessionId = sessionId;
    }

    @Override
    protected Map<String, String> getParams() {

        Map<String, String> params = new HashMap<String, String>();
        // name().toLowerCase() turns PING into "ping".
        params.put("action", action.name().toLowerCase());
        params.put("device_uuid", UUIDManager.getUUID(CFApplication.getAppContext()));
        // The sessionId constructor must be used for PING and STOP, otherwise session_id is sent
        // as null.
        if(action == ACTION.PING || action == ACTION.STOP)
            params.put("session_id", sessionId);
        try {
            ApiSignatureHelper.addSignature(params, CFApplication.getAppContext());
        } catch (InvalidKeyException e) {
        } catch (NoSuchAlgorithmException e) {
        }

        return params;
    }

    @Override
    protected String getPath() {
        return "api/tracking/livetv_sessions";
    }

    @Override
    public Promise<ApiHttpResponse, Exception, Void> get() {
        // Only post() and put() inherited from AbstractApiCall reach the connector.
        throw new RuntimeException("This has to be called with POST");
    }
}
