/*
 * Turns a broadcast model into a schedulable reminder. The id comes from the runtime class name
 * and the broadcast id. The Intent carries the broadcast under "params", and the alarm time is
 * taken from the broadcast start.
 */
package de.cyreno.android.libs.clientbackend.shiny.reminder;

import android.content.Intent;
import android.os.Bundle;

import de.cyreno.android.libs.clientbackend.shiny.models.models.CFBroadcastModel;

public class BroadcastReminder implements Reminder {
    private static final String INTENT_NAME = "de.cyreno.android.intent.broadcast_reminder";

    protected CFBroadcastModel broadcast;

    public BroadcastReminder(CFBroadcastModel broadcast) {
        this.broadcast = broadcast;
    }

    @Override
    public int getReminderId() {
        // Including the class name gives a subclass a different id string for the same broadcast,
        // so both reminder kinds can exist side by side.
        return (getClass().getName() + ":" + this.broadcast.getData().getId()).hashCode();
    }

    @Override
    public Intent getTargetIntent() {
        final Intent targetIntent = new Intent(INTENT_NAME);
        final Bundle params = new Bundle();

        params.putParcelable("broadcast", this.broadcast.getData());

        targetIntent.putExtra("params", params);

        return targetIntent;
    }

    @Override
    public long getAlarmTime() {
        final long startTime = this.broadcast.getData().getStarttime().getTime();
        final long advancedStartTime = startTime - 300000; // 5 minutes in advance
        // Example: with a start at 20:00 and now at 19:50, the alarm is 19:55. At 19:57 that time
        // has passed, so the start time itself is used.
        return ((advancedStartTime > System.currentTimeMillis()) ? advancedStartTime : startTime);
    }
}
