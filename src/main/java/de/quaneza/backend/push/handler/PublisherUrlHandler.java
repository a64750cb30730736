/*
 * Handles URL pushes. With a related id, tapping the notification rebuilds a back stack of the
 * start activity, the publisher screen and a web view given the related id, so going back from the
 * web view returns to the publisher. Without one, the base default publisher stack applies.
 */
package de.quaneza.backend.push.handler;

import android.content.Intent;

import de.cyreno.android.libs.clientbackend.push.PushMessageFilter;
import de.quaneza.R;
import de.quaneza.VSApplication;

import java.util.ArrayList;
import java.util.List;

@PushMessageFilter(pattern = "^publisher\\.url+?$")
public class PublisherUrlHandler extends VSCommonPushHandler {

    @Override
    protected int getNotificationId() {
        return R.id.notification_new_url;
    }

    @Override
    protected List<? extends Intent> getRelatedContentIntentStack(VSApplication application, String targetId, String relatedId) {
        List<Intent> activityIntents = new ArrayList<>();

        activityIntents.add(application.getPublisherIntent(application, targetId));
        activityIntents.add(application.getWebViewIntent(application, relatedId));

        return activityIntents;
    }

}
