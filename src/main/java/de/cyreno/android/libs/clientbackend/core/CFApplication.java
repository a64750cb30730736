/*
 * Application subclass that sets up process-wide services when the process starts and exposes
 * static state to the rest of the app: the application context, the debug flag, whether an
 * activity is in the foreground, and an offset between device and server clocks. onCreate
 * registers a memory cache and tracking handlers, most of them only in release builds. It then
 * initializes ActiveAndroid and the Facebook SDK, schedules a server ping every five minutes whose
 * response updates the clock offset, and registers activity lifecycle callbacks. The static
 * getters return their defaults until onCreate has run, since that is where context and debug are
 * assigned.
 */
package de.cyreno.android.libs.clientbackend.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import com.activeandroid.ActiveAndroid;
import com.facebook.FacebookSdk;

import de.cyreno.android.libs.clientbackend.R;
import de.cyreno.android.libs.clientbackend.core.backend.JSONUtils;
import de.cyreno.android.libs.clientbackend.iab.IabServiceManager;
import de.cyreno.android.libs.clientbackend.shiny.api.ApiHttpResponse;
import de.cyreno.android.libs.clientbackend.shiny.api.calls.PingCall;
import de.cyreno.android.libs.clientbackend.shiny.cache.CacheController;
import de.cyreno.android.libs.clientbackend.shiny.cache.caches.MemoryCache;
import de.cyreno.android.libs.clientbackend.shiny.data.CFPing;
import de.cyreno.android.libs.clientbackend.tracking.CFTrackingHub;
import de.cyreno.android.libs.clientbackend.tracking.InvitationManager;
import de.cyreno.android.libs.clientbackend.tracking.handler.AdjustIoTrackingHandler;
import de.cyreno.android.libs.clientbackend.tracking.handler.AgofTrackingHandler;
import de.cyreno.android.libs.clientbackend.tracking.handler.CyrenoTrackingHandler;
import de.cyreno.android.libs.clientbackend.tracking.handler.FlurryTrackingHandler;
import de.cyreno.android.libs.clientbackend.tracking.handler.GoogleAnalyticsTrackingHandler;
import de.greenrobot.event.EventBus;

import java.util.Date;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.jdeferred.DoneCallback;

public class CFApplication extends MultiDexApplication {

    /**
     * Assigned in onCreate, so getAppContext returns null if it is called before the application
     * is created.
     */
    private static Context context;
    /**
     * Starts as the device time at class load. Each successful ping replaces it with the server
     * time, and that write happens outside DEVICE_DELAY_LOCK.
     */
    private static Date currentServerTime = new Date(System.currentTimeMillis());
    /**
     * Server time minus device time in milliseconds. For example, a server time of 1000500 read at
     * a device time of 1000000 gives 500. It stays 0 until the first ping response arrives, and is
     * guarded by DEVICE_DELAY_LOCK.
     */
    private static long deviceDelay = 0;
    /**
     * Holds the last resume or pause event seen across all activities. The production lifecycle
     * callback and its development subclass set it.
     */
    private static boolean activityRunning = false;
    private static final Object DEVICE_DELAY_LOCK = new Object();
    /**
     * This single thread only starts each ping request. The response is handled later in the
     * promise's done callback.
     */
    private static final ScheduledExecutorService pingService = Executors.newSingleThreadScheduledExecutor();

    public static boolean isActivityRunning() {
        return activityRunning;
    }

    private static boolean debug = false;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        final CacheController cache_controller = CacheController.getInstance();
        cache_controller.addCache(new MemoryCache());

        // Read once from resources here. When debug is false, four extra tracking handlers are
        // registered, while the Adjust handler below is registered in every build.
        debug = getResources().getBoolean(R.bool.debug);

        if (!debug) {
            CFTrackingHub.registerTrackingHandlers(
                    new AgofTrackingHandler(this),
                    new FlurryTrackingHandler(),
                    new CyrenoTrackingHandler(this),
                    new GoogleAnalyticsTrackingHandler(this)
            );
        }
        CFTrackingHub.registerTrackingHandlers(
                new AdjustIoTrackingHandler(this)
        );

        // ActiveAndroid must be initialized before any model query, such as the table deletes done
        // by app tasks.
        ActiveAndroid.initialize(this);
        FacebookSdk.sdkInitialize(this);

