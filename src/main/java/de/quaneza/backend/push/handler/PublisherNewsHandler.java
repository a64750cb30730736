/*
 * Handles news-item pushes with their own notification id, so a new one replaces an earlier news
 * notification but not notifications of other kinds. With a related id, tapping opens the
 * publisher screen set to its news view for that id. Otherwise the base default stack that opens
 * the publisher screen applies.
 */
package de.quaneza.backend.push.handler;

import android.content.Intent;

import de.cyreno.android.libs.clientbackend.push.PushMessageFilter;
import de.quaneza.R;
import de.quaneza.VSApplication;
import de.quaneza.ui.fragments.VSPublisherDetailFragment;

import java.util.ArrayList;
import java.util.List;

@PushMessageFilter(pattern = "^publisher\\.new_news_item+?$")
public class PublisherNewsHandler extends VSCommonPushHandler {

    @Override
    protected int getNotificationId() {
        return R.id.notification_new_news;
    }

    @Override
    protected List<? extends Intent> getRelatedContentIntentStack(VSApplication application, String targetId, String relatedId) {
        List<Intent> activityIntents = new ArrayList<>();

        activityIntents.add(application.getPublisherIntent(application,
                targetId,
                VSPublisherDetailFragment.VIEW_DELEGATION.NEWS,
                relatedId));

        return activityIntents;
    }

}
