/*
 * Applies server client settings to banner and app-start video decisions, on top of the wrapped
 * manager. fetchDependencies adds a cache lookup whose result is stored in a field. The decision
 * hooks later read that field on the background thread, and fall back to defaults while it is
 * null. Both decisions also consult the last video display time, which is kept in default shared
 * preferences and written by notifyAppStartVideoAdView.
 */
package de.cyreno.android.libs.clientbackend.core.advertisement.settings_manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import de.cyreno.android.libs.clientbackend.R;
import de.cyreno.android.libs.clientbackend.shiny.cache.CacheController;
import de.cyreno.android.libs.clientbackend.shiny.data.CFClientSettings;
import de.cyreno.android.libs.clientbackend.shiny.models.models.CFClientSettingsModel;

import java.util.List;

import org.jdeferred.DoneCallback;
import org.jdeferred.Promise;
import org.joda.time.DateTime;
import org.joda.time.Interval;

@Deprecated
public class ClientSettingsDependingAdvertisementSettingsManager extends AdvertisementSettingsManagerDecorator {

    private static final double DEFAULT_VIDEO_AD_RATIO = 0.0;
    private static final boolean defaultDisplayBannerAds = true;
    private static final boolean defaultOverrideBannerAds = true;
    private static final String PREFKEY_LAST_VIDEO_AD_DISPLAY = "last_video_display";

    private CFClientSettingsModel clientSettingsModel;

    public ClientSettingsDependingAdvertisementSettingsManager(final AdvertisementSettingsManager nextManager) {
        super(nextManager);
    }

    /**
     * Runs from the most recent 04:00 to the 04:00 after it, with the start inclusive and the end
     * exclusive. Called at 15:30, it covers 04:00 today until 04:00 the next day.
     */
    private static Interval getCurrentAdInterval() {
        DateTime now = DateTime.now();
        // Sets the time of day to 04:00:00.000 on today's date.
        DateTime start = now.withMillisOfSecond(0).withSecondOfMinute(0).withMinuteOfHour(0).withHourOfDay(4);
        // At 02:10, today's 04:00 is still ahead, so the window starts at 04:00 yesterday.
        if (start.isAfter(now)) {
            start = start.minusDays(1);
        }
        DateTime end = new DateTime(start).plusDays(1);

        return new Interval(start, end);
    }

    @Override
    protected List<Promise<?, Exception, ?>> fetchDependencies(AD_TYPE adType, Context context) {
        // The wrapped manager's list is extended in place, so that list must be mutable.
        List<Promise<?, Exception, ?>> dependencies = super.fetchDependencies(adType, context);

        dependencies.add(CacheController
                .getInstance()
                .get(CFClientSettingsModel.class)
                .done(new DoneCallback<CFClientSettingsModel>() {
                    @Override
                    public void onDone(CFClientSettingsModel cfClientSettingsModel) {
                        // Runs when the cache promise resolves. This happens before the decision,
                        // because the promise is among the awaited dependencies.
                        ClientSettingsDependingAdvertisementSettingsManager.this.clientSettingsModel = cfClientSettingsModel;
                    }
                })
        );

        return dependencies;
    }

    @Override
    protected boolean shouldDisplayBannerAd(final Context context) {
        boolean doDisplayBanners = true;
        boolean display_banners, override_banners;

        // Without loaded settings, both flags default to true. Banners are then hidden only when a
        // video was shown in the current window.
        if (clientSettingsModel == null) {
            display_banners = defaultDisplayBannerAds;
            override_banners = defaultOverrideBannerAds;
        } else {
            String keyDisplayBanners = context.getString(R.string.settings_key_banner_ads_enabled);
            String keyBannerOverride = context.getString(R.string.settings_key_banner_ads_override);

            CFClientSettings settings = clientSettingsModel.getData();
            display_banners = settings.getSetting(keyDisplayBanners, defaultDisplayBannerAds);
            override_banners = settings.getSetting(keyBannerOverride, defaultOverrideBannerAds);
        }


        if (!display_banners) {
            doDisplayBanners = false;
        } else {
            if (override_banners) {
                DateTime lastVideoAdDisplay = getLastVideoAdDisplay(context);
                // With override on, an app-start video shown at any time since the last 04:00
                // suppresses banners until the next 04:00.
                if (getCurrentAdInterval().contains(lastVideoAdDisplay)) {
                    doDisplayBanners = false;
                }
            }
        }

        // This check can only veto the ad; the wrapped manager must still agree.
        return doDisplayBanners && super.shouldDisplayBannerAd(context);
    }

    @Override
    protected boolean shouldDisplayAppStartVideoAd(final Context context) {
        boolean doShowVideo = true;

        DateTime lastVideoAdDisplay = getLastVideoAdDisplay(context);
        // At most one app-start video is shown per 04:00 window.
        if (getCurrentAdInterval().contains(lastVideoAdDisplay)) {
            doShowVideo = false;
        } else {

            double videoRatio;
            if (clientSettingsModel == null) {
                videoRatio = DEFAULT_VIDEO_AD_RATIO;
            } else {
                String keyVideoRatio = context.getString(R.string.settings_key_video_ads_ratio);
                CFClientSettings settings = clientSettingsModel.getData();
                videoRatio = settings.getSetting(keyVideoRatio, DEFAULT_VIDEO_AD_RATIO);
            }

            // A ratio of 0, which is also the default, never shows a video. A ratio below 1 shows
            // one with that probability: 0.25 passes when Math.random() returns below 0.25, about
            // one call in four. A ratio of 1 or more keeps the value true. A negative ratio never
            // passes.
            if (videoRatio == 0) {
                doShowVideo = false;
            } else if (videoRatio < 1) {
                if (Math.random() < videoRatio) {
                    doShowVideo = true;
                } else {
                    doShowVideo = false;
                }
            }


        }
        return doShowVideo && super.shouldDisplayAppStartVideoAd(context);
    }

    private DateTime getLastVideoAdDisplay(final Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // With no stored value the time is 0, the epoch, which no current window contains, so the
        // first decision is not blocked.
        long lastVideoAdTime = sharedPreferences.getLong(PREFKEY_LAST_VIDEO_AD_DISPLAY, 0);

        DateTime lastVideoAdDisplay = new DateTime(lastVideoAdTime);
        return lastVideoAdDisplay;
    }

    @Override
    protected void notifyAppStartVideoAdView(final Context context, final Object meta) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        // Records the time on every notification, whatever the meta value is. commit writes
        // synchronously on the AsyncTask thread that notifyAdView uses.
        editor.putLong(PREFKEY_LAST_VIDEO_AD_DISPLAY, DateTime.now().getMillis()).commit();

        super.notifyAppStartVideoAdView(context, meta);
    }
}
