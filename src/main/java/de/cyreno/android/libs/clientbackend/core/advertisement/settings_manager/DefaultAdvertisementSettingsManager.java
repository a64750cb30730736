/*
 * Ends the decision chain. It needs no dependencies, always allows banners and video-player ads,
 * allows app-start video only on a connected Wi-Fi network, and ignores notifications. Because it
 * overrides every hook, it never calls its wrapped manager and can be built with null.
 */
package de.cyreno.android.libs.clientbackend.core.advertisement.settings_manager;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;
import java.util.List;

import org.jdeferred.Promise;

public class DefaultAdvertisementSettingsManager extends AdvertisementSettingsManagerDecorator{
    public DefaultAdvertisementSettingsManager(AdvertisementSettingsManager nextManager) {
        super(nextManager);
    }

    @Override
    protected List<Promise<?, Exception, ?>> fetchDependencies(AD_TYPE adType, Context context) {
        // Returns a fresh list on each call, because outer decorators add their own promises to
        // it.
        return new ArrayList<>();
    }

    @Override
    protected boolean shouldDisplayBannerAd(Context context) {
        // Always true, so banners depend only on the outer checks.
        return true;
    }

    @Override
    protected boolean shouldDisplayAppStartVideoAd(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        // devices without wifi hardware report no network info
        return wifi != null && wifi.isConnected();
    }

    @Override
    protected boolean shouldDisplayVideoPlayerVideoAd(Context context) {
        return true;
    }

    @Override
    protected void notifyAppStartVideoAdView(Context context, Object meta) {

    }

    @Override
    protected void notifyBannerAdView(Context context, Object meta) {

    }

    @Override
    protected void notifyVideoPlayerVideoAdView(Context context, Object meta) {

    }
}
