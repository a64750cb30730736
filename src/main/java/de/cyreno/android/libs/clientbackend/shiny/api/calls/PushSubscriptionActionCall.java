/*
 * Shared parameters for push subscribe and unsubscribe requests: the target's id and type and the
 * registration token. Subclasses add only the path.
 */
package de.cyreno.android.libs.clientbackend.shiny.api.calls;

import de.cyreno.android.libs.clientbackend.push.PushSubscriptionTarget;

import java.util.HashMap;
import java.util.Map;

public abstract class PushSubscriptionActionCall extends AbstractApiCall {

    private final PushSubscriptionTarget target;
    private final String registrationId;

    public PushSubscriptionActionCall(PushSubscriptionTarget target, String registrationId) {

        this.target = target;
        this.registrationId = registrationId;
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = new HashMap<String, String>();
        // target is queried when params are built, so its id and type reflect its state at send
        // time, and it must be non-null.
        params.put("target_id", target.getPushTargetId());
        params.put("target_type", target.getPushTargetType());
        params.put("token", registrationId);
        return params;
    }
}
