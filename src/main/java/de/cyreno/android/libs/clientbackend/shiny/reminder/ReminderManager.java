/*
 * Schedules and cancels reminders through AlarmManager and records each scheduled reminder id as a
 * boolean flag in a preferences store, so the state can be read back without the alarm service.
 * setReminder and unsetReminder change both alarm and flag, and isReminderSet reads only the flag.
 * toggleReminder reads the flag, chains into one of the other two and resolves with the new state.
 * Failures at either step reject the returned promise.
 */
package de.cyreno.android.libs.clientbackend.shiny.reminder;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;

import de.cyreno.android.libs.clientbackend.shiny.helper.deferreds.FailDelegation;
import de.cyreno.android.libs.clientbackend.shiny.helper.deferreds.SimpleDeferred;
import de.cyreno.android.libs.clientbackend.shiny.helper.system.PreferencesManager;

import org.jdeferred.Deferred;
import org.jdeferred.DoneCallback;
import org.jdeferred.Promise;
import org.jdeferred.impl.DeferredObject;

public class ReminderManager {
	private final static String REMINDER_STORAGE_NAME = "reminders";

	private final PreferencesManager reminderStorage;

	public ReminderManager(Context context) {
		// The store gets the application context rather than the passed one, so it keeps no
		// reference to the caller's context.
		reminderStorage = new PreferencesManager(context.getApplicationContext(), REMINDER_STORAGE_NAME);
	}

	public Promise<Void, Exception, Void> setReminder(Reminder reminder, Context context) {
        final AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The reminder id doubles as the request code. With FLAG_UPDATE_CURRENT, setting the same
        // reminder again reuses the existing PendingIntent with new extras, and the new alarm
        // replaces the old one.
        final PendingIntent pendingIntent = PendingIntent.getBroadcast(context, reminder.getReminderId(), reminder.getTargetIntent(), PendingIntent.FLAG_UPDATE_CURRENT);

		am.set(AlarmManager.RTC_WAKEUP, reminder.getAlarmTime(), pendingIntent);

        // The alarm is registered first; the returned promise covers only the flag write.
        return this.reminderStorage.setPreferenceAsync(String.valueOf(reminder.getReminderId()), true);
    }

    public Promise<Void, Exception, Void> unsetReminder(final Reminder reminder, final Context context) {
        final SimpleDeferred reminder_dfd = new SimpleDeferred();
        final String reminderId = String.valueOf(reminder.getReminderId());

        this.reminderStorage.getPreferenceAsync(reminderId, false).done(new DoneCallback<Boolean>() {
            public void onDone(Boolean isSet) {
                // A reminder without a stored flag counts as not set: nothing is cancelled, yet
                // the promise still resolves.
                if (isSet && context != null) {
                    final AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                    // Same request code and same action match the PendingIntent registered in
                    // setReminder, which is what cancel needs to find the alarm.
                    am.cancel(PendingIntent.getBroadcast(context, reminder.getReminderId(), reminder.getTargetIntent(), 0));

                    ReminderManager.this.reminderStorage.removePreference(reminderId);
                }

                reminder_dfd.resolve();
            }
        }).fail(new FailDelegation<>(reminder_dfd));

        return reminder_dfd.promise();
    }

	public Promise<Boolean, Exception, Void> isReminderSet(Reminder reminder) {
		return this.reminderStorage.getPreferenceAsync(String.valueOf(reminder.getReminderId()), false);
	}

    public Promise<Boolean, Exception, Void> toggleReminder(final Reminder reminder, final Context context) {
        final Deferred<Boolean, Exception, Void> toggle_dfd = new DeferredObject<Boolean, Exception, Void>();

        this.isReminderSet(reminder).done(new DoneCallback<Boolean>() {
            public void onDone(final Boolean isSet) {
                Promise<Void, Exception, Void> reminder_action_dfd;

                if (isSet) {
                    reminder_action_dfd = ReminderManager.this.unsetReminder(reminder, context);
                } else {
                    reminder_action_dfd = ReminderManager.this.setReminder(reminder, context);
                }

                reminder_action_dfd.done(new DoneCallback() {
                    @Override
                    public void onDone(Object o) {
                        // Resolves with the flipped state, so true means the reminder was just
                        // set.
                        toggle_dfd.resolve(!isSet);
                    }
                }).fail(new FailDelegation<>(toggle_dfd));
            }
        }).fail(new FailDelegation<>(toggle_dfd));

        return toggle_dfd.promise();
    }
}
