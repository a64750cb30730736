/*
 * Routes tracking callbacks to the shared TrackingManager singleton. The constructor sets it up
 * with the app_id string, the value 60.0 and the application context. Activity start opens a
 * session, and activity stop closes it and then sends to the server.
 */
package de.cyreno.android.libs.clientbackend.tracking.handler;

import android.content.Context;

import de.cyreno.android.libs.clientbackend.R;
import de.cyreno.android.libs.clientbackend.shiny.tracking.TrackingManager;
import de.cyreno.android.libs.clientbackend.tracking.TrackingHandler;

import java.util.Map;

public class CyrenoTrackingHandler implements TrackingHandler{

    public CyrenoTrackingHandler(Context context)
    {
        TrackingManager.getInstance().setup(
            context.getString(R.string.app_id),
            60.0F,
            context.getApplicationContext());
    }

    @Override
    public void onPageView(Context activityContext, int resourceId, Map<String, String> extras) {
        // resourceId and extras are ignored, so every page view is logged identically.
        TrackingManager.getInstance().logPageView();
    }

    @Override
    public void onEvent(Context activityContext, int resourceId, Map<String, String> extras) {
        String[] name_and_value = activityContext.getResources().getStringArray(resourceId);
        // Only the first array entry is used as the event name, and an empty array throws
        // ArrayIndexOutOfBoundsException; extras, which may be null, are passed on unchanged.
        TrackingManager.getInstance().logEvent(name_and_value[0], extras);
    }

    @Override
    public void onActivityStart(Context activityContext) {
        TrackingManager.getInstance().startSession();
    }

    @Override
    public void onActivityStop(Context activityContext) {
        // Each activity stop ends the session first and then triggers a send.
        TrackingManager.getInstance().stopSession();
        TrackingManager.getInstance().sendToServer();
    }

    public void onTrackingException(Exception ex) {

    }
}
