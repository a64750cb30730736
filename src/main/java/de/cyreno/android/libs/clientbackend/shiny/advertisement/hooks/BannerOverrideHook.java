/*
 * Interstitial hook that applies only when its parameter value is exactly "1". It passes every
 * event on down the chain. If the ad was opened before it closed, it also tells the advertisement
 * manager that an APP_START_VIDEO ad was viewed.
 */
package de.cyreno.android.libs.clientbackend.shiny.advertisement.hooks;

import android.util.Log;

import de.cyreno.android.libs.clientbackend.core.CFApplication;
import de.cyreno.android.libs.clientbackend.core.advertisement.settings_manager.AdvertisementSettingsManager;
import de.cyreno.android.libs.clientbackend.core.advertisement.settings_manager.IAPAdvertisementManagerFactory;

public class BannerOverrideHook extends InterstitialEventHook {
    public static final String PARAM_NAME = "banner_override";
    private static final String TAG = BannerOverrideHook.class.getSimpleName();

    /**
     * Set only in onAdOpened and never reset, so it stays true for the life of this hook.
     */
    private boolean adOpened = false;

    @Override
    public boolean isEnabled(String parameterValue) {
        Log.d(TAG, "isEnabled() called with: parameterValue = [" + parameterValue + "]");
        // null or any other string, e.g. "true", leaves the hook disabled.
        return "1".equals(parameterValue);
    }

    @Override
    public void onAdOpened() {
        Log.d(TAG, "onAdOpened() called with: ");
        super.onAdOpened();
        adOpened = true;
    }

    @Override
    public void onAdClosed() {
        Log.d(TAG, "onAdClosed() called with: adOpened=" + adOpened);
        super.onAdClosed();
        // A close with no prior open does not count as a view.
        if(adOpened){
            new IAPAdvertisementManagerFactory().getAdvertisementManager().notifyAdView(AdvertisementSettingsManager.AD_TYPE.APP_START_VIDEO, CFApplication.getAppContext(), true);
        }
    }
}
