/*
 * Plays an ad from the IMA SDK inside the shared interstitial holder view and reports its progress
 * to both the mediation listener and the InterstitialAdRequest. The constructor shows a dialog.
 * The SDK factory and ads loader are created only once that dialog resumes, so loadAd depends on
 * that callback having run first. loadAd adds a player view, passes param as the ad tag URL and
 * requests ads. The loaded ads manager is initialised, and its LOADED event shows the holder and
 * starts playback. A click or the end of all ads completes the request and tears everything down.
 */
package de.cyreno.android.libs.clientbackend.core.advertisement.video;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

import com.google.ads.interactivemedia.v3.api.AdDisplayContainer;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.AdsLoader;
import com.google.ads.interactivemedia.v3.api.AdsManager;
import com.google.ads.interactivemedia.v3.api.AdsManagerLoadedEvent;
import com.google.ads.interactivemedia.v3.api.AdsRequest;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;
import com.google.ads.interactivemedia.v3.api.ImaSdkSettings;
import com.google.ads.mediation.customevent.CustomEventInterstitialListener;

import de.cyreno.android.libs.clientbackend.R;
import de.cyreno.android.libs.clientbackend.core.advertisement.InterstitialAdDisplayDialog;

public class GoogleImaVideoAdRequest extends AbstractVideoAdRequest implements GoogleImaTrackingVideoView.CompleteCallback, AdErrorEvent.AdErrorListener, AdsLoader.AdsLoadedListener, AdEvent.AdEventListener {
	private ImaSdkFactory imaFactory;
	private AdsLoader adsLoader;
	private AdsManager adsManager;
	/**
	 * Set on the LOADED event; onAdError reads it to choose between a playback error and a load
	 * failure.
	 */
	private boolean hasReceivedAd = false;

	private InterstitialAdDisplayDialog dialog;

	public GoogleImaVideoAdRequest(final Activity activity, InterstitialAdRequest request, CustomEventInterstitialListener eventListener, String param) {
		super(activity, request, eventListener, param);

		dialog = new InterstitialAdDisplayDialog();
		dialog.setOnResumedListener(new InterstitialAdDisplayDialog.OnResumedListener() {
			@Override
			public void onResumed() {
				// Both imaFactory and adsLoader stay null until the dialog resumes, and loadAd
				// uses both, so loadAd must not run before this callback.
				imaFactory = ImaSdkFactory.getInstance();
				ImaSdkSettings settings = imaFactory.createImaSdkSettings();
				settings.setLanguage("de");
				adsLoader = imaFactory.createAdsLoader(activity, settings);
				adsLoader.addAdErrorListener(GoogleImaVideoAdRequest.this);
				adsLoader.addAdsLoadedListener(GoogleImaVideoAdRequest.this);
			}
		});
		// The cast requires the activity to be a FragmentActivity; the dialog's class name serves
		// as the fragment tag.
		dialog.show(((FragmentActivity) activity).getSupportFragmentManager(), dialog.getClass().getName());
	}

	@Override
	public void loadAd() {
		// The holder is the static view set through InterstitialAdManager; it must be set and
		// contain an interstitialContent child before this call, since the player is added there.
		ViewGroup videoContainer = InterstitialAdManager.getInterstitialAdHolder();
		GoogleImaVideoPlayer videoPlayer = new GoogleImaVideoPlayer(activity);
		videoPlayer.setCompletionCallback(this);

		ViewGroup interstitialContent = (ViewGroup) videoContainer.findViewById(R.id.interstitialContent);
		interstitialContent.addView(videoPlayer);

		AdDisplayContainer container = imaFactory.createAdDisplayContainer();
		// The player renders the ad video, while its overlay container receives the SDK's ad UI
		// drawn on top.
		container.setPlayer(videoPlayer);
		container.setAdContainer(videoPlayer.getUiContainer());

		AdsRequest request = imaFactory.createAdsRequest();
		request.setAdTagUrl(param);

		request.setAdDisplayContainer(container);

		adsLoader.requestAds(request);
	}

	@Override
	public void showAd() {
	}

	@Override
	public void destroy() {
		if (adsManager != null) {
			adsManager.destroy();
		}
		ViewGroup videoHolder = InterstitialAdManager.getInterstitialAdHolder();

		if (videoHolder != null) {
			videoHolder.setVisibility(View.GONE);
		}

		dialog.dismiss();
	}

	@Override
	public void onComplete() {
		// Runs when the tracked video finishes; the loader is told the content is over so the SDK
		// can finish its ad sequence.
		adsLoader.contentComplete();
	}

	@Override
	public void onAdError(AdErrorEvent adErrorEvent) {
		// AdErrorListener:onAdError

		// an error after the ad was received is a playback error, before that a load failure
		if (hasReceivedAd) {
			request.notifyAdPlaybackError();
			// After an ad was received, destroy also hides the holder and destroys the manager;
			// before that, only the dialog is dismissed.
			destroy();
		} else {
			eventListener.onFailedToReceiveAd();
			dialog.dismiss();
		}
	}

	@Override
	public void onAdsManagerLoaded(AdsManagerLoadedEvent adsManagerLoadedEvent) {
		adsManager = adsManagerLoadedEvent.getAdsManager();
		adsManager.addAdErrorListener(this);
		adsManager.addAdEventListener(this);
		// init lets the manager load the ad; playback waits for the LOADED event, which calls
		// start.
		adsManager.init();
	}

	@Override
	public void onAdEvent(AdEvent adEvent) {
		switch (adEvent.getType()) {
			case LOADED:
				ViewGroup videoHolder = InterstitialAdManager.getInterstitialAdHolder();
				if (videoHolder != null) {
					videoHolder.setVisibility(View.VISIBLE);
				}
				eventListener.onReceivedAd();
				// From here on, any error reaching onAdError counts as a playback error.
				hasReceivedAd = true;
				adsManager.start();
				break;

			case STARTED:
				request.notifyAdDisplay();
				break;

			// A click is handled like completion; notifyAdComplete resolves the request only if
			// STARTED came first, otherwise it rejects it.
			case CLICKED:
			case ALL_ADS_COMPLETED:
				request.notifyAdComplete();
				destroy();
				break;
		}
	}
}
