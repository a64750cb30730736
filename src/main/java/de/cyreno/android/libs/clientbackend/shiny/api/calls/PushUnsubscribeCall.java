/*
 * Removes the push registration token from a target at api/notifications/push/unsubscribe. The
 * parameters come unchanged from PushSubscriptionActionCall.
 */
package de.cyreno.android.libs.clientbackend.shiny.api.calls;

import de.cyreno.android.libs.clientbackend.push.PushSubscriptionTarget;

public class PushUnsubscribeCall extends PushSubscriptionActionCall {

    public PushUnsubscribeCall(PushSubscriptionTarget target, String registrationId) {
        super(target, registrationId);
    }

    @Override
    protected String getPath() {
        return "api/notifications/push/unsubscribe";
    }
}
