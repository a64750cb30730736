/*
 * Handles new-video pushes. With a related id, the notification opens the video details screen
 * built from the target id and related id, stacked above the start activity that the base handler
 * adds. Without one, the base default stack that opens the publisher screen applies.
 */
package de.quaneza.backend.push.handler;

import android.content.Intent;

import de.cyreno.android.libs.clientbackend.push.PushMessageFilter;
import de.quaneza.R;
import de.quaneza.VSApplication;

import java.util.ArrayList;
import java.util.List;

@PushMessageFilter(pattern = "^publisher\\.new_video+?$")
public class NewVideoHandler extends VSCommonPushHandler {

    @Override
    protected int getNotificationId() {
        return R.id.notification_new_video;
    }

    @Override
    protected List<? extends Intent> getRelatedContentIntentStack(VSApplication application, String targetId, String relatedId) {
        List<Intent> activityIntents = new ArrayList<>();

        activityIntents.add(application.getVideoDetailsIntent(application, targetId, relatedId));

        return activityIntents;
    }
}
