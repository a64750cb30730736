/*
 * A broadcast reminder is tested through Robolectric's alarm and notification shadows. Each test
 * opens the show screen through the library's TV-show intent for channel 1's broadcast tomorrow at
 * 20:15, taps the reminder button and inspects the alarm it scheduled. One test fires the alarm's
 * pending intent and follows the notification back to the screen. Another fires the saved intent
 * itself after pointing the show images at a missing path. A third taps twice to cancel.
 */
package de.quaneza.ui.activities;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import de.cyreno.android.libs.clientbackend.core.data.CFBroadcast;
import de.cyreno.android.libs.common_ui.ui.LiveTvReminderReceiver;
import de.quaneza.HostedTest;
import de.quaneza.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A broadcast reminder set and cancelled on the TV-show screen, and the notification of its alarm.
 */
public class VSTvShowActivityReminderTest extends HostedTest {

    /**
     * Adding the day before setting the clock fields keeps the result a calendar day ahead.
     * Zeroing seconds and milliseconds makes the expected alarm time exact: 20:15:00.000 minus
     * five minutes is a trigger at 20:10:00.000.
     */
    private static Calendar tomorrowAt2015() {
        Calendar start = Calendar.getInstance();
        start.add(Calendar.DAY_OF_MONTH, 1);
        start.set(Calendar.HOUR_OF_DAY, 20);
        start.set(Calendar.MINUTE, 15);
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);
        return start;
    }

    /** Opens the show screen by the library's intent for channel 1's broadcast tomorrow at 20:15. */
    private static VSTvShowActivity openBroadcast(Calendar start) throws Exception {
        // The broadcast id is the channel, a dash and the start as yyyyMMddHHmm, so the same
        // Calendar always gives the same id.
        return open(screen(intents().getTV_SHOW_ACTIVITY(),
                params("broadcast_id", "1-" + new SimpleDateFormat("yyyyMMddHHmm").format(start.getTime()))));
    }

    private static VSTvShowActivity open(Intent intent) throws Exception {
        // Resolving the component through the package manager checks that the library's intent
        // reaches the app's show activity, as Android would resolve it, instead of naming the
        // class.
        intent.setComponent(intent.resolveActivity(RuntimeEnvironment.getApplication().getPackageManager()));
        assertEquals(VSTvShowActivity.class.getName(), intent.getComponent().getClassName());
        final VSTvShowActivity screen = Robolectric.buildActivity(VSTvShowActivity.class, intent).setup().visible().get();
        // "Remind me" appearing means the broadcast has loaded and the reminder button is usable.
        assertTrue(settleUntil(20000, () -> texts(screen.getWindow().getDecorView()).contains("Remind me")));
        return screen;
    }

    private static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
    }

    /** Set: an alarm five minutes before the start; it posts a notification that opens the broadcast again. */
    @Test
    public void reminderAlarmPostsANotificationThatOpensTheBroadcast() throws Exception {
        Calendar start = tomorrowAt2015();
        VSTvShowActivity screen = openBroadcast(start);
        View remind = screen.findViewById(R.id.tv_show_notification_button);
        // The click schedules the alarm; settle(300) lets that work finish before the label and
        // the alarm are checked.
        remind.performClick();
        settle(300);
        assertTrue(texts(remind).contains("Reminder set"));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        // 5 * 60 * 1000 = 300000 ms, so the alarm must trigger exactly five minutes before the
        // start.
        assertEquals(start.getTimeInMillis() - 5 * 60 * 1000, alarm.triggerAtTime);

        // Sending the alarm's pending intent delivers what the alarm manager would deliver at
        // trigger time.
        alarm.operation.send();
        final ShadowNotificationManager notifications = shadowOf((NotificationManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
        assertTrue(settleUntil(10000, () -> notifications.size() > 0));
        Notification notification = notifications.getAllNotifications().get(0);
        assertEquals("Night Quiz", shadowOf(notification).getContentTitle());
        assertEquals("At 20:15: Night Quiz", shadowOf(notification).getContentText());

        // the fired reminder is used up: the screen its notification opens offers a new one
        VSTvShowActivity again = open(shadowOf(notification.contentIntent).getSavedIntent());
        assertTrue(texts(again.getWindow().getDecorView()).contains("Night Quiz"));
    }

    /** A show image that can't be had: the show reminder and the live TV reminder still notify, without it. */
    @Test
    public void reminderWhoseImageFailsStillNotifies() throws Exception {
        View remind = openBroadcast(tomorrowAt2015()).findViewById(R.id.tv_show_notification_button);
        remind.performClick();
        settle(300);
        // The saved intent inside the alarm's pending intent carries a "params" bundle that holds
        // the broadcast as a parcelable.
        Intent fired = shadowOf(alarms().peekNextScheduledAlarm().operation).getSavedIntent();
        Bundle params = fired.getBundleExtra("params");
        CFBroadcast broadcast = params.getParcelable("broadcast");
        // Replacing "images/" with "missing/" in both image URLs makes only the image loads fail;
        // the rest of the broadcast stays as scheduled.
        broadcast.setShow_image(broadcast.getShow_image().replace("images/", "missing/"));
        broadcast.setShow_image_hd(broadcast.getShow_image_hd().replace("images/", "missing/"));
        // Putting the edited broadcast back under the same key makes the fired intent carry it.
        params.putParcelable("broadcast", broadcast);

        final ShadowNotificationManager notifications = shadowOf((NotificationManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
        // Broadcasting the saved intent directly fires the reminder without going through the
        // alarm.
        app().sendBroadcast(fired);
        assertTrue(settleUntil(10000, () -> notifications.size() > 0));
        assertEquals("At 20:15: Night Quiz", shadowOf(notifications.getAllNotifications().get(0)).getContentText());

        // The same params go to the live TV reminder receiver; its notification is expected to
        // replace the first one's text.
        app().sendBroadcast(new Intent(app(), LiveTvReminderReceiver.class).putExtra("params", params));
        assertTrue(settleUntil(10000, () -> shadowOf(notifications.getAllNotifications().get(0)).getContentText()
                .toString().startsWith("Night Quiz starts now")));
    }

    /** Cancel: the alarm goes, and the screen opened again offers to set one. */
    @Test
    public void cancelledReminderHasNoAlarm() throws Exception {
        Calendar start = tomorrowAt2015();
        View remind = openBroadcast(start).findViewById(R.id.tv_show_notification_button);
        remind.performClick();
        settle(300);
        // The first click schedules exactly one alarm.
        assertEquals(1, alarms().getScheduledAlarms().size());
        // A second click on the same button cancels the reminder.
        remind.performClick();
        settle(300);
        assertTrue(texts(remind).contains("Remind me"));
        assertTrue(alarms().getScheduledAlarms().isEmpty());
        // open waits for "Remind me", so reopening the same broadcast checks that the screen
        // offers a new reminder after the cancel.
        openBroadcast(start);
    }
}
