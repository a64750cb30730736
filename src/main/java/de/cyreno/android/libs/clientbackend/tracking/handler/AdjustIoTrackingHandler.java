/*
 * Forwards tracking callbacks to the Adjust SDK. The constructor configures and starts the SDK
 * from app resources. onEvent sends an Adjust event only for resource ids registered through
 * addEventToken, and activity start and stop map to Adjust resume and pause. Page views and
 * exceptions are ignored.
 */
package de.cyreno.android.libs.clientbackend.tracking.handler;

import android.app.Activity;
import android.content.Context;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.LogLevel;

import de.cyreno.android.libs.clientbackend.R;
import de.cyreno.android.libs.clientbackend.tracking.TrackingHandler;

import java.util.HashMap;
import java.util.Map;

public class AdjustIoTrackingHandler implements TrackingHandler {
    /**
     * Maps a tracking resource id to its Adjust event token. It is static, so tokens registered at
     * any time apply to every handler instance, and every access locks on the map because HashMap
     * is not synchronized.
     */
    private final static Map<Integer, String> EVENT_TOKEN_MAP = new HashMap<>();

    public static void addEventToken(int trackingId, String eventToken) {
        synchronized (EVENT_TOKEN_MAP) {
            // Registering the same id again replaces the earlier token.
            EVENT_TOKEN_MAP.put(trackingId, eventToken);
        }
    }

    public AdjustIoTrackingHandler(Context context) {
        String appToken = context.getString(R.string.adjust_app_token);
        boolean debug = context.getResources().getBoolean(R.bool.debug);

        // The debug boolean resource picks the sandbox or production environment and also turns on
        // debug logging below.
        String environment = debug ? AdjustConfig.ENVIRONMENT_SANDBOX : AdjustConfig.ENVIRONMENT_PRODUCTION;
        AdjustConfig config = new AdjustConfig(context, appToken, environment);
        if (debug) {
            config.setLogLevel(LogLevel.DEBUG);
        }

        Adjust.onCreate(config);
    }

    @Override
    public void onPageView(Context activityContext, int resourceId, Map<String, String> extras) {

    }

    @Override
    public void onEvent(Context activityContext, int resourceId, Map<String, String> extras) {
        synchronized (EVENT_TOKEN_MAP) {
            // Ids without a registered token are dropped without any call to Adjust.
            if (EVENT_TOKEN_MAP.containsKey(resourceId)) {
                Adjust.trackEvent(new AdjustEvent(EVENT_TOKEN_MAP.get(resourceId)));
            }
        }
    }

    @Override
    public void onActivityStart(Context activityContext) {
        // Resume is reported only for Activity contexts, while onActivityStop pauses for any
        // context.
        if (activityContext instanceof Activity) {
            Adjust.onResume();
        }
    }

    @Override
    public void onActivityStop(Context activityContext) {
        Adjust.onPause();
    }

    @Override
    public void onTrackingException(Exception ex) {

    }
}
