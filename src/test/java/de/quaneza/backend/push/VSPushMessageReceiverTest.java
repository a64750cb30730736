/*
 * Drives the app's push path end to end under Robolectric. Each test hands a push broadcast to
 * deliver, which runs the receiver and then the intent service it started, and returns the first
 * posted notification or null. open then fires that notification's content intent, checks the
 * chain of started activities against an expected bottom-to-top stack, and builds the top activity
 * so the test can inspect it. Every delivery also asserts that the wake lock was released, so
 * deliver must come before open.
 */
package de.quaneza.backend.push;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.ArrayList;
import java.util.List;

import de.cyreno.android.libs.clientbackend.shiny.models.models.CFNewsModel;
import de.quaneza.HostedTest;
import de.quaneza.R;
import de.quaneza.ui.activities.VSPublisherActivity;
import de.quaneza.ui.activities.VSStartActivity;
import de.quaneza.ui.activities.VSWebViewActivity;
import de.quaneza.ui.activities.video.VSVideoDetailActivity;
import de.quaneza.ui.fragments.VSPublisherDetailFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A push arrives as the push service delivers it, its notification opens the screens.
 */
public class VSPushMessageReceiverTest extends HostedTest {

    /** Broadcasts the push to the app's receiver, runs the service it starts; the notification, if any. */
    private static Notification deliver(String eventType, String targetId, String relatedId, String messageType) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The category is the app's package name, so the receive broadcast is addressed to this
        // app only; the extras are the payload keys of a push.
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
                .putExtra("event_type", eventType).putExtra("target_id", targetId).putExtra("message", "Something new");
        // Optional keys are left out when null, so tests can send pushes that lack them.
        if (relatedId != null) push.putExtra("related_id", relatedId);
        if (messageType != null) push.putExtra("message_type", messageType);
        // Sent as an ordered broadcast, the way the platform delivers push messages.
        app.sendOrderedBroadcast(push, null);
        // Idling the main looper runs the receiver before the test looks for the service it
        // started.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(VSPushMessageService.class.getName(), started.getComponent().getClassName());
        // Robolectric does not run a started service by itself, so the service is built with the
        // same intent and its handleIntent is called directly.
        Robolectric.buildIntentService(VSPushMessageService.class, started).create().handleIntent();

