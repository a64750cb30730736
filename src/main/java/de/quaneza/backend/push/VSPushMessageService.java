/*
 * Registers the app's four push handlers in the inherited handler class list when this class
 * loads. Each handler declares, through its PushMessageFilter pattern, which event types it
 * accepts.
 */
package de.quaneza.backend.push;

import de.cyreno.android.libs.clientbackend.push.PushMessageService;
import de.quaneza.backend.push.handler.NewVideoHandler;
import de.quaneza.backend.push.handler.PublisherNewsHandler;
import de.quaneza.backend.push.handler.PublisherTwitchHandler;
import de.quaneza.backend.push.handler.PublisherUrlHandler;

public class VSPushMessageService extends PushMessageService {

    static {
        MESSAGE_HANDLER_CLASSES.add(NewVideoHandler.class);
        MESSAGE_HANDLER_CLASSES.add(PublisherUrlHandler.class);
        MESSAGE_HANDLER_CLASSES.add(PublisherNewsHandler.class);
        MESSAGE_HANDLER_CLASSES.add(PublisherTwitchHandler.class);
    }
}
