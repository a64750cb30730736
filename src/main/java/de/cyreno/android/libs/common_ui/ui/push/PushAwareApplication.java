/*
 * Lets an application supply the event bus that carries push messages.
 */
package de.cyreno.android.libs.common_ui.ui.push;

import de.greenrobot.event.EventBus;

public interface PushAwareApplication {
    EventBus getPushEventBus();
}
