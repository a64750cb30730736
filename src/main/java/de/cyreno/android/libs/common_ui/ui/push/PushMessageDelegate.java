/*
 * Connects a screen to the application's push event bus: onResume registers it and onPause
 * unregisters it, and while registered, each posted push message handler is passed to the given
 * listener.
 */
package de.cyreno.android.libs.common_ui.ui.push;

import android.content.Context;

import de.cyreno.android.libs.clientbackend.push.PushMessageHandler;

public class PushMessageDelegate {

    private PushAwareApplication application;
    private PushMessageListener pushMessageListener;

    public PushMessageDelegate(final Context context, final PushMessageListener pushMessageListener) {
        this.pushMessageListener = pushMessageListener;

        // The application context, not the given context, must implement PushAwareApplication;
        // otherwise construction fails with a RuntimeException naming the given context's class.
        if (!(context.getApplicationContext() instanceof PushAwareApplication)) {
            throw new RuntimeException(context.getClass().getSimpleName() + " must implement PushAwareApplication!");
        } else {
            application = (PushAwareApplication) context.getApplicationContext();
        }
    }

    public void onResume() {
        application.getPushEventBus().register(this);
    }

    public void onPause() {
        application.getPushEventBus().unregister(this);
    }

    // called by the event bus on the main thread
    public void onEventMainThread(PushMessageHandler messageHandler) {
        pushMessageListener.onPushMessage(messageHandler);
    }
}
