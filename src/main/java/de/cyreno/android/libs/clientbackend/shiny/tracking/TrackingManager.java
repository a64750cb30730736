/*
 * Process-wide singleton that collects tracking events, persists them through a TrackingStore and
 * posts them in batches. setup must run before any logging, since it creates the store the other
 * methods use. Each logged event is queued and persisted. A batch of up to 100 events then goes
 * out once more than the dispatch interval has passed since the last send, and sent events leave
 * the queue only after the post succeeds.
 */
package de.cyreno.android.libs.clientbackend.shiny.tracking;

import android.content.Context;

import de.cyreno.android.libs.clientbackend.shiny.api.ApiHttpResponse;
import de.cyreno.android.libs.clientbackend.shiny.api.calls.TrackingEventCall;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdeferred.DoneCallback;
import org.jdeferred.FailCallback;

public class TrackingManager {

    private static final String TrackingSessionStartEventName = "start_session";
    private static final String TrackingSessionStopEventName = "stop_session";

    private static TrackingManager singleton = null;

    private Context context;
    private TrackingStore store;
    private float dispatchInterval;
    private String trackingID;
    private Date lastServerSendDate;

    private TrackingManager() {
    }

    public static TrackingManager getInstance() {
        // Created on first access and then kept for the life of the process.
        if (singleton == null) {
            singleton = new TrackingManager();
        }
        return singleton;
    }

    public void setup(String trackingID, float dispatchInterval, Context context) {
        if (trackingID == null || dispatchInterval == 0 || context == null) {
            throw new IllegalArgumentException("Tracking Setup Parameters must be set");
        }
        this.context = context;
        store = new TrackingStore(context);

        // Seconds become milliseconds: 30 becomes 30000.
        this.dispatchInterval = dispatchInterval * 1000;
        this.trackingID = trackingID;
        // Leftover events from an earlier run set the last send to the epoch, so the first logged
        // event triggers a send. Otherwise the countdown starts now.
        this.lastServerSendDate = (store.hasEvents() ? new Date(0) : new Date());
    }

    public void logEvent(String eventName) {
        logEvent(eventName, null);
    }

    public void logEvent(String eventName, Map<String, String> parameters) {
        TrackingEvent event = new TrackingEvent(eventName, parameters);
        queueEvent(event);
    }

    public void logPageView() {
        queueEvent(TrackingEvent.getPageViewEvent());
    }

    public void logPageViewAndEvent(String eventName, HashMap<String, String> parameters) {
        logPageView();
        logEvent(eventName, parameters);
    }

    private void queueEvent(TrackingEvent event) {
        if (event.isValid()) {
            store.queueEvent(event);
            store.synchronize();
            sendToServerIfNecessary();
        }
    }

    public void startSession() {
        logEvent(TrackingSessionStartEventName);
    }

    public void stopSession() {
        logEvent(TrackingSessionStopEventName);
    }

    private void sendToServerIfNecessary() {
        long timeIntervalSinceLastDispatch = (new Date()).getTime() - lastServerSendDate.getTime();
        // Example: with 30000 ms and the last send 31 s ago, 31000 > 30000 sends now. At exactly
        // 30 s it waits.
        if (timeIntervalSinceLastDispatch > dispatchInterval) {
            sendToServer();
        }
    }

    public void sendToServer() {
        // The batch is copied out of the live sublist view; the copy is what gets posted and later
        // removed.
        final List<TrackingEvent> events = new ArrayList<TrackingEvent>(store.getTop100Events());

        if (events.size() == 0) {
            return;
        } else {
            // The send time is updated when the post starts, not when it succeeds, so after a
            // failure the next attempt still waits a full interval.
            lastServerSendDate = new Date();
        }

        String eventsJSONString = store.eventsAsJSONString(events).toString();

        new TrackingEventCall(eventsJSONString, context).post().done(new DoneCallback<ApiHttpResponse>() {
            @Override
            public void onDone(ApiHttpResponse apiHttpResponse) {
                // a fresh view on the store's queue, so this drops the sent events from it
                store.getTop100Events().removeAll(events);
                store.synchronize();
            }
        }).fail(new FailCallback<Exception>() {
            @Override
            public void onFail(Exception e) {
                // On failure the events stay queued and go out with a later batch.
                e.printStackTrace();
            }
        });
    }

    public String getDeviceID() {
        return store.getDeviceID();
    }

    public String getSessionID() {
        return store.getSessionID();
    }

    public String getTrackingID() {
        return trackingID;
    }
}
