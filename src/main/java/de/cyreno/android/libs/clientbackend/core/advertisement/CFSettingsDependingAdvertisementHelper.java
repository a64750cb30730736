package de.cyreno.android.libs.clientbackend.core.advertisement;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import de.cyreno.android.libs.clientbackend.core.advertisement.settings_manager.AdvertisementSettingsManager;
import de.cyreno.android.libs.clientbackend.core.advertisement.settings_manager.DefaultAdvertisementManagerFactory;
import de.cyreno.android.libs.clientbackend.shiny.helper.deferreds.UIDoneCallback;
import de.cyreno.android.libs.clientbackend.shiny.helper.deferreds.UIFailCallback;

/**
 * A normal CFAdvertisementHelper, that uses an AdvertisementSettingsManager to check if the
 * advertisement should be displayed
 *
 * How ads will look finally:
 * CFSettingsDependingAdvertisementHelper -> CFAdFrameworkManager -> Ads Framework Instances
 */
public abstract class CFSettingsDependingAdvertisementHelper extends CFAdvertisementHelper {

    /**
     * This constructor is using the base constructor of the CFAdvertisementHelper class
     *
     * Then calling the abstract initAds method, so that the framework instances can be chosen
     *
     * @param context The Context of the current Fragment/Activity
     */
    public CFSettingsDependingAdvertisementHelper(Context context) {
        super(context);
    }

    /**
     * This constructor is using the constructor with parameter of the base CFAdvertisementHelper
     * class
     *
     * Then calling the abstract initAds method, so that the framework instances can be chosen
     *
     * @param context The Context of the current Fragment/Activity
     */
    public CFSettingsDependingAdvertisementHelper(Context context, CFAdFrameworkStatisticsCollector statisticsCollector) {
        super(context, statisticsCollector);
    }

    /**
     * This method is used to set which AdvertisementManager to use
     *
     * Override it to return a custom AdvertisementSettingsManager. By default the manager
     * created by the DefaultAdvertisementManagerFactory is used.
     *
     * @return the AdvertisementSettingsManager to use for checking if there are ads to show
     */
    protected AdvertisementSettingsManager getAdvertisementSettingsManager() {
        // A new manager is created on every requestAd call.
        return new DefaultAdvertisementManagerFactory().getAdvertisementManager();
    }

    /**
     * This method checks if the ad should be loaded / displayed right now
     *
     * @param activity the Activity, which will be used as context
     */
    public void requestAd(final ViewGroup ad_container, final Activity activity) {
        // The settings check is asynchronous. The container is shown before the ad loads, and it
        // is hidden when the answer is negative or the check fails. Both callbacks are wrapped
        // through UIDoneCallback and UIFailCallback, which are given the activity.
        this.getAdvertisementSettingsManager().
                shouldDisplayAd(AdvertisementSettingsManager.AD_TYPE.BANNER, activity).
                done(new UIDoneCallback<Boolean>(activity) {
                    @Override
                    public void done(Boolean displayBannerAd) {
                        if (displayBannerAd) {
                            ad_container.setVisibility(View.VISIBLE);
                            // The qualified super call reaches CFAdvertisementHelper's banner
                            // request from inside the anonymous callback, not this overload.
                            CFSettingsDependingAdvertisementHelper.super.requestAd(ad_container);
                        } else {
                            ad_container.setVisibility(View.GONE);
                        }
                    }
                }).fail(new UIFailCallback<Exception>(activity) {
                    /**
                     * Should hide the ad container because ad can not be requested
                     * @param e the occured exception
                     */
                    @Override
                    public void fail(Exception e) {
                        ad_container.setVisibility(View.GONE);
                    }
                });
    }
}
