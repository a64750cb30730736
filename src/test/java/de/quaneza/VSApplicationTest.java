/*
 * Checks what VSApplication.initializeApp and the running app do behind the screens: start tasks
 * that run once per version code, a start that is counted once, tracking events queued and sent,
 * the install registered, and push registration and subscriptions kept across starts. Each
 * simulated start resets AppTaskManager's static didStartup flag by reflection, so initializeApp
 * does its start bookkeeping again as a new process would. Test data is planted through
 * CacheController and the DBChannelModel table, and results are polled with settleUntil.
 */
package de.quaneza;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import com.activeandroid.query.Select;
import de.cyreno.android.libs.clientbackend.app_tasks.AppTaskManager;
import de.cyreno.android.libs.clientbackend.push.PushManager;
import de.cyreno.android.libs.clientbackend.shiny.cache.CacheController;
import de.cyreno.android.libs.clientbackend.shiny.data.CFInstall;
import de.cyreno.android.libs.clientbackend.shiny.data.CFPublisher;
import de.cyreno.android.libs.clientbackend.shiny.database.models.DBChannelModel;
import de.cyreno.android.libs.clientbackend.shiny.models.models.CFPublisherModel;
import de.cyreno.android.libs.clientbackend.tracking.InvitationManager;
import de.quaneza.ui.activities.VSStartActivity;
import org.jdeferred.Promise;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the application does behind the screens from its start — start tasks, tracking and push.
 */
public class VSApplicationTest extends HostedTest {

    /** The first start after an update clears the caches and the guide; later starts of that version keep them. */
    @Test
    public void startTasksRunOncePerVersion() throws Exception {
        VSApplication app = (VSApplication) RuntimeEnvironment.getApplication();
        // The shadow package manager's mutable package info lets the test change the version code
        // the app reads at start.
        PackageInfo installed = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        installed.versionCode = 1;
        // The first start at version 1 sets the version that the next start compares against.
        start(app);

        // Raising the version makes the next start the first of a new version, which must clear
        // the data planted just before it.
        installed.versionCode = 2;
        cachePublisherAndGuideChannel();
        start(app);
        assertNull(CacheController.getInstance().getWithoutReviving(CFPublisherModel.class, "101"));
        assertEquals(0, new Select().from(DBChannelModel.class).execute().size());

        // The third start is a second start of version 2, so the planted publisher and channel row
        // must survive.
        cachePublisherAndGuideChannel();
        start(app);
        assertNotNull(CacheController.getInstance().getWithoutReviving(CFPublisherModel.class, "101"));
        assertEquals(1, new Select().from(DBChannelModel.class).execute().size());
    }

