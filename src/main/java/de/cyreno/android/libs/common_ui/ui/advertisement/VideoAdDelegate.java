/*
 * Decides whether a video interstitial should play and, if so, requests it. doLoadData asks the
 * advertisement manager whether this ad type should be displayed and stores the answer in
 * isVideoAdEnabled. showAdvertisement only reads that flag, so doLoadData's promise must resolve
 * before showAdvertisement is called, or the flag is still false and no ad is requested.
 */
package de.cyreno.android.libs.common_ui.ui.advertisement;

import android.support.v4.app.FragmentActivity;

import de.cyreno.android.libs.clientbackend.core.CFApplication;
import de.cyreno.android.libs.clientbackend.core.advertisement.settings_manager.AdvertisementSettingsManager;
import de.cyreno.android.libs.clientbackend.core.advertisement.settings_manager.IAPAdvertisementManagerFactory;
import de.cyreno.android.libs.clientbackend.shiny.advertisement.DfpInterstitialAd;
import de.cyreno.android.libs.clientbackend.shiny.helper.deferreds.FailDelegation;
import de.cyreno.android.libs.clientbackend.shiny.helper.deferreds.SimpleDeferred;
import de.cyreno.android.libs.clientbackend.shiny.helper.deferreds.SuccessPromise;

import org.jdeferred.AlwaysCallback;
import org.jdeferred.Deferred;
import org.jdeferred.DoneCallback;
import org.jdeferred.Promise;
import org.jdeferred.impl.DeferredObject;

public class VideoAdDelegate {
    /**
     * Ad type passed to the settings check in doLoadData.
     */
    private AdvertisementSettingsManager.AD_TYPE adType;
    /**
     * String resource id, resolved against the activity when the request is made.
     */
    private int mediationId;
    /**
     * Written by doLoadData's callback and read by showAdvertisement, so it stays false until the
     * settings check completes.
     */
    protected boolean isVideoAdEnabled = false;

    public VideoAdDelegate(AdvertisementSettingsManager.AD_TYPE adType, int mediationId) {
        this.adType = adType;
        this.mediationId = mediationId;
    }


    public Promise<Void, Exception, ?> doLoadData() {

        final SimpleDeferred checkAdSettingsDfd = new SimpleDeferred();

        new IAPAdvertisementManagerFactory().getAdvertisementManager().shouldDisplayAd(adType, CFApplication.getAppContext()).always(new AlwaysCallback<Boolean, Exception>() {
            @Override
            public void onAlways(Promise.State state, Boolean displayAd, Exception e) {
                // A rejected check and a false answer both disable the ad. The deferred is
                // resolved in every case, so doLoadData's promise never fails.
                isVideoAdEnabled = state == Promise.State.RESOLVED && displayAd;
                checkAdSettingsDfd.resolve();
            }
        });

        return checkAdSettingsDfd.promise();
    }

    /**
     * Resolves with the request's Boolean result when the ad is enabled and resolves false with no
     * request when it is disabled. A failed request is passed to FailDelegation together with
     * adDeferred.
     */
    public Promise<Boolean, Exception, Void> showAdvertisement(final FragmentActivity activity) {

        final Deferred<Boolean, Exception, Void> adDeferred = new DeferredObject<>();

        if (isVideoAdEnabled) {
            makeAdRequest(activity).done(new DoneCallback<Boolean>() {
                @Override
                public void onDone(Boolean result) {
                    adDeferred.resolve(result);
                }
            }).fail(new FailDelegation<>(adDeferred) );
        }
        else
        {
            adDeferred.resolve(false);
        }

        return adDeferred.promise();
    }

    /**
     * Protected so subclasses can replace the request. The mediation resource is turned into text
     * through the activity and handed to requestAd.
     */
    protected SuccessPromise<Boolean> makeAdRequest(FragmentActivity activity) {
        return new DfpInterstitialAd(activity).requestAd(activity.getString(mediationId));
    }

    public boolean isVideoAdEnabled() {
        return isVideoAdEnabled;
    }
}
