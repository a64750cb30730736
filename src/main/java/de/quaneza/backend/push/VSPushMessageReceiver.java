/*
 * Points the shared push receiver at VSPushMessageService by class name, so incoming pushes are
 * routed to it.
 */
package de.quaneza.backend.push;

import de.cyreno.android.libs.clientbackend.push.AbstractPushMessageReceiver;

public class VSPushMessageReceiver extends AbstractPushMessageReceiver {

    @Override
    protected String getPushMessageServiceName() {
        return VSPushMessageService.class.getName();
    }

}
