/*
 * Receives each push message handler delivered by a PushMessageDelegate.
 */
package de.cyreno.android.libs.common_ui.ui.push;

import de.cyreno.android.libs.clientbackend.push.PushMessageHandler;

public interface PushMessageListener {
    void onPushMessage(PushMessageHandler pushMessageHandler);
}
