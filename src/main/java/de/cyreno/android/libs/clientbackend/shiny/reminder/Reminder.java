/*
 * Contract for anything ReminderManager can schedule as an alarm.
 */
package de.cyreno.android.libs.clientbackend.shiny.reminder;

import android.content.Intent;

public interface Reminder {
    public Intent getTargetIntent();

    public long getAlarmTime();

    public int getReminderId();
}
