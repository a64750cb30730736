/*
 * Wraps the static VideoAdSDK API for one placement. The constructor registers a listener with the
 * SDK and, if an interstitial holder exists at that moment, tells the SDK to render into that
 * holder's content view. SDK callbacks are translated into the four methods of
 * SmartstreamVideoAdListener, and an ad that becomes ready to play is started immediately.
 * startPrefetching and playAdvertising pass straight through to the SDK.
 */
package de.cyreno.android.libs.clientbackend.core.advertisement;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.video.adsdk.VideoAdSDK;
import com.video.adsdk.VideoAdSDKListener;

import de.cyreno.android.libs.clientbackend.R;
import de.cyreno.android.libs.clientbackend.core.advertisement.video.InterstitialAdManager;

public class SmartstreamVideoAd {

    public interface SmartstreamVideoAdListener {
        void videoAdDisplay();
        void videoAdError(Exception e);
        void videoAdFinished(boolean adDisplayed);
        void videoAdPrefetchingProgress(double progress);
    }

    private String placement_id;
    /**
     * May be set after registration. Every callback checks it for null, so any events that arrive
     * before setVideoAdListener is called are dropped.
     */
    private SmartstreamVideoAdListener videoAdListener;

    public SmartstreamVideoAd(final Context context, final String placement_id) {
        this.placement_id = placement_id;
        init(context);
    }

    private void init(final Context context) {
        // The holder is looked up only once, here. A holder that appears after construction is not
        // used for embedding.
        if(InterstitialAdManager.getInterstitialAdHolder() != null) {
            View displayView = InterstitialAdManager.getInterstitialAdHolder();
            VideoAdSDK.enableEmbedView(displayView.findViewById(R.id.interstitialContent));
        }

        VideoAdSDK.registerWithPublisherID(context, placement_id, new VideoAdSDKListener() {

            // Kept per registration. It becomes true once an ad is ready to play and is reported
            // as adDisplayed when the ad hides.
            private boolean advertising_found_and_shown = false;

            @Override
            public void onAdvertisingIsReadyToPlay() {
                advertising_found_and_shown = true;

                // Playback starts as soon as the ad is ready, without waiting for playAdvertising
                // to be called.
                VideoAdSDK.startAdvertising();
            }

            @Override
            public void onAdvertisingClicked() {
            }

            @Override
            public void onAdvertisingWillShow() {
                final View adHolder = InterstitialAdManager.getInterstitialAdHolder();
                if (adHolder != null) {
                    // When a holder exists, the context given to the constructor must be an
                    // Activity, or this cast fails. Views may only be changed on the main thread,
                    // hence runOnUiThread.
                    Activity activity = (Activity) context;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adHolder.setVisibility(View.VISIBLE);
                        }
                    });
                }

                // The listener is notified right away, possibly before the posted visibility
                // change has run.
                if(videoAdListener != null)
                    videoAdListener.videoAdDisplay();
            }

            @Override
            public void onAdvertisingDidHide() {
                if(videoAdListener != null)
                    videoAdListener.videoAdFinished(advertising_found_and_shown);
            }

            @Override
            public void onAdvertisingPrefetchingDidComplete() {
                // Completion is reported as a prefetching progress of 100.0.
                if(videoAdListener != null)
                    videoAdListener.videoAdPrefetchingProgress(100.0);
            }

            @Override
            public void onAdvertisingNotAvailable() {
                // No ad is available: finished(false) is sent with no error.
                if(videoAdListener != null)
                    videoAdListener.videoAdFinished(false);
            }

            @Override
            public void onAdvertisingTimedOut() {
                if(videoAdListener != null) {
                    // For timeouts and load failures, the listener receives the error first and
                    // then finished(false).
                    videoAdListener.videoAdError(new Exception("timeout"));
                    videoAdListener.videoAdFinished(false);
                }
            }

            @Override
            public void onAdvertisingFailedToLoad(Exception exception) {
                if(videoAdListener != null) {
                    videoAdListener.videoAdError(exception);
                    videoAdListener.videoAdFinished(false);
                }
            }

            @Override
            public void onAdvertisingEventTracked(String s) {
            }

            @Override
            public void onPrefetcherProgress(double progress) {
                if(videoAdListener != null)
                    videoAdListener.videoAdPrefetchingProgress(progress);
            }
        });
    }

    public void startPrefetching() {
        VideoAdSDK.startPrefetching();
    }

    public void playAdvertising() {
        VideoAdSDK.playAdvertising();
    }

    public void setVideoAdListener(final SmartstreamVideoAdListener videoAdListener) {
        this.videoAdListener = videoAdListener;
    }
}
