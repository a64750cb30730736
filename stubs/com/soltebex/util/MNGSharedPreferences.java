// Stand-in for MNGSharedPreferences of the MNG ad SDK's core, which the tree's com.soltebex files
// lack: the SDK's values in the app's shared preferences.
package com.soltebex.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Tracking events are kept as one JSON array text; the interval is -1 while none is set.
 */
public class MNGSharedPreferences {
    private static final String FILE = "mng_sdk";
    private static final String KEY_APP_ID = "app_id";
    private static final String KEY_TRACKING_EVENTS = "tracking_events";
    private static final String KEY_TRACKING_EVENTS_INTERVAL = "tracking_events_interval";

    private final Context context;
    private final SharedPreferences preferences;

    public MNGSharedPreferences(Context context) {
        this.context = context.getApplicationContext();
        this.preferences = this.context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public String getAppId() {
        return preferences.getString(KEY_APP_ID, "");
    }

    public void setAppId(String appId) {
        preferences.edit().putString(KEY_APP_ID, appId).commit();
    }

    /**
     * The app's label.
     */
    public String getAppName() {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    public String getTrackingEvents() {
        return preferences.getString(KEY_TRACKING_EVENTS, "");
    }

    public void setTrackingEvents(String events) {
        preferences.edit().putString(KEY_TRACKING_EVENTS, events).commit();
    }

    public long getTrackingEventsInterval() {
        return preferences.getLong(KEY_TRACKING_EVENTS_INTERVAL, -1);
    }

    public void setTrackingEventsInterval(long interval) {
        preferences.edit().putLong(KEY_TRACKING_EVENTS_INTERVAL, interval).commit();
    }
}
