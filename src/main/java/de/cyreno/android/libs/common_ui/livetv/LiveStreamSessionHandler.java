/*
 * Keeps a server-side live TV session open while a paid channel is playing. Channel-selection and
 * stream-state events from the event bus drive startTracking and stopTracking, which move a small
 * state machine (STOPPED, STARTING, TRACKING, STOPPING) and send START, STOP and PING calls
 * through LiveTvSessionCall. While a session is tracked, a single-thread scheduler runs PingTask
 * every 20 seconds. Ping replies either confirm the session id or trigger onSessionIdChanged, and
 * failed calls are counted so the listener hears about repeated failures. destroy stops the
 * session, drops the listener, leaves the bus and shuts the scheduler down.
 */
package de.cyreno.android.libs.common_ui.livetv;

import de.cyreno.android.libs.clientbackend.core.backend.JSONUtils;
import de.cyreno.android.libs.clientbackend.core.data.CFChannel;
import de.cyreno.android.libs.clientbackend.shiny.api.ApiHttpResponse;
import de.cyreno.android.libs.clientbackend.shiny.api.calls.LiveTvSessionCall;
import de.cyreno.android.libs.clientbackend.shiny.helper.deferreds.SimpleDeferred;
import de.cyreno.android.libs.clientbackend.shiny.helper.deferreds.UIDoneCallback;
import de.cyreno.android.libs.clientbackend.shiny.helper.deferreds.UIFailCallback;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.jdeferred.AlwaysCallback;
import org.jdeferred.DoneCallback;
import org.jdeferred.Promise;

public class LiveStreamSessionHandler {
    /**
     * With 1, the second consecutive failed ping notifies the listener, because
     * onTrackingResponseFailed compares the count before incrementing it; a failed START notifies
     * at once because it presets the count to 1.
     */
    private static final int MAX_MISSABLE_PINGS = 1;

    /**
     * 20 seconds in milliseconds, used as both the first delay and the period of PingTask.
     */
    private static final long PING_INTERVAL = 20 * 1000;

    /**
     * STARTING and STOPPING mark a server call in flight; startTracking and stopTracking use them
     * to ignore or chain repeated requests.
     */
    private enum TRACKING_STATE {TRACKING, STARTING, STOPPING, STOPPED}

    /**
     * Set only by SelectedChannelEvent and dereferenced in the stream-state handler and
     * startTracking, so a channel must be selected before PLAYING arrives.
     */
    private CFChannel currentChannel;
    private LiveStreamState currentStreamState;
    private OnSessionEventsListener onSessionEventsListener;

    public LiveStreamSessionHandler() {
        // Registered for sticky events, so the latest selection and state can be delivered on
        // registration.
        LiveStreamEvents.EVENT_BUS.registerSticky(this);
    }

    public void onEvent(LiveStreamEvents.SelectedChannelEvent event) {
        this.currentChannel = event.getSelectedChannel();
    }

    public void onEvent(LiveStreamEvents.StreamStateChangeEvent event) {
        // Example: while channel A is tracked, the user switches to B and the stream goes
        // BUFFERING then PLAYING. The old state was BUFFERING, but the handler is TRACKING and B
        // differs from A, so startTracking replaces the session. A buffering break on A itself
        // fails the channel-id check, so nothing restarts.
        LiveStreamState oldState = currentStreamState;
        currentStreamState = event.getStreamState();
        // If player is playing (either directly or after a buffering break)
        // or if the selected channel has changed in the mean time start session tracking
        if (currentStreamState == LiveStreamState.PLAYING && (oldState != LiveStreamState.BUFFERING || trackingState == TRACKING_STATE.TRACKING) && !currentChannel.getId().equals(currentTrackingChannelId)) {
            startTracking();
        }
        // If player stops playing stop tracking and destroy the session on server side
        else if (currentStreamState == LiveStreamState.STOPPED || currentStreamState == LiveStreamState.ERROR) {
            // ERROR ends the session like STOPPED; other states such as BUFFERING or AD_SHOWING
            // leave tracking running.
            stopTracking();
        }
    }

