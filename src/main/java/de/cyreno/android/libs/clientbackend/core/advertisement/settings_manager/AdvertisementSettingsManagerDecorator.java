/*
 * Forwards every hook to a wrapped manager, so a subclass overrides only the checks it adds and
 * calls super to continue the chain. The outermost manager's shouldDisplayAd drives the whole
 * chain. Each override typically combines its own verdict with the wrapped manager's result.
 */
package de.cyreno.android.libs.clientbackend.core.advertisement.settings_manager;

import android.content.Context;

import java.util.List;

import org.jdeferred.Promise;

public class AdvertisementSettingsManagerDecorator extends AdvertisementSettingsManager {

    /**
     * This is the next link in the chain, and it is dereferenced on every forwarded call. A null
     * value therefore only works when the subclass overrides every hook, as
     * DefaultAdvertisementSettingsManager does.
     */
    private AdvertisementSettingsManager nextManager;

    public AdvertisementSettingsManagerDecorator(final AdvertisementSettingsManager nextManager) {
        super();

        this.nextManager = nextManager;
    }

    @Override
    protected List<Promise<?, Exception, ?>> fetchDependencies(final AD_TYPE adType, final Context context) {
        return this.nextManager.fetchDependencies(adType, context);
    }

    @Override
    protected boolean shouldDisplayBannerAd(final Context context) {
        return this.nextManager.shouldDisplayBannerAd(context);
    }

    @Override
    protected boolean shouldDisplayAppStartVideoAd(final Context context) {
        return this.nextManager.shouldDisplayAppStartVideoAd(context);
    }

    @Override
    protected boolean shouldDisplayVideoPlayerVideoAd(Context context) {
        return this.nextManager.shouldDisplayVideoPlayerVideoAd(context);
    }

    @Override
    protected void notifyAppStartVideoAdView(Context context, Object meta) {
        this.nextManager.notifyAppStartVideoAdView(context, meta);
    }

    @Override
    protected void notifyBannerAdView(Context context, Object meta) {
        this.nextManager.notifyBannerAdView(context, meta);
    }

    @Override
    protected void notifyVideoPlayerVideoAdView(Context context, Object meta) {
        this.nextManager.notifyVideoPlayerVideoAdView(context, meta);
    }
}
