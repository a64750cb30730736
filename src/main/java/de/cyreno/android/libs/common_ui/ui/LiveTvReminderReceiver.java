package de.cyreno.android.libs.common_ui.ui;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import de.cyreno.android.libs.clientbackend.core.data.CFBroadcast;
import de.cyreno.android.libs.clientbackend.shiny.models.models.CFBroadcastModel;
import de.cyreno.android.libs.clientbackend.shiny.reminder.LiveStreamReminder;
import de.cyreno.android.libs.clientbackend.shiny.reminder.ReminderManager;
import de.cyreno.android.libs.common_ui.R;
import de.cyreno.android.libs.common_ui.livetv.activities.LiveStreamPlayerActivity;

/** A receiver which fires the notification for the live tv reminder feature. */
public class LiveTvReminderReceiver extends BroadcastReceiver implements Runnable {
    /**
     * The receiver keeps state in fields because run() is posted later and reads them.
     */
    private Context context;
    private CFBroadcastModel broadcastModel;
    private Bitmap broadcastImage;
    private LiveStreamReminder reminder;

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        // The notification is built on the main thread whichever thread the image loader calls
        // back on.
        final Handler handler = new Handler(Looper.getMainLooper());

        final ImageLoader bitmapLoader = ImageLoader.getInstance();
        ReminderManager reminderManager = new ReminderManager(context);

        final Bundle extras = intent.getExtras();
        // The Intent must carry a "params" bundle with a CFBroadcast under "broadcast".
        final Bundle params = extras.getBundle("params");
        broadcastModel = new CFBroadcastModel((CFBroadcast) params.getParcelable("broadcast"));
        final String imageUrl = broadcastModel.getData().getBestAvailableShowImage(true, false);

        // the reminder has fired, so it is removed
        reminder = new LiveStreamReminder(broadcastModel);
        // The reminder is removed before the notification is shown.
        reminderManager.unsetReminder(reminder, context);

        if (imageUrl == null) {
            // no image, use default image
            broadcastImage = BitmapFactory.decodeResource(context.getResources(), R.drawable.empty) ;
            handler.post(this);
        } else {
            bitmapLoader.loadImage(imageUrl, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    broadcastImage = loadedImage;
                    handler.post(LiveTvReminderReceiver.this);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    // the image could not be had, use default image
                    onLoadingComplete(imageUri, view, BitmapFactory.decodeResource(context.getResources(), R.drawable.empty));
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    onLoadingFailed(imageUri, view, null);
                }
            });
        }
    }

    /**
     * Actually sets the notification (the runnable is posted to the UI thread, where this method is run).
     */
    @Override
    public void run() {
        NotificationCompat.Builder notifBuilder = new NotificationCompat.Builder(context);
        notifBuilder.setContentTitle(broadcastModel.getData().getTitle());
        notifBuilder.setContentText(String.format(context.getString(R.string.livetv_notification_text), broadcastModel.getData().getTitle(), context.getString(R.string.app_name)));
        notifBuilder.setSmallIcon(R.drawable.applogo);
        notifBuilder.setLargeIcon(broadcastImage);
        notifBuilder.setAutoCancel(true);
        notifBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        // the intent that start if the notification is clicked
        notifBuilder.setContentIntent(PendingIntent.getActivity(
                context, reminder.getReminderId(), getNotificationIntent(), PendingIntent.FLAG_UPDATE_CURRENT));
        NotificationManager notifService = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The id comes from the broadcast id, so a second reminder for the same broadcast replaces
        // the earlier notification.
        notifService.notify(broadcastModel.getId().hashCode(), notifBuilder.build());
    }

    /**
     * Returns the intent which is run when the notification is selected.
     * The "is_app_entry_point" extra marks the started activity as the entry point into the app.
     * @return a LiveStreamPlayerActivity start intent for the channel of the broadcast in the model.
     */
    protected Intent getNotificationIntent() {
        Intent notifIntent = LiveStreamPlayerActivity.getStartIntent(context, broadcastModel.getData().getChannel_id());
        notifIntent.putExtra("is_app_entry_point", true);
        return notifIntent;
    }
}
