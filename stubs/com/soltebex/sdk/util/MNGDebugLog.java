// Stand-in for com.soltebex.sdk.util.MNGDebugLog of the MNG ad SDK's core, which the tree's
// com.soltebex files lack.
package com.soltebex.sdk.util;

import android.util.Log;

public final class MNGDebugLog {
    private MNGDebugLog() {
    }

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }
}
