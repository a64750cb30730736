package de.cyreno.android.libs.clientbackend.core.advertisement.video;

import android.app.Activity;
import android.view.ViewGroup;

import java.util.WeakHashMap;

import org.jdeferred.AlwaysCallback;
import org.jdeferred.Promise;

/**
 * Manager object for interstitial ads. Lazily created singleton, obtained via getInstance();
 * the constructor is private to prevent construction outside of it.
 * Using weak hash map reference to prevent holding activity references that cant be collected due
 * to the singleton implementation (entries are removed once their activity is garbage collected).
 */
public class InterstitialAdManager {

	private static InterstitialAdManager instance;
	/**
	 * Shared by every request. It is null until setInterstitialAdHolder is called, and the video
	 * requests read it directly.
	 */
	private static ViewGroup interstitialAdHolder;

	private WeakHashMap<Activity, InterstitialAdRequest> interstitialRequestStore;

	public static InterstitialAdManager getInstance() {
		if (instance == null) {
			instance = new InterstitialAdManager();
		}
		return instance;
	}


	public static ViewGroup getInterstitialAdHolder() {
		return interstitialAdHolder;
	}

	public static void setInterstitialAdHolder(ViewGroup interstitialAdHolder) {
		InterstitialAdManager.interstitialAdHolder = interstitialAdHolder;
	}

	private InterstitialAdManager() {
		/* build a new weakhashmap holding interstital ad requests */
		this.interstitialRequestStore = new WeakHashMap<Activity, InterstitialAdRequest>();
	}

	/**
	 * A second request for the same activity replaces the first one in the store, but the first
	 * request keeps running.
	 */
	public InterstitialAdRequest requestInterstitialAd(final Activity activity, String adId) {
		final InterstitialAdRequest request = new InterstitialAdRequest(adId);

		/* save the new request to the weak hash map */
		this.interstitialRequestStore.put(activity, request);

		/* tell the request to execute its load request */
		request.execute(activity);

		/* bind an callback instance to always execute through the promise to remove it from manager */
		request.getPromise().always(new AlwaysCallback<InterstitialAdRequest, InterstitialAdRequest>() {
			@Override
			public void onAlways(Promise.State state, InterstitialAdRequest resolved, InterstitialAdRequest rejected) {
				// Removes by activity, but only while this request is still the stored one, so a
				// newer request that replaced it stays in the store.
				if (interstitialRequestStore.get(activity) == request) {
					interstitialRequestStore.remove(activity);
				}
			}
		});

		/* return the request instance */
		return request;
	}

	/**
	 * returns previously requested interstitial ad request
	 *
	 * @param activity the activity instance to request the ad for
	 * @return InterstitialAdRequest the request or null
	 */
	public InterstitialAdRequest getRequest(Activity activity) {
		// A finishing activity always gets null, even when a request is stored for it.
		InterstitialAdRequest request = null;

		/* only if the activity is not finishing */
		if (!activity.isFinishing()) {
			request = this.interstitialRequestStore.get(activity);
		}
		return request;
	}

}
