/*
 * Keeps the tracking event queue in memory and mirrors it as JSON in a private SharedPreferences
 * file, read back on construction so unsent events survive restarts. Queue writes run on one
 * background thread, in the order synchronize is called. The same preferences hold the session id
 * and the time of the last event, from which getSessionID decides when a new session begins.
 */
package de.cyreno.android.libs.clientbackend.shiny.tracking;

import android.content.Context;
import android.content.SharedPreferences;

import de.cyreno.android.libs.clientbackend.core.backend.JSONUtils;
import de.cyreno.android.libs.clientbackend.tracking.UUIDManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.codehaus.jackson.map.ObjectMapper;

public class TrackingStore {

    public static final String SharedPreferencesKey = "TrackingPreferences";
    private static final long timeInterval30Minutes = 1800000;

    /**
     * A single thread keeps snapshot writes ordered, so an earlier snapshot can never overwrite a
     * later one.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    private SharedPreferences preferences;
    private List<TrackingEvent> eventQueue;
    public static final String DeviceIDKey = "DeviceID";
    private String deviceID;

    private static final String EventQueueKey = "EventQueue";
    private static final String SessionIDKey = "SessionID";
    private static final String LastEventDateKey = "LastEventDate";

    public TrackingStore(final Context context) {
        this.preferences = context.getSharedPreferences(SharedPreferencesKey, Context.MODE_PRIVATE);
        this.eventQueue = new ArrayList<TrackingEvent>();
        this.deviceID = UUIDManager.getUUID(context);
        readEventsFromPreferences();
    }

    private void readEventsFromPreferences() {
        // A missing key reads as an empty JSON array, giving an empty queue on first run.
        String eventsJSON = this.preferences.getString(EventQueueKey, "[]");

        this.eventQueue = JSONUtils.parseJsonArray(eventsJSON, TrackingEvent.class);
    }

    public void queueEvent(TrackingEvent event) {
        if (event != null) {
            this.eventQueue.add(event);
            // This date feeds the 30-minute session timeout in getSessionID.
            setLastEventDate(new Date());
            this.synchronize();
        }
    }

    public void synchronize() {
        // Copying on the caller's thread fixes the content to write before the task runs.
        final List<TrackingEvent> snapshot = new ArrayList<TrackingEvent>(eventQueue);
        executor.submit(new Runnable() {
            @Override
            public void run() {
                ObjectMapper mapper = new ObjectMapper();
                String eventString = null;
                try {
                    // Serializes the queue as it was when synchronize was called.
                    eventString = mapper.writeValueAsString(snapshot);
                    preferences.edit().putString(EventQueueKey, eventString).apply();
                } catch (IOException e) {
                }
            }
        });
    }

    public Boolean hasEvents() {
        return (this.eventQueue.size() != 0);
    }

    public String eventsAsJSONString(List<TrackingEvent> events) {
        ObjectMapper mapper = new ObjectMapper();
        String eventString = null;
        try {
            eventString = mapper.writeValueAsString(events);
        } catch (IOException e) { }

        return eventString;
    }

    public List<TrackingEvent> getTop100Events() {
        // Returns a live view of at most the first 100 events, not a copy. Changes through it
        // change the queue, and the view stays valid only until the queue is changed structurally
        // by other means.
        return eventQueue.subList(0, Math.min(100, eventQueue.size()));
    }

    private void setLastEventDate(Date lastEventDate) {
        this.preferences.edit().putLong(LastEventDateKey, lastEventDate.getTime()).apply();
    }

    public String getDeviceID() {
        return deviceID;
    }

    private Date getLastEventDate() {
        long milliseconds = preferences.getLong(LastEventDateKey, -1);
        // Zero or a missing value gives null.
        return ((milliseconds > 0) ? new Date(milliseconds) : null);
    }

    public String getSessionID() {
        String sessionID = preferences.getString(SessionIDKey, null);
        if (sessionID == null) {
            // First call ever: start a session and mark now as its last activity, so the timeout
            // counts from here.
            sessionID = UUID.randomUUID().toString();
            preferences.edit().putString(SessionIDKey, sessionID).apply();
            setLastEventDate(new Date());
        } else {
            // a new session starts after 30 minutes without events
            long timeSinceLastEvent = System.currentTimeMillis() - getLastEventDate().getTime();
            // Example: with the last event at 10:00 and now at 10:31, 1860000 ms exceeds 1800000,
            // so a fresh id replaces the old one.
            if (timeSinceLastEvent > timeInterval30Minutes) {
                sessionID = UUID.randomUUID().toString();
                preferences.edit().putString(SessionIDKey, sessionID).apply();
                setLastEventDate(new Date());
            }
        }
        return sessionID;
    }
}
