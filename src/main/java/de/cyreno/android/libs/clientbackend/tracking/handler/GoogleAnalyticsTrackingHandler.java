/*
 * Sends hits to one Google Analytics Tracker built in the constructor from a per-partner tracking
 * id. Page views and events become event hits in the "events" category. Activity start sets the
 * screen name to the activity's class and sends a screen view. Activity stop and exceptions do
 * nothing.
 */
package de.cyreno.android.libs.clientbackend.tracking.handler;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import de.cyreno.android.libs.clientbackend.core.partner.PartnerFactory;
import de.cyreno.android.libs.clientbackend.tracking.TrackingHandler;

import java.util.Map;

public class GoogleAnalyticsTrackingHandler implements TrackingHandler {

    /**
     * The screen name set on this tracker stays in effect for all later hits until onActivityStart
     * changes it.
     */
    private final Tracker ga_tracker;

    public GoogleAnalyticsTrackingHandler(Context context) {
        int res_id = PartnerFactory.getPartner().getRessourceId(context, "ga_trackingId", "string");
        String tracking_id = context.getString(res_id);

        GoogleAnalytics ga_instance = GoogleAnalytics.getInstance(context);
        ga_tracker = ga_instance.newTracker(tracking_id);
        // The initial screen name is the simple class name of the constructing context, for
        // example "MainActivity".
        ga_tracker.setScreenName(context.getClass().getSimpleName());
        // Disabled so that screen views come only from onActivityStart and are not reported twice.
        ga_tracker.enableAutoActivityTracking(false);
    }

    @Override
    public void onPageView(Context activityContext, int resourceId, Map<String, String> extras) {
        String[] name_and_value = activityContext.getResources().getStringArray(resourceId);
        // Page views are sent as events with action "page_view" and the first array entry as
        // label, not as screen hits.
        ga_tracker.send(new HitBuilders.EventBuilder()
            .setCategory("events")
            .setAction("page_view")
            .setLabel(name_and_value[0])
            .build());
    }

    @Override
    public void onEvent(Context activityContext, int resourceId, Map<String, String> extras) {
        String action, label;
        // When extras contain "ga_custom_event" (its value is not read), action and label come
        // from "ga_action" and "ga_label", and the resource array is not read; a missing key gives
        // null.
        if (extras != null && extras.containsKey("ga_custom_event")) {
            action = extras.get("ga_action");
            label = extras.get("ga_label");
        } else {
            String[] name_and_value = activityContext.getResources().getStringArray(resourceId);
            // Default case: for the array {"share"}, this sends category "events", action "action"
            // and label "share".
            action = "action";
            label = name_and_value[0];
        }
        ga_tracker.send(new HitBuilders.EventBuilder()
            .setCategory("events")
            .setAction(action)
            .setLabel(label)
            .build());
    }

    public void onActivityStart(Context activityContext) {
        ga_tracker.setScreenName(activityContext.getClass().getSimpleName());
        // This screen view carries the screen name set on the line above.
        ga_tracker.send(new HitBuilders.AppViewBuilder()
            .build());
    }

    public void onActivityStop(Context activityContext) {
    }

    @Override
    public void onTrackingException(Exception ex) {
    }
}
