/*
 * Handles a reminder broadcast for a TV show. It reads the broadcast from the intent, clears the
 * stored reminder through ReminderManager, then loads the show image and posts a notification.
 * onReceive must run first, because it sets the ctx and broadcastModel fields that
 * buildNotification reads later from the asynchronous callbacks. Subclasses supply the tap intent
 * and may override the small icon.
 */
package de.cyreno.android.libs.common_ui.ui.ui;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.support.v4.app.NotificationCompat;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import de.cyreno.android.libs.clientbackend.core.data.CFBroadcast;
import de.cyreno.android.libs.clientbackend.shiny.helper.deferreds.UIDoneCallback;
import de.cyreno.android.libs.clientbackend.shiny.models.models.CFBroadcastModel;
import de.cyreno.android.libs.clientbackend.shiny.reminder.BroadcastReminder;
import de.cyreno.android.libs.clientbackend.shiny.reminder.ReminderManager;
import de.cyreno.android.libs.common_ui.R;

import java.text.SimpleDateFormat;

public abstract class ShowReminderReceiver extends BroadcastReceiver {

    protected Context ctx;

    private CFBroadcastModel broadcastModel;

    public ShowReminderReceiver() {
        super();
    }

    /**
     * showImage may be null, in which case the notification has no large icon.
     */
    private void buildNotification(Bitmap showImage) {
        NotificationCompat.Builder notifBuilder = new NotificationCompat.Builder(ctx);
        notifBuilder.setContentTitle(broadcastModel.getData().getTitle());

        // Formats the start time as 24-hour HH:mm in the default time zone, so an 8:15 pm start
        // reads 20:15.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        String startTime = sdf.format(broadcastModel.getData().getStarttime());
        // The reminder text resource receives the start time as its first argument and the title
        // as its second.
        String message = String.format(ctx.getResources().getString(R.string.show_reminder_text), startTime, broadcastModel.getData().getTitle());
        notifBuilder.setContentText(message);

        notifBuilder.setSmallIcon(getSmallIcon());

        notifBuilder.setLargeIcon(showImage);
        notifBuilder.setAutoCancel(true);

        notifBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

        // The broadcast id's hash is both the request code here and the notification id below. A
        // second reminder for the same broadcast therefore replaces the earlier notification, and
        // FLAG_UPDATE_CURRENT refreshes the extras of the existing PendingIntent.
        notifBuilder.setContentIntent(PendingIntent.getActivity(ctx, broadcastModel.getId().hashCode(), getNotificationIntent(broadcastModel),
                PendingIntent.FLAG_UPDATE_CURRENT));
        NotificationManager notifService = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);

        notifService.notify(broadcastModel.getId().hashCode(), notifBuilder.build());
    }

    /**
     * Builds the intent that opens when the user taps the notification for the given broadcast.
     */
    public abstract Intent getNotificationIntent(CFBroadcastModel bModel);

    @Override
    public void onReceive(Context ctx, Intent intent) {
        this.ctx = ctx;

        // Expects a Bundle under "params" holding a CFBroadcast parcelable under "broadcast"; if
        // either is missing, this line throws.
        broadcastModel = new CFBroadcastModel((CFBroadcast) intent.getExtras().getBundle("params").getParcelable("broadcast"));
        // The notification is posted only after unsetting the reminder completes, so the reminder
        // is cleared before the user sees it.
        new ReminderManager(ctx).unsetReminder(new BroadcastReminder(broadcastModel), ctx).done(new UIDoneCallback<Void>() {
            @Override
            public void done(Void result) {
                // A failed or cancelled image load posts the notification without the image.
                ImageLoader.getInstance().loadImage(broadcastModel.getData().getBestAvailableShowImage(true, true),
                        new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        buildNotification(loadedImage);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        buildNotification(null);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        buildNotification(null);
                    }
                });
            }
        });

    }

    /**
     * Default small notification icon; subclasses override it to use their own.
     */
    public int getSmallIcon(){
        return R.drawable.applogo;
    }
}
