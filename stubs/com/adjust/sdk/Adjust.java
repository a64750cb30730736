// Stand-in for Adjust's Adjust entry point (adjust-android is not served by Maven Central): it sends
// nothing anywhere and only logs what it is given.
package com.adjust.sdk;

import android.util.Log;

public final class Adjust {
    private static final String TAG = "Adjust";

    private static AdjustConfig config;

    private Adjust() {
    }

    public static void onCreate(AdjustConfig adjustConfig) {
        config = adjustConfig;
        Log.d(TAG, "onCreate: app token " + config.appToken + " in " + config.environment);
    }

    public static void trackEvent(AdjustEvent event) {
        if (config != null && config.logLevel == LogLevel.DEBUG) {
            Log.d(TAG, "trackEvent: " + event.eventToken);
        }
    }

    public static void onResume() {
    }

    public static void onPause() {
    }
}
