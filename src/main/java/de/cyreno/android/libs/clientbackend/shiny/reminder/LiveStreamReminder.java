/*
 * Same reminder as BroadcastReminder but fires a different broadcast action, with the same bundle
 * layout. Id and alarm time are inherited, and the inherited id differs from a BroadcastReminder's
 * for the same broadcast.
 */
package de.cyreno.android.libs.clientbackend.shiny.reminder;

import android.content.Intent;
import android.os.Bundle;

import de.cyreno.android.libs.clientbackend.shiny.models.models.CFBroadcastModel;

public class LiveStreamReminder extends BroadcastReminder {
    private static final String INTENT_NAME = "de.cyreno.android.intent.livetv_reminder";

    public LiveStreamReminder(CFBroadcastModel broadcast) {
        super(broadcast);
    }

    @Override
    public Intent getTargetIntent() {
        final Intent targetIntent = new Intent(INTENT_NAME);
        final Bundle params = new Bundle();

        params.putParcelable("broadcast", this.broadcast.getData());

        targetIntent.putExtra("params", params);

        return targetIntent;
    }
}
