/*
 * Limits app-start video ads to one per window running from 04:00 to the next 04:00, and hides
 * banners during a window in which such a video played. The last video time is read from default
 * shared preferences. notifyAppStartVideoAdView writes it only when meta is Boolean true.
 * Video-player decisions and dependencies pass straight to the wrapped manager.
 */
package de.cyreno.android.libs.clientbackend.core.advertisement.settings_manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.List;

import org.jdeferred.Promise;
import org.joda.time.DateTime;
import org.joda.time.Interval;

public class LocalTimeoutAdvertisementSettingsManager extends AdvertisementSettingsManagerDecorator {

    /**
     * The client-settings manager uses the same key, so both read and write one shared timestamp.
     */
    private static final String PREFKEY_LAST_VIDEO_AD_DISPLAY = "last_video_display";

    public LocalTimeoutAdvertisementSettingsManager(AdvertisementSettingsManager nextManager) {
        super(nextManager);
    }

    private static Interval getCurrentAdInterval() {
        // Moves now to 04:00:00.000 on today's date. At 15:30, for example, the window runs from
        // 04:00 today until 04:00 tomorrow.
        DateTime start = DateTime.now().withMillisOfSecond(0).withSecondOfMinute(0).withMinuteOfHour(0).withHourOfDay(4);
        // Before 04:00 the current window began at 04:00 the day before.
        if (start.isAfterNow()) {
            start = start.minusDays(1);
        }
        DateTime end = new DateTime(start).plusDays(1);

        return new Interval(start, end);
    }

    @Override
    protected List<Promise<?, Exception, ?>> fetchDependencies(AD_TYPE adType, Context context) {
        return super.fetchDependencies(adType, context);
    }

    @Override
    protected boolean shouldDisplayBannerAd(Context context) {
        boolean doDisplayBanners = true;


        DateTime lastVideoAdDisplay = getLastVideoAdDisplay(context);
        // Interval.contains includes the start and excludes the end, so a video at exactly 04:00
        // counts for the window it opens.
        if (getCurrentAdInterval().contains(lastVideoAdDisplay)) {
            doDisplayBanners = false;
        }


        return doDisplayBanners && super.shouldDisplayBannerAd(context);
    }

    @Override
    protected boolean shouldDisplayAppStartVideoAd(Context context) {
        boolean doShowVideo = true;

        DateTime lastVideoAdDisplay = getLastVideoAdDisplay(context);
        if (getCurrentAdInterval().contains(lastVideoAdDisplay)) {
            doShowVideo = false;
        }

        return doShowVideo && super.shouldDisplayAppStartVideoAd(context);
    }

    private DateTime getLastVideoAdDisplay(final Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // A missing entry reads as 0, the epoch, which lies outside any current window, so nothing
        // is blocked before the first recorded video.
        long lastVideoAdTime = sharedPreferences.getLong(PREFKEY_LAST_VIDEO_AD_DISPLAY, 0);

        DateTime lastVideoAdDisplay = new DateTime(lastVideoAdTime);
        return lastVideoAdDisplay;
    }

    @Override
    protected void notifyAppStartVideoAdView(Context context, Object meta) {
        // Any meta other than Boolean true, including null, leaves the stored time unchanged.
        boolean isVideoPlaying = meta instanceof Boolean && (Boolean) meta;
        if (isVideoPlaying) {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
            editor.putLong(PREFKEY_LAST_VIDEO_AD_DISPLAY, DateTime.now().getMillis()).commit();
        }

        super.notifyAppStartVideoAdView(context, meta);

    }
}