    /** A start that the app-start ad asks about while the start tasks' own count runs is counted once. */
    @Test
    public void startAskedTwiceCountsOnce() throws Exception {
        VSApplication app = (VSApplication) RuntimeEnvironment.getApplication();
        SharedPreferences statistics = app.getSharedPreferences("app_statistics", Context.MODE_PRIVATE);
        // Defaults to 0 when nothing has been counted yet.
        int before = statistics.getInt("current_appstarts", 0);
        ReflectionHelpers.setStaticField(AppTaskManager.class, "didStartup", false);
        // SERIAL_EXECUTOR runs its tasks one at a time, so this task blocks every task queued
        // after it until the latch is released. Both calls below therefore queue their work before
        // any of it runs, and they overlap.
        CountDownLatch gate = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                gate.await();
            } catch (InterruptedException e) {
                // Restores the interrupt flag that await cleared.
                Thread.currentThread().interrupt();
            }
        });
        Promise<Void, Exception, Void> initialized = app.initializeApp(app);
        // A second request for the statistics while the start tasks' own count is still waiting in
        // the queue.
        Promise<?, Exception, Void> asked = new AppTaskManager(app).getAppStatistics();
        gate.countDown();
        assertTrue(settleUntil(60000, () -> initialized.isResolved() && asked.isResolved()));
        // Two askers, but one start: the count rises by one, not two.
        assertEquals(before + 1, statistics.getInt("current_appstarts", 0));
    }

    /** A cached publisher and a guide channel. */
    private static void cachePublisherAndGuideChannel() {
        CFPublisher publisher = new CFPublisher();
        // The id "101" matches the id the version test looks up in the cache.
        publisher.setId("101");
        CFPublisherModel model = new CFPublisherModel(publisher);
        model.updateExpiry();
        CacheController.getInstance().put(model);
        DBChannelModel channel = new DBChannelModel();
        // One saved row, so the table count is 1 when kept and 0 when cleared.
        channel.dataId = "1";
        channel.save();
    }

    /** Initializes the app as a new process start does (the start bookkeeping is done once per process). */
    private static void start(VSApplication app) throws Exception {
        ReflectionHelpers.setStaticField(AppTaskManager.class, "didStartup", false);
        Promise<Void, Exception, Void> initialized = app.initializeApp(app);
        // Fails the test if initialization has not resolved within 60 s.
        assertTrue(settleUntil(60000, () -> initialized.isResolved()));
    }


    private static String trackingQueue() {
        // The queued events as a JSON array string, or "" if nothing has been stored; "[]" means
        // the queue was sent and emptied.
        return RuntimeEnvironment.getApplication().getSharedPreferences("TrackingPreferences", Context.MODE_PRIVATE)
                .getString("EventQueue", "");
    }

    private static <T> T await(Promise<T, ?, ?> promise) throws Exception {
        // Waits until the promise settles, then requires that it resolved, so a rejection fails
        // here instead of returning null.
        assertTrue(settleUntil(10000, () -> !promise.isPending()));
        assertTrue(promise.isResolved());
        final Object[] result = new Object[1];
        // Registers done on the already resolved promise to read its value; a null result is
        // returned as null.
        promise.done(r -> result[0] = r);
        @SuppressWarnings("unchecked") T t = (T) result[0];
        return t;
    }

    /** The session and page views are queued, sent (gzipped, signed) when the screen stops; the install is registered. */
    @Test
    public void tracksPageViewsAndSessionAndRegistersTheInstall() throws Exception {
        ActivityController<VSStartActivity> controller = Robolectric.buildActivity(VSStartActivity.class).setup().visible();
        final VSStartActivity home = controller.get();
        // The "Highlights" text shows that the home screen has loaded.
        assertTrue(settleUntil(20000, () -> texts(home.getWindow().getDecorView()).contains("Highlights")));
        // The queue holds the events as JSON objects, so this matches their name fields.
        assertTrue(settleUntil(2000, () -> trackingQueue().contains("\"name\":\"start_session\"")
                && trackingQueue().contains("\"name\":\"page_view\"")));

        // Stopping the screen is what sends the queue.
        controller.pause().stop();
        // The message argument shows the queue's content if it is never emptied.
        assertTrue(trackingQueue(), settleUntil(10000, () -> trackingQueue().equals("[]")));

        CFInstall install = await(InvitationManager.getInstance(home).getCurrentInstall());
        // The referral URL must start with the configured API host followed by "pages/invite-".
        assertTrue(install.getReferral_url(), install.getReferral_url().startsWith(home.getString(R.string.api_host) + "pages/invite-"));
    }

    /** The app registers for push at its start; a subscription is kept at the backend for the next start. */
    @Test
    public void registersForPushAndKeepsSubscriptionsForTheNextStart() throws Exception {
        final PushManager push = PushManager.getInstance();
        final SharedPreferences registration = RuntimeEnvironment.getApplication().getSharedPreferences("push", Context.MODE_PRIVATE);
        // PushManager is a singleton, so the check waits until the id stored under "reg_id"
        // matches its current id.
        assertTrue(settleUntil(10000, () -> registration.contains("reg_id")
                && registration.getString("reg_id", "").equals(push.getRegistrationId())));
        // Kept to show that a later initialize keeps the same registration.
        String token = push.getRegistrationId();
        CFPublisher publisher = await(CacheController.getInstance().get(CFPublisherModel.class, "102")).getData();
        assertFalse(push.hasSubscription(publisher));

        await(push.subscribe(publisher));
        // Initializing again acts as the next start; the subscription must still be there
        // afterwards, and the token unchanged.
        await(push.initialize(RuntimeEnvironment.getApplication()));
        assertEquals(token, push.getRegistrationId());
        assertTrue(push.hasSubscription(publisher));

        await(push.unsubscribe(publisher));
        // After unsubscribing, a fresh initialize must no longer report the subscription.
        await(push.initialize(RuntimeEnvironment.getApplication()));
        assertFalse(push.hasSubscription(publisher));
    }
}
