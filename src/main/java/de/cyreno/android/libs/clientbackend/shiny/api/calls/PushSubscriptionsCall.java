package de.cyreno.android.libs.clientbackend.shiny.api.calls;

import java.util.HashMap;
import java.util.Map;

/**
 * Lists the push subscriptions of this device. The registration id is sent under the key "token"; the response holds them under "subscriptions".
 */
public class PushSubscriptionsCall extends AbstractApiCall {

    private final String registrationId;

    public PushSubscriptionsCall(String registrationId) {
        super();
        this.registrationId = registrationId;
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", registrationId);
        return params;
    }

    @Override
    protected String getPath() {
        return "api/notifications/push/subscriptions";
    }
}
