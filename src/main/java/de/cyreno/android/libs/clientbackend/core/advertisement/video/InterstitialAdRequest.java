/*
 * Tracks one interstitial ad from load to completion and exposes the outcome as a promise that
 * settles once. It is resolved if the ad was displayed and then completed. It is rejected on load
 * failure, playback error, timeout, or completion without display. execute starts a publisher
 * interstitial load and a timeout; video ad requests call notifyAdDisplay, notifyAdComplete and
 * notifyAdPlaybackError as playback proceeds. The single-thread scheduler exists only for the
 * timeout and is shut down whenever the promise is settled.
 */
package de.cyreno.android.libs.clientbackend.core.advertisement.video;

import android.app.Activity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;

import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.jdeferred.Deferred;
import org.jdeferred.Promise;
import org.jdeferred.impl.DeferredObject;

public class InterstitialAdRequest {
	public enum REQUEST_STATE {

		/**
		 * Initial request state
		 */
		IDLE,

		/**
		 * Signals running request
		 */
		REQUESTING,

		/**
		 * Signals successful ad target resolution. The ad target might still be run.
		 */
		RECEIVED,

		/**
		 * Signals complete callback notification
		 */
		COMPLETE,

		/**
		 * Signals a ad request that ran into a timeout
		 */
		TIMEOUT,

		/**
		 * Failure for not receiving ad target
		 */
		FAILURE

	}

	/**
	 * In milliseconds: the timeout fires 20 seconds after execute unless display, load failure or
	 * playback error cancels it first.
	 */
	private static final int REQUEST_TIMEOUT = 20000;

	/**
	 * response parameter key for overriding the no ads setting
	 */
	private static final String PARAM_KEY_ADS_OVERRIDE = "no_ads_override";

	private String adId;
	/**
	 * Volatile because the timeout task writes it from the scheduler thread while the ad callbacks
	 * write it from other threads.
	 */
	private volatile REQUEST_STATE requestState;
	private boolean adDisplayed;
	private Deferred<InterstitialAdRequest, InterstitialAdRequest, Void> deferred;
	private Map<String, String> responseParams;
	private ScheduledExecutorService executorService;
	private ScheduledFuture<?> timeout;
	private InterstitialAdType adType;

	public InterstitialAdRequest(String adId) {
		this.adId = adId;
		this.deferred = new DeferredObject<InterstitialAdRequest, InterstitialAdRequest, Void>();
		this.requestState = REQUEST_STATE.IDLE;
		executorService = Executors.newSingleThreadScheduledExecutor();
	}

	void execute(final Activity activity) {
		// Only an idle request starts loading, so a second execute call does nothing.
		if (this.requestState == REQUEST_STATE.IDLE) {
			this.requestState = REQUEST_STATE.REQUESTING;

			timeout = executorService.schedule(new RequestTimeout(), REQUEST_TIMEOUT, TimeUnit.MILLISECONDS);

			final PublisherInterstitialAd interstitialAd = new PublisherInterstitialAd(activity);
			interstitialAd.setAdUnitId(this.adId);
			interstitialAd.setAdListener(new AdListener() {
				@Override
				public void onAdFailedToLoad(int errorCode) {
					super.onAdFailedToLoad(errorCode);

					// cancel(false) does not interrupt a timeout that is already running; the
					// pending check in doFailRequest keeps the promise from being settled twice.
					timeout.cancel(false);

					requestState = REQUEST_STATE.FAILURE;

					doFailRequest();
				}

				@Override
				public void onAdLoaded() {
					super.onAdLoaded();

					requestState = REQUEST_STATE.RECEIVED;

					// The ad is shown as soon as it loads; the timeout keeps running until display
					// is reported.
					interstitialAd.show();
				}
			});

			interstitialAd.loadAd(new PublisherAdRequest.Builder().build());
		}
	}

	public Promise<InterstitialAdRequest, InterstitialAdRequest, Void> getPromise() {
		return this.deferred.promise();
	}

	public void notifyAdDisplay() {
		// Once display is reported, the timeout can no longer fail the request, however long the
		// ad runs.
		this.timeout.cancel(false);
		this.adDisplayed = true;
	}

	public void notifyAdComplete() {
		this.requestState = REQUEST_STATE.COMPLETE;
		if (this.adDisplayed) {
			// Synchronised on the same deferred as doFailRequest, so resolve and reject cannot
			// both happen; only a pending promise is settled.
			synchronized (this.deferred) {
				if (this.deferred.state() == Promise.State.PENDING) {
					this.deferred.resolve(this);
				}
			}
			executorService.shutdownNow();
		} else {
			doFailRequest();
		}
	}

	public void notifyAdPlaybackError() {
		this.requestState = REQUEST_STATE.FAILURE;
		this.timeout.cancel(false);
		doFailRequest();
	}

	void setResponseParams(Map<String, String> responseParams) {
		this.responseParams = responseParams;
	}

	void setAdType(InterstitialAdType adType) {
		this.adType = adType;
	}

	public Map<String, String> getResponseParams() {
		return this.responseParams;
	}

	public REQUEST_STATE getRequestState() {
		return this.requestState;
	}

	public boolean didDisplayAd() {
		return this.adDisplayed;
	}

	public boolean isOverrideEnabled() {
		boolean overrideEnabled = true;

		// Defaults to true when the key is absent or not a number; otherwise true only for 0. For
		// example, "0" gives true, "1" gives false and "x" gives true.
		if (this.responseParams.containsKey(PARAM_KEY_ADS_OVERRIDE)) {
			try {
				overrideEnabled = (Integer.parseInt(this.responseParams.get(PARAM_KEY_ADS_OVERRIDE)) == 0);
			} catch (NumberFormatException e) {
				/* dont care, just return default */
			}
		}

		return overrideEnabled;
	}

	/**
	 * Rejects at most once, however many failure paths reach here. shutdownNow also drops a
	 * timeout that has not fired yet.
	 */
	private void doFailRequest() {
		synchronized (this.deferred) {
			if (this.deferred.state() == Promise.State.PENDING) {
				this.deferred.reject(this);
			}
		}
		executorService.shutdownNow();
	}

	/**
	 * private class for implementing a timeout for executed requests
	 */
	private class RequestTimeout implements Runnable {
		@Override
		public void run() {
			// Runs on the scheduler thread once the timeout delay passes without a cancel.
			requestState = REQUEST_STATE.TIMEOUT;

			doFailRequest();

		}
	}
}
