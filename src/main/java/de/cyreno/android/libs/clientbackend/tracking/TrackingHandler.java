/*
 * Contract each tracking backend implements to receive the page views, events, activity starts and
 * stops, and handler exceptions that CFTrackingHub dispatches.
 */
package de.cyreno.android.libs.clientbackend.tracking;

import android.content.Context;

import java.util.Map;

public interface TrackingHandler {

    public void onPageView(Context context, int trackingRessource, Map<String, String> params);

    public void onEvent(Context context, int trackingRessource, Map<String, String> params);

    public void onActivityStart(Context context);

    public void onActivityStop(Context context);

    public void onTrackingException(Exception e);
}
