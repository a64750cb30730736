/*
 * Adapts a video ad SDK to the interstitial network contract. requestAd registers with the SDK and
 * starts prefetching, and every SDK callback is posted to the main thread before it reaches this
 * object. showInterstitial and the prefetch-complete callback can arrive in either order: each
 * sets its own flag, and whichever comes second calls startAd. startAd shows a dialog fragment,
 * and only once that dialog resumes is the SDK view embedded and playback started. Close, timeout
 * and load-failure callbacks report to the inherited listener and tear down through onDestroy.
 */
package de.cyreno.android.libs.clientbackend.shiny.advertisement.networks;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.ViewGroup;

import com.video.adsdk.VideoAdSDK;
import com.video.adsdk.VideoAdSDKListener;

import de.cyreno.android.libs.clientbackend.R;
import de.cyreno.android.libs.clientbackend.core.advertisement.InterstitialAdDisplayDialog;
import de.cyreno.android.libs.clientbackend.shiny.advertisement.CurrentFragmentActivityListener;

public class SmartstreamInterstitialAd extends DefaultInterstitialAdNetwork implements VideoAdSDKListener {

    /**
     * A new dialog is created on each startAd call; onDestroy dismisses it only while it is still
     * attached.
     */
    private InterstitialAdDisplayDialog dialog;

    /**
     * Makes onReceivedAd report onAdLoaded at most once, whether the first progress event or
     * prefetch completion arrives first.
     */
    private boolean startedOrCompletedPrefetching = false;
    private boolean playbackRequested = false;
    private boolean playbackReady = false;

    @Override
    public void requestAd() {

        // Registers the main-thread wrapper rather than this object, so the dialog and fragment
        // work done in callbacks runs on the main looper.
        VideoAdSDK.registerWithPublisherID(context, adTag, new
                UiThreadDelegateListener(this));
        VideoAdSDK.startPrefetching();
    }

    @Override
    public void showInterstitial() {

        // If prefetching has not finished yet, the request is only remembered, and
        // onAdvertisingPrefetchingDidComplete starts playback later.
        playbackRequested = true;
        if (playbackReady) {
            startAd();
        }
    }

    private void startAd () {

        // Both flags are cleared first, so a later showInterstitial only plays again after another
        // prefetch completes.
        playbackRequested = false;
        playbackReady = false;

        dialog = new InterstitialAdDisplayDialog();
        dialog.setOnResumedListener(new InterstitialAdDisplayDialog.OnResumedListener() {

            @Override
            public void onResumed() {

                // The container is looked up on resume because the dialog's view exists only after
                // the fragment has created it.
                ViewGroup container = (ViewGroup) dialog.getView().
                        findViewById(R.id.interstitialContent);

                dialog.showContainer();

                VideoAdSDK.enableEmbedView(container);
                VideoAdSDK.playAdvertising();
            }
        });

        CurrentFragmentActivityListener currentFragmentActivityListener =
                CurrentFragmentActivityListener.getInstance();

        FragmentActivity fragmentActivity;
        // Uses the context when it is a FragmentActivity, otherwise the singleton's current
        // activity. With neither, it reports failure code 0 and shows nothing.
        if (context instanceof FragmentActivity) {
            fragmentActivity = (FragmentActivity) context;
        } else {
            if (currentFragmentActivityListener.getCurrentActivity() == null) {
                Log.e("interstitial", "Could not show interstitial dialog, since there was no activity to show it on");
                listener.onAdFailedToLoad(0);
                return;
            }
            fragmentActivity = currentFragmentActivityListener.getCurrentActivity();
        }

        // If the activity is finishing or destroyed, nothing is shown and no failure is reported,
        // although the flags are already cleared.
        if (!fragmentActivity.isFinishing() && !fragmentActivity.isDestroyed()) {
            dialog.show(fragmentActivity.getSupportFragmentManager(), dialog.getClass().getName());
        }
    }

    @Override
    public void onAdvertisingIsReadyToPlay() {

        // Playback itself was already requested in onResumed; here the SDK is told to start
        // advertising once it signals readiness.
        VideoAdSDK.startAdvertising();
    }

    @Override
    public void onAdvertisingClicked() {
        listener.onAdClicked();
    }

    @Override
    public void onAdvertisingWillShow() {
        listener.onAdOpened();
    }

    @Override
    public void onAdvertisingDidHide() {
        listener.onAdClosed();
        // Closing releases the dialog and the embedded SDK view through the same teardown used for
        // failures.
        onDestroy();
    }

