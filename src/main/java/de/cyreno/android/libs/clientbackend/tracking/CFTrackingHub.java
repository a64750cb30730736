/*
 * Fans tracking calls out to every registered TrackingHandler. Page views, events, and activity
 * start and stop each loop over the shared static handler list in registration order. All four
 * entry points first check the app's debug boolean resource and do nothing when it is true. An
 * exception from one handler goes back to that same handler's onTrackingException, and the loop
 * then moves on to the next handler.
 */
package de.cyreno.android.libs.clientbackend.tracking;

import android.content.Context;

import de.cyreno.android.libs.clientbackend.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class CFTrackingHub {
    
    /**
     * Static and shared by all callers for the life of the process; handlers are only ever added,
     * never removed.
     */
    private static final List<TrackingHandler> trackingHandlers = new ArrayList<TrackingHandler>();
    
    /**
     * Appends in the given order and keeps duplicates, so a handler registered twice receives
     * every call twice.
     */
    public static void registerTrackingHandlers(TrackingHandler... handlers) {
        Collections.addAll(trackingHandlers, handlers);
    }
    
    private static boolean isTrackingEnabled(Context context) {
        // Tracking runs only when R.bool.debug is false, and the resource is read again on each
        // call.
        boolean result = !context.getResources().getBoolean(R.bool.debug);
        return result;
    }
    
    public static void logPageView(Context context, int trackingRessource, HashMap<String, String> params) {
        if (isTrackingEnabled(context)) {
            for (TrackingHandler trackingHandler : trackingHandlers) {
                try {
                    trackingHandler.onPageView(context, trackingRessource, params);
                }
                catch (Exception e) {
                    trackingHandler.onTrackingException(e);
                }
            }
        }
    }
    
    public static void logEvent(Context context, int trackingRessource, HashMap<String, String> params) {
        if (isTrackingEnabled(context)) {
            for (TrackingHandler trackingHandler : trackingHandlers) {
                try {
                    trackingHandler.onEvent(context, trackingRessource, params);
                }
                catch (Exception e) {
                    trackingHandler.onTrackingException(e);
                }
            }
        }
    }
    
    public static void startActivityTracking(Context context) {
        if (isTrackingEnabled(context)) {
            for (TrackingHandler trackingHandler : trackingHandlers) {
                try {
                    trackingHandler.onActivityStart(context);
                }
                catch (Exception e) {
                    trackingHandler.onTrackingException(e);
                }
            }
        }
    }
    
    public static void endActivityTracking(Context context) {
        if (isTrackingEnabled(context)) {
            for (TrackingHandler trackingHandler : trackingHandlers) {
                try {
                    trackingHandler.onActivityStop(context);
                }
                catch (Exception e) {
                    trackingHandler.onTrackingException(e);
                }
            }
        }
    }
}
