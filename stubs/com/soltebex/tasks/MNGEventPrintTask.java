// Stand-in for MNGEventPrintTask of the MNG ad SDK's core, which the tree's com.soltebex files lack:
// adds one event to the stored tracking events, which MNGEventAnalyticsManager uploads.
package com.soltebex.tasks;

import android.content.Context;

import com.soltebex.util.MNGDebugLog;
import com.soltebex.util.MNGEvent;
import com.soltebex.util.MNGEventAnalyticsManager;
import com.soltebex.util.MNGSharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Locks the manager while it writes, as the manager does while it reads and uploads.
 */
public class MNGEventPrintTask extends Thread {
    private static final String TAG = MNGEventPrintTask.class.getSimpleName();

    private final MNGEventAnalyticsManager manager;
    private final MNGEvent event;
    private final Context context;

    public MNGEventPrintTask(MNGEventAnalyticsManager manager, MNGEvent event, Context context) {
        this.manager = manager;
        this.event = event;
        this.context = context;
    }

    @Override
    public void run() {
        synchronized (manager) {
            MNGSharedPreferences preferences = new MNGSharedPreferences(context);
            String stored = preferences.getTrackingEvents();
            try {
                JSONArray events = stored.isEmpty() ? new JSONArray() : new JSONArray(stored);
                events.put(event.getJson());
                preferences.setTrackingEvents(events.toString());
            } catch (JSONException e) {
                MNGDebugLog.e(TAG, "stored events are not a JSON array: " + e);
            }
        }
    }
}
