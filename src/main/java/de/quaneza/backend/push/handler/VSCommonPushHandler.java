/*
 * Turns a publisher push into a system notification through an asynchronous chain.
 * onBackgroundMessage stores the message state and looks up the publisher in the cache.
 * loadPublisherImage fetches the publisher's image. displayNotification builds the intent stack,
 * posts the notification and resolves the promise returned at the start. Foreground messages take
 * the same path. Subclasses supply the notification id and the stack used when a related id is
 * present, and may replace the default stack, the fallback icon and the sound.
 */
package de.quaneza.backend.push.handler;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import de.cyreno.android.libs.clientbackend.push.PushMessageHandler;
import de.cyreno.android.libs.clientbackend.shiny.cache.CacheController;
import de.cyreno.android.libs.clientbackend.shiny.helper.CFBundleHelper;
import de.cyreno.android.libs.clientbackend.shiny.helper.deferreds.FailDelegation;
import de.cyreno.android.libs.clientbackend.shiny.helper.deferreds.SimpleDeferred;
import de.cyreno.android.libs.clientbackend.shiny.models.models.CFPublisherModel;
import de.cyreno.android.libs.common_ui.ui.CFActivity;
import de.quaneza.R;
import de.quaneza.VSApplication;

import java.util.ArrayList;
import java.util.List;

import org.jdeferred.DoneCallback;
import org.jdeferred.Promise;

abstract class VSCommonPushHandler implements PushMessageHandler {

    /**
     * Promise handed back to the push framework. It resolves only after the notification is
     * posted, and it rejects if the publisher lookup fails.
     */
    private SimpleDeferred handlerDfd;
    private VSApplication application;
    /**
     * These fields carry the current message through the asynchronous callbacks, which read them
     * instead of parameters. For that reason they are set before the cache lookup starts.
     */
    private String targetId;
    private String relatedId;
    private String message;

    @Override
    public Promise<Void, Exception, ?> onBackgroundMessage(Context context, String targetId, String relatedId, String message, String eventType) {
        try {
            // A wrong application class is reported as a rejected promise rather than thrown. The
            // check runs before any field is overwritten.
            this.checkContextCompatibility(context);
        } catch (RuntimeException ex) {
            return new SimpleDeferred().reject(ex);
        }

        this.targetId = targetId;
        this.relatedId = relatedId;
        this.message = message;
        this.handlerDfd = new SimpleDeferred();
        // The cast cannot fail here because checkContextCompatibility has already verified the
        // type.
        this.application = (VSApplication) context.getApplicationContext();

        CacheController.getInstance().get(CFPublisherModel.class, targetId).done(new DoneCallback<CFPublisherModel>() {
            @Override
            public void onDone(CFPublisherModel result) {
                loadPublisherImage(result);
            }
        }).fail(new FailDelegation<>(handlerDfd));

        return handlerDfd.promise();
    }

    private void loadPublisherImage(final CFPublisherModel publisherModel) {
        ImageLoader.getInstance().loadImage(publisherModel.getData().getImage_url(), new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                // Failure and cancellation still post the notification, passing a null bitmap so
                // the fallback icon is used.
                displayNotification(publisherModel, null);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                final float dpi = application.getResources().getDisplayMetrics().density;
                // Scales the image to a 64dp square in pixels regardless of its aspect ratio. A
                // density of 2.0 gives 128 by 128.
                Bitmap bitmap = Bitmap.createScaledBitmap(loadedImage, (int) (64 * dpi), (int) (64 * dpi), true);
                displayNotification(publisherModel, bitmap);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                displayNotification(publisherModel, null);
            }
        });
    }

    private void displayNotification(CFPublisherModel publisherModel, Bitmap largeImage) {
        Intent startIntent = application.getStartActivityIntent(application);
        // NEW_TASK together with CLEAR_TASK replaces any existing task, so tapping the
        // notification starts from a fresh start activity at the bottom of the stack.
        startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // The start intent goes first. After it comes the default stack when the related id is
        // null or empty, and the subclass's related stack otherwise.
        List<Intent> activityIntents = new ArrayList<>();
        activityIntents.add(startIntent);
        // create the correct notification intent stack
        if (relatedId == null || relatedId.isEmpty()) {
            activityIntents.addAll(this.getDefaultContentIntentStack(application, targetId));
        } else {
            activityIntents.addAll(this.getRelatedContentIntentStack(application, targetId, relatedId));
        }

        // set Ad skip if necessary.
        if (activityIntents.size() > 1) {
            Intent startIntent1 = activityIntents.get(0);

            Bundle params = new Bundle();
            params.putBoolean("skip_ad", true);

            CFBundleHelper.addParamBundleToIntent(startIntent1, params);
        }

        // The target id's hash is the request code and FLAG_UPDATE_CURRENT is set, so pushes for
        // the same publisher share one PendingIntent. The newest message updates its extras.
        PendingIntent contentIntent = PendingIntent.getActivities(application, targetId.hashCode(), activityIntents.toArray(new Intent[activityIntents.size()]),
                PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(application);
        builder.setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
        builder.setSmallIcon(R.drawable.appicon_notification);
        builder.setColor(this.application.getResources().getColor(R.color.app_color));

        if (largeImage == null) {
            builder.setLargeIcon(BitmapFactory.decodeResource(this.application.getResources(), getFallbackNotificationIcon()));
        } else {
            builder.setLargeIcon(largeImage);
        }

        builder.setContentTitle(publisherModel.getData().getName());
        builder.setContentText(this.message);
        builder.setSound(getNotificationSound());
        builder.setContentIntent(contentIntent);
        builder.setAutoCancel(true);

        NotificationManager notificationManager = (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);
        // The id comes from the subclass, so a later push of the same kind replaces the shown
        // notification, even for another publisher.
        notificationManager.notify(this.getNotificationId(), builder.build());

        // Resolving last means the promise settles only after notify returns.
        handlerDfd.resolve();
    }


    /**
     * Used when the push has no related id. It opens the publisher screen for the target id.
     */
    protected List<? extends Intent> getDefaultContentIntentStack(VSApplication application, String targetId) {
        List<Intent> activityIntents = new ArrayList<>();

        activityIntents.add(application.getPublisherIntent(application, targetId));

        return activityIntents;
    }

    @Override
    public Promise<Void, Exception, ?> onForegroundMessage(Context context, String targetId, String relatedId, String message, String eventType) {
        // Foreground and background messages are handled the same way.
        return this.onBackgroundMessage(context, targetId, relatedId, message, eventType);
    }

    @Override
    public boolean requestForegroundMessage() {
        // Asks for foreground delivery whenever CFActivity reports a visible activity.
        return CFActivity.isVisible();
    }

    protected int getFallbackNotificationIcon() {
        return R.drawable.appicon;
    }

    protected abstract int getNotificationId();

    protected abstract List<? extends Intent> getRelatedContentIntentStack(VSApplication application, String targetId, String relatedId);

    protected Uri getNotificationSound() {
        return RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
    }

    /**
     * Subclasses call the VSApplication intent factories, so the application object must be a
     * VSApplication.
     */
    private void checkContextCompatibility(Context context) {
        if (!(context.getApplicationContext() instanceof VSApplication)) {
            throw new RuntimeException("Application class does not implement VSApplication interface");
        }
    }

}