    // Session tracking handling

    public static class SessionData {

        /**
         * Server session id; equals and hashCode compare only this field, so two sessions with
         * null ids count as equal.
         */
        public String id;

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            SessionData that = (SessionData) o;

            return !(id != null ? !id.equals(that.id) : that.id != null);

        }

        @Override
        public int hashCode() {
            return id != null ? id.hashCode() : 0;
        }

        /**
         * Shape of START and PING responses: the content is parsed into this wrapper and its
         * session field is read.
         */
        public static class SingleWrapper {
            public SessionData session;
        }
    }

    /**
     * Read and written from event handlers and asynchronous call callbacks; volatile makes each
     * write visible to other threads.
     */
    private volatile TRACKING_STATE trackingState = TRACKING_STATE.STOPPED;
    /**
     * Set when START succeeds and cleared when STOP answers; onEvent compares it with the selected
     * channel to detect a switch.
     */
    private volatile String currentTrackingChannelId;
    private SessionData currentSessionData;
    /**
     * The one thread that runs every PingTask; it lives until destroy calls shutdownNow.
     */
    private ScheduledExecutorService pingTimeoutService = Executors.newSingleThreadScheduledExecutor();
    private ScheduledFuture pingTimeout;
    /**
     * Handed to every stopTracking caller while a STOP call is in flight.
     */
    private Promise pendingStopPromise;
    /**
     * Consecutive failed calls; a successful START or ping resets it to 0.
     */
    private int missedPings;

    /**
     * A new session starts only from STOPPED; a call while STARTING is ignored.
     */
    private void startTracking() {
        switch (trackingState) {
            case STARTING:
                return;
            case TRACKING:
            case STOPPING:
                // A running or stopping session is ended first. startTracking runs again once STOP
                // is answered, and then finds STOPPED.
                stopTracking().done(new DoneCallback() {
                    @Override
                    public void onDone(Object o) {
                        startTracking();
                    }
                });
                return;
            case STOPPED:
                break;
        }
        // Channels with a free TV stream are not tracked, and the state stays STOPPED.
        if (currentChannel.hasFreeTvStream()) return;

        trackingState = TRACKING_STATE.STARTING;
        new LiveTvSessionCall(LiveTvSessionCall.ACTION.START).post()
                .done(new DoneCallback<ApiHttpResponse>() {
                    @Override
                    public void onDone(ApiHttpResponse response) {
                        SessionData sessionData = JSONUtils.parseJsonObject(response.getContent(), SessionData.SingleWrapper.class).session;
                        // If stopTracking ran while START was in flight, the state is now STOPPING
                        // or STOPPED. That stop could not know this new id, so the new session is
                        // closed here.
                        if (trackingState != TRACKING_STATE.STARTING) {
                            // Stopped while starting: end the session the server has just opened.
                            new LiveTvSessionCall(LiveTvSessionCall.ACTION.STOP, sessionData.id).post();
                            return;
                        }
                        trackingState = TRACKING_STATE.TRACKING;
                        missedPings = 0;
                        currentSessionData = sessionData;
                        currentTrackingChannelId = currentChannel.getId();
                        // The first ping fires 20 s after START succeeds, then every 20 s;
                        // cancel(true) in stopTracking or onSessionIdChanged ends it.
                        pingTimeout = pingTimeoutService.scheduleAtFixedRate(new PingTask(), PING_INTERVAL, PING_INTERVAL, TimeUnit.MILLISECONDS);
                    }
                })
                .fail(new UIFailCallback<Exception>() {
                    @Override
                    public void fail(Exception e) {
                        // Presetting the count to MAX_MISSABLE_PINGS makes
                        // onTrackingResponseFailed report at once (1 == 1).
                        missedPings = MAX_MISSABLE_PINGS;
                        onTrackingResponseFailed();
                    }
                });
    }

    /**
     * Resolves once the server answers the stop request, on success or failure. If already
     * STOPPING, it resolves with the pending stop; if STOPPED, it resolves at once.
     */
    private Promise stopTracking() {
        // Resolved only in the STOPPED branch or when the STOP call answers.
        final SimpleDeferred dfd = new SimpleDeferred();

        switch (trackingState) {
            case STOPPING:
                // Returns the promise of the STOP already in flight instead of sending a second
                // one.
                return pendingStopPromise;
            case STOPPED:
                dfd.resolve();
                return dfd.promise();
            case STARTING:
            case TRACKING:
                break;
        }

        // Pings are cancelled before STOP is sent, so no further PING is scheduled for the session
        // being closed.
        if (pingTimeout != null) {
            pingTimeout.cancel(true);
        }
        trackingState = TRACKING_STATE.STOPPING;
        pendingStopPromise = dfd.promise();
        // currentSessionData is null until a START has succeeded; in that case the call goes out
        // with an empty id.
        String sessionId = currentSessionData == null ? "" : currentSessionData.id;
        new LiveTvSessionCall(LiveTvSessionCall.ACTION.STOP, sessionId).post()
                .always(new AlwaysCallback<ApiHttpResponse, Exception>() {
                    @Override
                    public void onAlways(Promise.State state, ApiHttpResponse apiHttpResponse, Exception e) {
                        // Success and failure both end in STOPPED, so a failed STOP does not block
                        // a later startTracking.
                        trackingState = TRACKING_STATE.STOPPED;
                        currentTrackingChannelId = null;
                        dfd.resolve();
                    }
                });
        return dfd.promise();
    }

    /**
     * Runs on the scheduler thread and reads currentSessionData, which a successful START sets
     * before it schedules this task.
     */
    private class PingTask implements Runnable {
        @Override
        public void run() {
            new LiveTvSessionCall(LiveTvSessionCall.ACTION.PING, currentSessionData.id).post()
                    .done(new UIDoneCallback<ApiHttpResponse>() {
                        @Override
                        public void done(ApiHttpResponse apiHttpResponse) {
                            missedPings = 0;
                            SessionData responseData = JSONUtils.parseJsonObject(apiHttpResponse.getContent(), SessionData.SingleWrapper.class).session;
                            // A missing or different session in the reply stops pings and leaves
                            // the next step to the listener.
                            if (responseData == null || !responseData.equals(currentSessionData)) {
                                onSessionIdChanged();
                            }
                        }
                    })
                    .fail(new UIFailCallback<Exception>() {
                        @Override
                        public void fail(Exception e) {
                            onTrackingResponseFailed();
                        }
                    });
        }
    }

    private void onSessionIdChanged() {
        // Ends all further pings. The executor can still schedule a new session.
        if (pingTimeout != null) {
            pingTimeout.cancel(true);
        }
        if (onSessionEventsListener != null) {
            onSessionEventsListener.onSessionIdChanged();
        }
    }

    private void onTrackingResponseFailed() {
        // Post-increment: with MAX_MISSABLE_PINGS at 1, failures one, two and three see 0, 1 and
        // 2, so only the second notifies; later failures stay silent until a success resets the
        // count.
        if (missedPings++ == MAX_MISSABLE_PINGS) {
            if (onSessionEventsListener != null) {
                onSessionEventsListener.onSessionResponseFailed();
            }
        }
    }

    /**
     * The STOP call started here completes asynchronously, after the listener is cleared and the
     * scheduler is shut down.
     */
    public void destroy() {
        stopTracking();
        this.onSessionEventsListener = null;
        LiveStreamEvents.EVENT_BUS.unregister(this);
        pingTimeoutService.shutdownNow();
    }


    public void setOnSessionEventsListener(OnSessionEventsListener onSessionEventsListener) {
        this.onSessionEventsListener = onSessionEventsListener;
    }

    public interface OnSessionEventsListener {
            // called when the server returned a different session id than the one registered before
        public void onSessionIdChanged();
            // called once more than MAX_MISSABLE_PINGS session responses have failed
        public void onSessionResponseFailed();
    }
}
