/*
 * Suppresses ads according to a feature matrix fetched before each decision. fetchDependencies
 * adds a promise that resolves once the fetch settles, whether the fetch succeeded or not, and
 * stores a successful result in a field. The decision hooks then combine the matrix flags with the
 * wrapped manager's answer. While no matrix has been stored, they defer to the wrapped manager
 * alone.
 */
package de.cyreno.android.libs.clientbackend.core.advertisement.settings_manager;

import android.content.Context;

import de.cyreno.android.libs.clientbackend.shiny.helper.data.FeatureMatrixManager;
import de.cyreno.android.libs.clientbackend.shiny.helper.deferreds.SimpleDeferred;
import de.cyreno.android.libs.clientbackend.shiny.models.models.CFFeatureMatrixModel;

import java.util.List;

import org.jdeferred.AlwaysCallback;
import org.jdeferred.Promise;

public class IAPDependingAdvertisementSettingsManager extends AdvertisementSettingsManagerDecorator {

    /**
     * Kept across decisions, so after a failed fetch the value from an earlier success, if any, is
     * still used.
     */
    private CFFeatureMatrixModel featureMatrixModel;

    public IAPDependingAdvertisementSettingsManager(AdvertisementSettingsManager nextManager) {
        super(nextManager);
    }

    @Override
    protected List<Promise<?, Exception, ?>> fetchDependencies(AD_TYPE adType, Context context) {
        List<Promise<?, Exception, ?>> dependencies = super.fetchDependencies(adType, context);

        // A separate deferred is awaited instead of the fetch promise, so a failed fetch never
        // rejects shouldDisplayAd.
        final SimpleDeferred dfd = new SimpleDeferred();
        dependencies.add(dfd.promise());

        requestFeatureMatrix(context).always(new AlwaysCallback<CFFeatureMatrixModel, Exception>() {
            @Override
            public void onAlways(Promise.State state, CFFeatureMatrixModel cfFeatureMatrixModel, Exception e) {
                if (state == Promise.State.RESOLVED) {
                    IAPDependingAdvertisementSettingsManager.this.featureMatrixModel = cfFeatureMatrixModel;
                }

                // Resolved in both states, and only after the field is set, so the decision sees
                // the new matrix whenever the fetch succeeded.
                dfd.resolve();
            }
        });

        return dependencies;
    }

    /**
     * Protected so that subclasses can supply the matrix from another source.
     */
    protected Promise<CFFeatureMatrixModel, Exception, Void> requestFeatureMatrix(Context context) {
        return FeatureMatrixManager.getFeatureMatrix(context);
    }

    @Override
    protected boolean shouldDisplayBannerAd(final Context context) {
        boolean shouldDisplayBannerAd;

        if (featureMatrixModel == null) {
            // fallback to previous decision chain settings
            shouldDisplayBannerAd = super.shouldDisplayBannerAd(context);
        } else {
            // When the noads flag is set, the wrapped manager is not asked at all, because &&
            // short-circuits.
            shouldDisplayBannerAd = !featureMatrixModel.getData().isNoads_enabled() && super.shouldDisplayBannerAd(context);
        }

        return shouldDisplayBannerAd;
    }

    @Override
    protected boolean shouldDisplayAppStartVideoAd(final Context context) {
        boolean shouldDisplayAppStartVideoAd;
        if (featureMatrixModel == null) {
            // fallback to previous decision chain settings
            shouldDisplayAppStartVideoAd = super.shouldDisplayAppStartVideoAd(context);
        } else {
            shouldDisplayAppStartVideoAd = !featureMatrixModel.getData().isNoads_enabled() && super.shouldDisplayAppStartVideoAd(context);
        }

        return shouldDisplayAppStartVideoAd;
    }

    @Override
    protected boolean shouldDisplayVideoPlayerVideoAd(final Context context) {
        boolean shouldDisplayVideoPlayerVideoAd;
        if (featureMatrixModel == null) {
            // fallback to previous decision chain settings
            shouldDisplayVideoPlayerVideoAd = super.shouldDisplayVideoPlayerVideoAd(context);
        } else {
            // Here the livetv flag blocks the ad instead of noads: when it is set, no video-player
            // ad is shown.
            shouldDisplayVideoPlayerVideoAd = !featureMatrixModel.getData().isLivetv_enabled() && super.shouldDisplayVideoPlayerVideoAd(context);
        }

        return shouldDisplayVideoPlayerVideoAd;
    }
}