        final ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        // Waits until either a notification is posted or the wake lock is dropped; the second case
        // ends the wait for pushes that post nothing.
        settleUntil(8000, () -> notifications.size() > 0 || !ShadowPowerManager.getLatestWakeLock().isHeld());
        // A short extra settle lets a notification posted around the lock's release arrive before
        // the checks.
        settle(300);
        assertFalse("wake lock released", ShadowPowerManager.getLatestWakeLock().isHeld());
        List<Notification> all = notifications.getAllNotifications();
        // Within one test the earlier deliveries post nothing, so the first notification is the
        // one this push posted.
        return all.isEmpty() ? null : all.get(0);
    }

    /** Taps the notification: the screens it stacks, the top one started. */
    private static Activity open(Notification notification, Class<?>... stack) throws Exception {
        // "Something new" is the message extra that deliver sets.
        assertEquals("Something new", shadowOf(notification).getContentText());
        notification.contentIntent.send();
        Application app = RuntimeEnvironment.getApplication();
        List<Intent> intents = new ArrayList<Intent>();
        for (Intent i = shadowOf(app).getNextStartedActivity(); i != null; i = shadowOf(app).getNextStartedActivity()) {
            // Implicit intents are resolved to a component so their class names can be compared
            // with the stack.
            if (i.getComponent() == null) i.setComponent(i.resolveActivity(app.getPackageManager()));
            intents.add(0, i); // the latest first
        }
        // The reversed list runs from the bottom screen to the top one, in the same order as
        // stack; count and order must both match.
        assertEquals(stack.length, intents.size());
        for (int i = 0; i < stack.length; i++) assertEquals(stack[i].getName(), intents.get(i).getComponent().getClassName());
        Intent top = intents.get(intents.size() - 1);
        // Only the top screen is built, with its own intent: for the url push that is
        // VSWebViewActivity, with VSStartActivity and VSPublisherActivity below it.
        return Robolectric.buildActivity(stack[stack.length - 1].asSubclass(Activity.class), top).setup().visible().get();
    }

    private static boolean shows(final Activity activity, final String text) throws Exception {
        return settleUntil(20000, () -> texts(activity.getWindow().getDecorView()).contains(text));
    }

    @Test
    public void newVideoPushOpensTheVideo() throws Exception {
        // Publisher 101 with related item 5103, the video the notification should open.
        Notification n = deliver("publisher.new_video", "101", "5103", null);
        assertEquals("Harbor Lights Music", shadowOf(n).getContentTitle());
        Activity video = open(n, VSStartActivity.class, VSVideoDetailActivity.class);
        assertTrue(shows(video, "Harbor Lights Music – Episode 3"));
    }

    @Test
    public void newsPushOpensThePublishersNewsAtThatItem() throws Exception {
        final Activity publisher = open(deliver("publisher.new_news_item", "101", "60003", null),
                VSStartActivity.class, VSPublisherActivity.class);
        assertTrue(shows(publisher, "Post 3 on the Harbor Lights Music page."));
        ViewPager pager = (ViewPager) publisher.findViewById(R.id.main_tab_pager);
        assertEquals(VSPublisherDetailFragment.TAB_NEWS, pager.getCurrentItem());
        Object first = null;
        // The loop keeps the list of the last pager child that has one, and reads the item at the
        // top of its visible rows.
        for (int i = 0; i < pager.getChildCount(); i++) {
            ListView list = (ListView) pager.getChildAt(i).findViewById(R.id.lv_list);
            if (list != null) first = list.getItemAtPosition(list.getFirstVisiblePosition());
        }
        assertEquals(60003, ((CFNewsModel) first).getData().getId());
    }

    @Test
    public void urlPushOpensThePageInTheWebViewAboveThePublisher() throws Exception {
        // Built from the app's api_host resource so the URL the web view loads can be compared
        // exactly.
        String url = RuntimeEnvironment.getApplication().getString(R.string.api_host) + "pages/news-60001";
        Activity page = open(deliver("publisher.url", "101", url, null),
                VSStartActivity.class, VSPublisherActivity.class, VSWebViewActivity.class);
        settle(500);
        WebView web = find(page.getWindow().getDecorView(), WebView.class);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void twitchPushOpensThePublishersStream() throws Exception {
        PackageInfo twitchApp = new PackageInfo();
        twitchApp.packageName = "tv.twitch.android.viewer";
        // The package is registered before the push; the test then expects the publisher screen to
        // start an intent with the stream's twitch URI.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(twitchApp);
        final Activity publisher = open(deliver("publisher.twitch", "107", null, null),
                VSStartActivity.class, VSPublisherActivity.class);
        final Intent[] stream = new Intent[1];
        // The one-element array lets the lambda store the intent it polls.
        assertTrue(settleUntil(20000, () -> (stream[0] = shadowOf(publisher).getNextStartedActivity()) != null));
        assertEquals("twitch://stream/speedruncorner", stream[0].getDataString());
        settle(1000);
        // A second poll after settling shows that the stream intent is not started again.
        assertNull("the stream opens once", shadowOf(publisher).getNextStartedActivity());
    }

    @Test
    public void publisherPushWithoutRelatedItemOpensThePublisher() throws Exception {
        Activity publisher = open(deliver("publisher.new_news_item", "103", null, null),
                VSStartActivity.class, VSPublisherActivity.class);
        assertTrue(shows(publisher, "Laugh Track Lab – Sunset 1"));
    }

    /** Pushes that no handler takes, or whose publisher is unknown, post nothing; all release the wake lock. */
    @Test
    public void pushesWithoutAHandlerOrPublisherPostNothing() throws Exception {
        // In turn: a deleted_messages push, a comment push with an empty related id, an unknown
        // publisher 999, and a twitch push with a related id and without the app installed, which
        // still posts a notification but opens only the start screen.
        assertNull(deliver("publisher.new_video", "101", "5103", "deleted_messages"));
        assertNull(deliver("publisher.comment", "101", "", null));
        assertNull(deliver("publisher.new_video", "999", "5103", null));
        open(deliver("publisher.twitch", "107", "stream", null), VSStartActivity.class);
    }

}
