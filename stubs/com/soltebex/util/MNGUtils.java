// Stand-in for com.soltebex.util.MNGUtils of the MNG ad SDK's core, which the tree's com.soltebex
// files lack.
package com.soltebex.util;

import android.content.Context;
import android.provider.Settings;

import com.soltebex.service.MNGAnalyticsService;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public final class MNGUtils {
    private MNGUtils() {
    }

    /**
     * The time from start to end in the given unit, cut to whole units.
     */
    public static long getDateDifferance(Date start, Date end, TimeUnit unit) {
        return unit.convert(end.getTime() - start.getTime(), TimeUnit.MILLISECONDS);
    }

    public static String getStringTimeStamp(String format, Date date) {
        return new SimpleDateFormat(format, Locale.US).format(date);
    }

    /**
     * The device's Android id stands for the advertising id.
     */
    public static String getAdvertisingId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static boolean isMyServiceRunning() {
        return MNGAnalyticsService.isRunning();
    }

    public static String buildUserAgent() {
        return System.getProperty("http.agent");
    }
}
