/*
 * Loads a publisher interstitial, shows it as soon as it loads, and reports the result through a
 * promise. The promise is resolved with null when the ad is closed and rejected with the error
 * code when loading fails.
 */
package de.cyreno.android.libs.clientbackend.core.advertisement.video;

import android.app.Activity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;

import org.jdeferred.Deferred;
import org.jdeferred.Promise;
import org.jdeferred.impl.DeferredObject;

public class InterstitialVideoAd {

	private Activity activity;
	/**
	 * ad unit id
	 */
	private String adUnitId;

	public InterstitialVideoAd(Activity activity, String adUnitId) {
		this.activity = activity;
		this.adUnitId = adUnitId;
	}

	public Promise<Void, Integer, Void> displayAd() {
		// Each displayAd call gets a fresh deferred and its own ad, so calls never share a result.
		final Deferred<Void, Integer, Void> dfd = new DeferredObject<Void, Integer, Void>();

		final PublisherInterstitialAd interstitialAd = new PublisherInterstitialAd(this.activity);
		interstitialAd.setAdUnitId(this.adUnitId);
		interstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				// The pending checks ensure a later callback cannot settle a promise that is
				// already resolved or rejected.
				if (dfd.state() == Promise.State.PENDING) {
					dfd.resolve(null);
				}
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				if (dfd.state() == Promise.State.PENDING) {
					dfd.reject(errorCode);
				}
			}

			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
				interstitialAd.show();
			}
		});

		interstitialAd.loadAd(new PublisherAdRequest.Builder().build());

		return dfd.promise();
	}

}
