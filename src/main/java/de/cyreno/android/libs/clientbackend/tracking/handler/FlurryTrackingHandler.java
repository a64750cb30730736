/*
 * Forwards tracking to FlurryAgent. Activity start opens a Flurry session with an API key chosen
 * per partner, and stop ends it. Page views and events are both logged as Flurry events named by
 * the first entry of a string array resource. There is no constructor setup; the session calls
 * carry the context.
 */
package de.cyreno.android.libs.clientbackend.tracking.handler;

import android.content.Context;

import com.flurry.android.FlurryAgent;

import de.cyreno.android.libs.clientbackend.core.partner.PartnerFactory;
import de.cyreno.android.libs.clientbackend.tracking.TrackingHandler;

import java.util.Map;

public class FlurryTrackingHandler implements TrackingHandler
{
    @Override
    public void onPageView(Context activityContext, int resourceId, Map<String, String> extras)
    {
        // log page view
        FlurryAgent.onPageView();
        // The page view is also logged as a named event, under the same name onEvent would use for
        // this resource.
        String[] name_and_value = activityContext.getResources().getStringArray(resourceId);

        // Null extras select the logEvent overload without parameters.
        if (extras != null) {
            FlurryAgent.logEvent(name_and_value[0], extras);
        }
        else {
            FlurryAgent.logEvent(name_and_value[0]);
        }
    }

    @Override
    public void onEvent(Context activityContext, int resourceId, Map<String, String> extras)
    {
        String[] name_and_value = activityContext.getResources().getStringArray(resourceId);

        if (extras != null) {
            FlurryAgent.logEvent(name_and_value[0], extras);
        }
        else {
            FlurryAgent.logEvent(name_and_value[0]);
        }
    }

    @Override
    public void onActivityStart(Context activityContext)
    {
        // The key is resolved by name through the current partner, so each partner can supply its
        // own flurry_api_key string; the lookup repeats on every start.
        int res_id = PartnerFactory.getPartner().getRessourceId(activityContext, "flurry_api_key", "string");
        String flurry_api_key = activityContext.getString(res_id);
        FlurryAgent.onStartSession(activityContext, flurry_api_key);
    }

    @Override
    public void onActivityStop(Context activityContext)
    {
        FlurryAgent.onEndSession(activityContext);
    }

    @Override
    public void onTrackingException(Exception ex)
    {

    }
}
