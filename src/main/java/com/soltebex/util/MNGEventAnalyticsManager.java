/*
 * Uploads tracking events queued in MNGSharedPreferences to the event web service and uses the
 * server reply to set how often later uploads run. A lazily created shared instance serves as the
 * lock for the threaded upload, getSendInterval and getTrackingLength. sendAdEvents builds the
 * request body with getTracking and posts it. On HTTP 200 it empties the stored queue, stores the
 * returned interval and either starts MNGAnalyticsService or tells the running service the new
 * interval.
 */
package com.soltebex.util;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;

import com.soltebex.global.MNGConstants;
import com.soltebex.service.MNGAnalyticsService;
import com.soltebex.tasks.MNGEventPrintTask;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MNGEventAnalyticsManager {
    private static MNGEventAnalyticsManager mInstance = null;
    public static final String TAG = MNGEventAnalyticsManager.class.getSimpleName();

    public static MNGEventAnalyticsManager getInstance() {
        if (mInstance == null) {
            mInstance = new MNGEventAnalyticsManager();
        }
        return mInstance;
    }
    
    /**
     * Returns at once; the event is handed, with the shared instance and context, to a new
     * MNGEventPrintTask thread.
     */
    public void printEvent(MNGEvent event, Context context) {
    	new MNGEventPrintTask(getInstance(), event,context).start();
    }
    
    public void sendAdEventsFromThread(final Context context) {
    	new Thread(new Runnable() {
			
			@Override
			public void run() {
				     // Holding the shared instance keeps this upload from overlapping other
				     // threaded uploads and the locked reads in getSendInterval and
				     // getTrackingLength.
				     synchronized (mInstance) {
				    	 sendAdEvents(context);
				     }
				
			}
		}).start();
    	
    }

    public void sendAdEvents(Context context) {
        try {
            MNGSharedPreferences prefs = new MNGSharedPreferences(
                    context);
            String data = prefs.getTrackingEvents();
            // An empty stored string means nothing is queued, so no request is made.
            if (data.isEmpty())
            {
            	MNGDebugLog.e(TAG, "Data not found");
            }
            else {
                String appID = prefs.getAppId();
                HashMap<String, String> postHeaders = new HashMap<String, String>();
                postHeaders.put("android-id",
                        MNGUtils.getAdvertisingId(context));
                String trackingData = getTracking(data, prefs, context);
                MNGDebugLog.d(TAG, "Sending data to server " + trackingData);
                MNGWebClient.ResponseObject response = MNGWebClient.executeHttpPost(
                		MNGConstants.WebService.eventUrl(appID), postHeaders, trackingData,"Event-Rsync-Interval");

                if (response.getResponseCode() == HttpURLConnection.HTTP_OK)
                {
                    // The queue is emptied only after a 200 reply; any other response code, or an
                    // exception thrown before this point, leaves it stored for a later attempt.
                    prefs.setTrackingEvents(new JSONArray().toString());
                	long sendInterval = Long.parseLong(response.getExpires());
                	// Example: a reply interval of 300 with no service running starts the service;
                	// 300 with the service running and a stored -1 broadcasts 300 to it; 300 with
                	// a stored 60 only stores 300; 0 is stored as -1; a negative value is stored
                	// unchanged.
                	if (sendInterval > 0 && !MNGUtils.isMyServiceRunning()) {
                		context.startService(new Intent(context, MNGAnalyticsService.class));
                	}
                	else if (sendInterval > 0 && prefs.getTrackingEventsInterval() == -1) {
                		// Send the interval to the running service, only if the previous value was -1
                		Intent BrodcastIntent = new Intent("mng_local_msg");
						BrodcastIntent.putExtra("mng_local_brodcast_msg", "mng_local_msg_event");
						BrodcastIntent.putExtra("mng_local_brodcast_msg_time", sendInterval);
						LocalBroadcastManager.getInstance(context).sendBroadcast(BrodcastIntent);
                	}
                	else if (sendInterval == 0) {
                		sendInterval = -1;
                	}
                	prefs.setTrackingEventsInterval(sendInterval);
                    onSendEventsSucceed();
                } else {
                    onSendEventsFailed();
                }
            }
        } catch (JSONException e) {
            // Every failure path only logs; nothing is retried here.
            onSendEventsFailed();
        } catch (IOException e) {
            onSendEventsFailed();
        } catch (Exception e) {
            onSendEventsFailed();
        }

    }

    private void onSendEventsFailed() {
    	MNGDebugLog.e(TAG,"Send data did fail");
    }

    private void onSendEventsSucceed() {
    	MNGDebugLog.d(TAG, "Successfully delivered device data to server");
    }

    public long getSendInterval(Context context) {
    	long interval = -1;
    	synchronized (mInstance) {
    		MNGSharedPreferences preferences = new MNGSharedPreferences(context);
    		interval = preferences.getTrackingEventsInterval();
		}
    	return interval;
    }
    
    /**
     * Counts the queued events, returning 0 when nothing is stored or the stored text is not a
     * valid JSON array.
     */
    public int getTrackingLength(Context context) {
    	synchronized (mInstance) {
    		int length = 0;
    		MNGSharedPreferences preferences = new MNGSharedPreferences(context);
    		String data = preferences.getTrackingEvents();
    		if (!data.isEmpty()) {
    			try {
					JSONArray events = new JSONArray(data);
					length = events.length();
				} catch (JSONException e) {
					e.printStackTrace();
				}
    		}
    		return length;
		}
    }

    private String getTracking(String data,
                               MNGSharedPreferences preferences, Context context) throws JSONException {

        JSONObject result = new JSONObject();
        String appID = preferences.getAppId();
        result.put("appid", appID);
        // Drops the leading character, so the field holds "2.0".
        result.put("version", "v2.0".substring(1, "v2.0".length()));
        String appName = preferences.getAppName();
        result.put("appName", appName);
        String bundleId = context.getPackageName();
        result.put("bundleId", bundleId);
        result.put("os", "Android");
        result.put("osVersion", Build.VERSION.RELEASE);
        result.put("ua", MNGUtils.buildUserAgent());
        result.put("deviceId",
                MNGUtils.getAdvertisingId(context));

        Locale currentLocale = context.getResources().getConfiguration().locale;
        // The Locale object is stored as is and written out through its toString, for example
        // "en_US".
        result.put("locale", currentLocale);
        // Stored text that is not a JSON array throws here, and sendAdEvents then reports the send
        // as failed.
        JSONArray events = new JSONArray(data);
        result.put("event", events);
        return result.toString();
    }
}