    @Override
    public void onAdvertisingPrefetchingDidComplete() {
        // onAdLoaded is reported before the ready flag is set, so any startAd triggered below runs
        // after the loaded event.
        onReceivedAd();
        playbackReady = true;

        // play ad if showInterstitial() has been called already
        if (playbackRequested) {
            startAd();
        }
    }

    @Override
    public void onAdvertisingNotAvailable() {
        // Reports code 3 without calling onDestroy, unlike the timeout and load-failure paths,
        // which report 2 and tear down.
        listener.onAdFailedToLoad(3);
    }

    @Override
    public void onAdvertisingTimedOut() {
        listener.onAdFailedToLoad(2);
        onDestroy();
    }

    @Override
    public void onAdvertisingFailedToLoad(Exception e) {
        listener.onAdFailedToLoad(2);
        onDestroy();
    }

    @Override
    public void onAdvertisingEventTracked(String s) {}

    @Override
    public void onPrefetcherProgress(double v) {
        // The percent is ignored, so the first progress event counts as loaded, possibly before
        // prefetching completes.
        onReceivedAd();
    }

    private void onReceivedAd () {

        if (!startedOrCompletedPrefetching) {

            startedOrCompletedPrefetching = true;

            listener.onAdLoaded();
        }
    }

    @Override
    public void onDestroy() {

        // getFragmentManager is null when the dialog was never shown or is already detached, so
        // dismiss runs only for an attached dialog.
        if (dialog != null && dialog.getFragmentManager() != null) {
            dialog.dismiss();
        }

        VideoAdSDK.disableEmbedView();

        // The superclass teardown runs last, after the dialog and the SDK view are released.
        super.onDestroy();
    }

    /**
     * Forwards each SDK callback unchanged by posting a Runnable to the main looper. Parameters
     * are final so the Runnables can capture them.
     */
    private class UiThreadDelegateListener implements VideoAdSDKListener {

        private final Handler handler;
        private VideoAdSDKListener delegateTarget;

        /**
         * Instantiates a new ui thread delegate listener.
         *
         * @param target the target
         */
        public UiThreadDelegateListener(VideoAdSDKListener target) {

            this.delegateTarget = target;
            // Bound to the main looper explicitly, so posts reach the main thread no matter which
            // thread built this listener.
            this.handler = new Handler(Looper.getMainLooper());
        }

        @Override
        public void onAdvertisingIsReadyToPlay() {

            handler.post(new Runnable() {

                @Override
                public void run() {
                    delegateTarget.onAdvertisingIsReadyToPlay();
                }
            });
        }

        @Override
        public void onAdvertisingClicked() {

            handler.post(new Runnable() {

                @Override
                public void run() {
                    delegateTarget.onAdvertisingClicked();
                }
            });
        }

        @Override
        public void onAdvertisingWillShow() {

            handler.post(new Runnable() {

                @Override
                public void run() {
                    delegateTarget.onAdvertisingWillShow();
                }
            });
        }

        @Override
        public void onAdvertisingDidHide() {

            handler.post(new Runnable() {

                @Override
                public void run() {
                    delegateTarget.onAdvertisingDidHide();
                }
            });
        }

        @Override
        public void onAdvertisingPrefetchingDidComplete() {

            handler.post(new Runnable() {

                @Override
                public void run() {
                    delegateTarget.onAdvertisingPrefetchingDidComplete();
                }
            });
        }

        @Override
        public void onAdvertisingNotAvailable() {

            handler.post(new Runnable() {

                @Override
                public void run() {
                    delegateTarget.onAdvertisingNotAvailable();
                }
            });
        }

        @Override
        public void onAdvertisingTimedOut() {

            handler.post(new Runnable() {

                @Override
                public void run() {
                    delegateTarget.onAdvertisingTimedOut();
                }
            });
        }

        @Override
        public void onAdvertisingFailedToLoad(final Exception error) {

            handler.post(new Runnable() {

                @Override
                public void run() {
                    // The exception object is passed through as it is; the target only reports
                    // code 2 and does not inspect it.
                    delegateTarget.onAdvertisingFailedToLoad(error);
                }
            });
        }

        @Override
        public void onAdvertisingEventTracked(final String eventName) {

            handler.post(new Runnable() {

                @Override
                public void run() {
                    delegateTarget.onAdvertisingEventTracked(eventName);
                }
            });
        }

        @Override
        public void onPrefetcherProgress(final double percent) {

            handler.post(new Runnable() {

                @Override
                public void run() {
                    // The percent value is forwarded as received, even though the target does not
                    // use it.
                    delegateTarget.onPrefetcherProgress(percent);
                }
            });
        }
    }
}
