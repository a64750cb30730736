// Stand-in for INFOnline's IOLSession (the INFOnline library is not on Maven Central): it sends
// nothing anywhere and only logs what it is given.
package de.infonline.lib;

import android.content.Context;
import android.util.Log;

public final class IOLSession {
    private static final String TAG = "IOLSession";

    private IOLSession() {
    }

    public static void initIOLSession(Context context, String offerIdentifier, boolean debug) {
        Log.d(TAG, "initIOLSession: " + offerIdentifier);
    }

    public static void logEvent(IOLEventType type, String code, String comment) {
        Log.d(TAG, "logEvent: " + type + " " + code);
    }

    public static void onActivityStart() {
    }

    public static void onActivityStop() {
    }
}
