/*
 * Reports page views and activity lifecycle to the IOLSession library. The constructor starts the
 * session with the agof_site_code string, and page views log a ViewAppeared event. Events and
 * exceptions are ignored.
 */
package de.cyreno.android.libs.clientbackend.tracking.handler;

import android.content.Context;

import de.cyreno.android.libs.clientbackend.R;
import de.cyreno.android.libs.clientbackend.tracking.TrackingHandler;
import de.infonline.lib.IOLEventType;
import de.infonline.lib.IOLSession;

import java.util.Map;

public class AgofTrackingHandler implements TrackingHandler{

    public AgofTrackingHandler(Context context)
    {
        String agofSiteCode = context.getString(R.string.agof_site_code);
        // Passes the application context, which outlives whatever Activity context the caller
        // supplied.
        IOLSession.initIOLSession(context.getApplicationContext(), agofSiteCode, false);
    }

    @Override
    public void onPageView(Context activityContext, int resourceId, Map<String, String> extras) {
        // resourceId names a string array whose second entry is sent. Arrays with fewer than two
        // entries log nothing: {"Home"} is skipped, while {"Home","home"} logs "home".
        String[] name_and_value = activityContext.getResources().getStringArray(resourceId);
        if(name_and_value.length > 1)
            IOLSession.logEvent(IOLEventType.ViewAppeared, name_and_value[1], "");
    }

    @Override
    public void onEvent(Context activityContext, int resourceId, Map<String, String> extras) {

    }

    @Override
    public void onActivityStart(Context activityContext) {
        IOLSession.onActivityStart();
    }

    @Override
    public void onActivityStop(Context activityContext) {
        IOLSession.onActivityStop();
    }

    public void onTrackingException(Exception ex) {

    }
}
