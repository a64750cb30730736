/*
 * Handles Twitch pushes for a publisher. With no related id, the overridden default stack opens
 * the publisher screen with its Twitch view and an empty related id. With a related id, the
 * related stack is empty, so the notification carries only the start activity. Because that stack
 * holds one intent, no skip-ad flag is set.
 */
package de.quaneza.backend.push.handler;

import android.content.Intent;

import de.cyreno.android.libs.clientbackend.push.PushMessageFilter;
import de.quaneza.R;
import de.quaneza.VSApplication;
import de.quaneza.ui.fragments.VSPublisherDetailFragment;

import java.util.ArrayList;
import java.util.List;

@PushMessageFilter(pattern = "^publisher\\.twitch$")
public class PublisherTwitchHandler extends VSCommonPushHandler {

    @Override
    protected int getNotificationId() {
        return R.id.notification_twitch;
    }

    @Override
    protected List<? extends Intent> getRelatedContentIntentStack(VSApplication application, String targetId, String relatedId) {
        return new ArrayList<>();
    }

    @Override
    protected List<? extends Intent> getDefaultContentIntentStack(VSApplication application, String targetId) {
        List<Intent> activityIntents = new ArrayList<>();

        activityIntents.add(application.getPublisherIntent(application,
                targetId,
                VSPublisherDetailFragment.VIEW_DELEGATION.TWITCH,
                ""));

        return activityIntents;
    }

}
