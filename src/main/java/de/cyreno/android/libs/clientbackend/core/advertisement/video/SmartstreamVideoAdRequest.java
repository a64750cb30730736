/*
 * Wraps a SmartstreamVideoAd behind a dialog. loadAd shows the dialog; once it resumes, the ad is
 * created from param and starts prefetching. The first prefetch progress, or the finish callback
 * if it comes first, reports the ad as received to the mediation listener. showAd starts playback,
 * and finishing completes the request and dismisses the dialog. An error reports a failed load and
 * dismisses the dialog.
 */
package de.cyreno.android.libs.clientbackend.core.advertisement.video;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;

import com.google.ads.mediation.customevent.CustomEventInterstitialListener;
import com.video.adsdk.VideoAdSDK;

import de.cyreno.android.libs.clientbackend.core.advertisement.InterstitialAdDisplayDialog;
import de.cyreno.android.libs.clientbackend.core.advertisement.SmartstreamVideoAd;

public class SmartstreamVideoAdRequest extends AbstractVideoAdRequest {
	private SmartstreamVideoAd videoAd;
	/**
	 * Guards onReceivedAd so the mediation listener hears it once, whether prefetch progress or
	 * the finish callback comes first.
	 */
	private boolean didReceive = false;

	public SmartstreamVideoAdRequest(final Activity activity, InterstitialAdRequest request, final CustomEventInterstitialListener eventListener, final String param) {
		super(activity, request, eventListener, param);
	}

	@Override
	public void loadAd() {
		final InterstitialAdDisplayDialog dialog = new InterstitialAdDisplayDialog();
		dialog.setOnResumedListener(new InterstitialAdDisplayDialog.OnResumedListener() {
			@Override
			public void onResumed() {
				videoAd = new SmartstreamVideoAd(activity, param);

				videoAd.setVideoAdListener(new SmartstreamVideoAd.SmartstreamVideoAdListener() {
					// Ensures only the first finish callback completes the request, dismisses the
					// dialog and destroys the request.
					private boolean didFinish = false;

					@Override
					public void videoAdFinished(boolean ad_was_displayed) {
						if (!didFinish) {
							didFinish = true;

							// The listener, request and dialog work is posted to the UI thread
							// rather than run on the callback's thread.
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if (!didReceive) {
										eventListener.onReceivedAd();
										didReceive = true;
									}

									request.notifyAdComplete();

									// The embed view is switched off only when the shared
									// interstitial holder is set.
									if (InterstitialAdManager.getInterstitialAdHolder() != null) {
										VideoAdSDK.disableEmbedView();
									}

									dialog.dismiss();

									destroy();
								}
							});
						}
					}

					@Override
					public void videoAdError(Exception e) {
						eventListener.onFailedToReceiveAd();

						dialog.dismiss();
					}

					@Override
					public void videoAdPrefetchingProgress(double progress) {
						if (!didReceive) {
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									eventListener.onReceivedAd();
								}
							});
							didReceive = true;
						}
					}

					@Override
					public void videoAdDisplay() {
						request.notifyAdDisplay();
					}
				});

				videoAd.startPrefetching();
			}
		});

		dialog.show(((FragmentActivity) activity).getSupportFragmentManager(), dialog.getClass().getName());
	}

	@Override
	public void showAd() {
		/* We're about to show! */


		videoAd.playAdvertising();
	}

	@Override
	public void destroy() {
	}

}
