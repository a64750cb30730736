/*
 * Wraps a plain Google interstitial load in a jdeferred promise, and loading starts as soon as the
 * object is constructed. Load, open and leave-application events become progress notifications
 * carrying the ad. A load failure rejects with the error code, and closing resolves with whether
 * the ad was opened.
 */
package de.cyreno.android.libs.clientbackend.shiny.advertisement;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import org.jdeferred.Deferred;
import org.jdeferred.Promise;
import org.jdeferred.impl.DeferredObject;

public class InterstitialAdRequest extends DeferredObject<Boolean, DfpAdException, InterstitialAdProgress> {



    public InterstitialAdRequest(Context context, String adId) {
        requestAd(context, adId);
    }

    private void requestAd(Context context, String adId) {
        Log.d("dfp interstitial", "requesting: " + adId);
        final InterstitialAd ad = new InterstitialAd(context);
        ad.setAdUnitId(adId);
        ad.setAdListener(new AdListener() {
            // Tracks whether onAdOpened ran so onAdClosed can resolve with it.
            boolean opened = false;
            @Override
            public void onAdClosed() {
                resolve(opened);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                reject(new DfpAdException(errorCode));
            }

            @Override
            public void onAdLeftApplication() {
                InterstitialAdRequest.this.notify(new InterstitialAdProgress(ad, InterstitialAdEventType.LEFT_APPLICATION));
            }

            @Override
            public void onAdOpened() {
                opened = true;
                InterstitialAdRequest.this.notify(new InterstitialAdProgress(ad, InterstitialAdEventType.OPENED));
            }

            @Override
            public void onAdLoaded() {
                // The ad is only loaded here, not shown; progress listeners receive it inside the
                // LOADED progress.
                InterstitialAdRequest.this.notify(new InterstitialAdProgress(ad, InterstitialAdEventType.LOADED));
            }
        });
        AdRequest adRequest = new AdRequest.Builder().build();
        ad.loadAd(adRequest);
    }

    @Override
    public Deferred<Boolean, DfpAdException, InterstitialAdProgress> resolve(Boolean resolve) {
        // Ignores resolve once the promise has settled, since the base DeferredObject throws when
        // settled twice.
        return state == Promise.State.PENDING ? super.resolve(resolve) : this;
    }

    @Override
    public Deferred<Boolean, DfpAdException, InterstitialAdProgress> reject(DfpAdException reject) {
        // Same guard for reject, e.g. a failure reported after a close is dropped.
        return state == Promise.State.PENDING ? super.reject(reject) : this;
    }
}
