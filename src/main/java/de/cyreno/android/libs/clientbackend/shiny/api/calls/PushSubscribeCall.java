/*
 * Subscribes the push registration token to a target at api/notifications/push/subscribe. The
 * parameters come unchanged from PushSubscriptionActionCall.
 */
package de.cyreno.android.libs.clientbackend.shiny.api.calls;

import de.cyreno.android.libs.clientbackend.push.PushSubscriptionTarget;

public class PushSubscribeCall extends PushSubscriptionActionCall {

    public PushSubscribeCall(PushSubscriptionTarget target, String registrationId) {
        super(target, registrationId);
    }

    @Override
    protected String getPath() {
        return "api/notifications/push/subscribe";
    }
}