        // With an initial delay of 0, the first ping starts at once on the executor thread, while
        // the rest of onCreate is still running. It then repeats at a fixed rate of five minutes.
        pingService.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                fetchDeviceDelay();
            }
        }, 0, 5, TimeUnit.MINUTES); // Start immediately, run every 5 minutes

        // Activity Lifecycle callback for general use
        if (getResources().getBoolean(R.bool.debug)) {
            // The same debug resource is read again. The development callback logs each event and
            // then calls the production behaviour, so activityRunning is tracked in both build
            // types.
            registerActivityLifecycleCallbacks(new DevelopmentActivityLifecycleCallback());
        } else {
            registerActivityLifecycleCallbacks(new ProductionActivityLifecycleCallback());
        }

        // Only when the feature flag is set. The invitation manager gets onAppCreated before it is
        // registered for lifecycle events, so it is prepared before the first activity is created.
        if (this.getResources().getBoolean(R.bool.feature_friend_invitation)) {
            InvitationManager im = InvitationManager.getInstance(this);
            im.onAppCreated(this);
            registerActivityLifecycleCallbacks(im);
        }

        // The in-app billing manager receives lifecycle events in every build and regardless of
        // any feature flag.
        registerActivityLifecycleCallbacks(IabServiceManager.getInstance());

    }

    @Override
    public void onTerminate() {
        // Android calls onTerminate only in emulated process environments, so on real devices this
        // dispose does not run.
        ActiveAndroid.dispose();
        super.onTerminate();
    }

    /**
     * Adding this value to System.currentTimeMillis() gives an estimate of the server time. For
     * example, a device time of 2000 plus a delay of 500 gives 2500.
     */
    public static long getDeviceDelay() {
        synchronized (DEVICE_DELAY_LOCK) {
            return deviceDelay;
        }
    }

    /**
     * Only a done callback is attached, so a failed ping leaves the previous server time and delay
     * unchanged. The offset is measured when the response is handled. Any time the response spent
     * in transit therefore lowers the stored delay by that amount.
     */
    public static void fetchDeviceDelay() {
        new PingCall().get().done(new DoneCallback<ApiHttpResponse>() {
            @Override
            public void onDone(ApiHttpResponse result) {
                final CFPing ping = JSONUtils.parseJsonObject(result.getContent(), CFPing.class);
                currentServerTime = ping.getServerTime();
                synchronized (DEVICE_DELAY_LOCK) {
                    deviceDelay = currentServerTime.getTime() - System.currentTimeMillis();
                }
            }
        });
    }

    public static Context getAppContext() {
        return context;
    }

    /**
     * Returns the EventBus default instance, so every caller of EventBus.getDefault shares the
     * same bus.
     */
    public EventBus getApplicationEventBus() {
        return EventBus.getDefault();
    }

    /**
     * This method returns the application name derived from the package name
     * @return the application name for the current package name
     */
    public String getApplicationName() {
        // Suffixes are checked in order, and any package matching none of them falls back to
        // cyreno. Names can differ from the suffix: a package ending in ytitty yields y-titty.
        String pakageName = getPackageName();

        String clubName;
        if (pakageName.endsWith("cyreno")) {
            clubName = "cyreno";
        } else if (pakageName.endsWith("fussballfunk")) {
            clubName = "fussballfunk";
        } else if (pakageName.endsWith("epg")) {
            // The epg suffix maps to tvprogramm, a word unrelated to the suffix.
            clubName = "tvprogramm";
        } else if (pakageName.endsWith("ytitty")) {
            clubName = "y-titty";
        } else if (pakageName.endsWith("videoday")) {
            clubName = "video-day";
        } else if (pakageName.endsWith("quaneza")) {
            clubName = "quaneza";
        } else {
            clubName = "cyreno";
        }

        return clubName;
    }

    /**
     * Returns the resource flag captured in onCreate, and false before onCreate has run.
     */
    public static synchronized boolean isDebug() {
        return debug;
    }

    /**
     * Tracks only resume and pause, writing them into the shared static flag. The other lifecycle
     * events do nothing.
     */
    private static class ProductionActivityLifecycleCallback implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            // void
        }

        @Override
        public void onActivityStarted(Activity activity) {
            // void
        }

        @Override
        public void onActivityResumed(Activity activity) {
            activityRunning = true;
        }

        @Override
        public void onActivityPaused(Activity activity) {
            activityRunning = false;
        }

        @Override
        public void onActivityStopped(Activity activity) {
            // void
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            // void
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // void
        }
    }

    /**
     * Logs every lifecycle event under the tag "lifecycle" with the activity's simple class name.
     * It then delegates to the production callback, so activityRunning behaves the same as in
     * release builds.
     */
    private static class DevelopmentActivityLifecycleCallback extends ProductionActivityLifecycleCallback {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            Log.d("lifecycle", "onActivityCreated: " + activity.getClass().getSimpleName());
            super.onActivityCreated(activity, savedInstanceState);
        }

        @Override
        public void onActivityStarted(Activity activity) {
            Log.d("lifecycle", "onActivityStarted: " + activity.getClass().getSimpleName());
            super.onActivityStarted(activity);
        }

        @Override
        public void onActivityResumed(Activity activity) {
            Log.d("lifecycle", "onActivityResumed: " + activity.getClass().getSimpleName());
            super.onActivityResumed(activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {
            Log.d("lifecycle", "onActivityPaused: " + activity.getClass().getSimpleName());
            super.onActivityPaused(activity);
        }

        @Override
        public void onActivityStopped(Activity activity) {
            Log.d("lifecycle", "onActivityStopped: " + activity.getClass().getSimpleName());
            super.onActivityStopped(activity);
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            Log.d("lifecycle", "onActivitySaveInstanceState: " + activity.getClass().getSimpleName());
            super.onActivitySaveInstanceState(activity, outState);
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            Log.d("lifecycle", "onActivityDestroyed: " + activity.getClass().getSimpleName());
            super.onActivityDestroyed(activity);
        }
    }
}
