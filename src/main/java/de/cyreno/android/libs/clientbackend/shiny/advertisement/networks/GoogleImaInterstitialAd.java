/*
 * Plays a VAST video interstitial with the IMA SDK. requestAd builds a loader, a detached player
 * container and an ads request for adTag. The result arrives through onAdsManagerLoaded, and the
 * first LOADED event is reported as a load. showInterstitial opens a dialog fragment, attaches the
 * player once the dialog resumes, and starts the ads manager. STARTED reveals the player. A click,
 * all ads completing, or an error after showing ends the ad as a close and tears everything down.
 */
package de.cyreno.android.libs.clientbackend.shiny.advertisement.networks;

import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.ads.interactivemedia.v3.api.AdDisplayContainer;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.AdsLoader;
import com.google.ads.interactivemedia.v3.api.AdsManager;
import com.google.ads.interactivemedia.v3.api.AdsManagerLoadedEvent;
import com.google.ads.interactivemedia.v3.api.AdsRequest;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;
import com.google.ads.interactivemedia.v3.api.ImaSdkSettings;
import com.google.android.gms.ads.AdRequest;

import de.cyreno.android.libs.clientbackend.R;
import de.cyreno.android.libs.clientbackend.core.advertisement.InterstitialAdDisplayDialog;
import de.cyreno.android.libs.clientbackend.core.advertisement.video.GoogleImaTrackingVideoView;
import de.cyreno.android.libs.clientbackend.core.advertisement.video.GoogleImaVideoPlayer;
import de.cyreno.android.libs.clientbackend.shiny.advertisement.CurrentFragmentActivityListener;

public class GoogleImaInterstitialAd extends DefaultInterstitialAdNetwork
        implements GoogleImaTrackingVideoView.CompleteCallback, AdsLoader.AdsLoadedListener,
        AdErrorEvent.AdErrorListener, AdEvent.AdEventListener {
    /**
     * adsLoader exists from requestAd on. adsManager is set only in onAdsManagerLoaded, and
     * showInterstitial calls start on it, so showing is expected only after the listener has been
     * told the ad loaded.
     */
    private AdsLoader adsLoader;
    private ViewGroup videoContainer;
    private AdsManager adsManager;
    /**
     * Also serves as the phase flag: null means still loading, and non-null means showInterstitial
     * has run. onAdError and the LOADED case both branch on it.
     */
    private InterstitialAdDisplayDialog dialog;
    /**
     * Becomes true on STARTED. Until then, the dialog hides its container on resume, so the player
     * is not shown before playback begins.
     */
    private boolean adOpened = false;

    @Override
    public void requestAd() {
        ImaSdkFactory factory = ImaSdkFactory.getInstance();
        ImaSdkSettings settings = factory.createImaSdkSettings();
        // Requests ad UI text in German.
        settings.setLanguage("de");
        adsLoader = factory.createAdsLoader(context, settings);
        adsLoader.addAdErrorListener(this);
        adsLoader.addAdsLoadedListener(this);

        // The player sits in a FrameLayout that is not yet attached to anything; it is added to
        // the dialog later, in onResumed.
        videoContainer = new FrameLayout(context);
        GoogleImaVideoPlayer videoPlayer = new GoogleImaVideoPlayer(context);
        videoPlayer.setCompletionCallback(this);
        videoContainer.addView(videoPlayer);

        AdDisplayContainer adDisplayContainer = factory.createAdDisplayContainer();
        adDisplayContainer.setPlayer(videoPlayer);
        adDisplayContainer.setAdContainer(videoPlayer.getUiContainer());

        AdsRequest request = factory.createAdsRequest();
        request.setAdTagUrl(adTag);
        request.setAdDisplayContainer(adDisplayContainer);

        // The answer arrives asynchronously, either through onAdsManagerLoaded or through
        // onAdError.
        adsLoader.requestAds(request);
    }

    @Override
    public void showInterstitial() {
        dialog = new InterstitialAdDisplayDialog();
        // The dialog's content view exists only once the fragment has resumed, so the player is
        // attached here. This callback can run on every resume, so the container is first removed
        // from any earlier parent, because Android's addView throws for a view that already has a
        // parent.
        dialog.setOnResumedListener(new InterstitialAdDisplayDialog.OnResumedListener() {
            @Override
            public void onResumed() {
                ViewGroup viewGroup = (ViewGroup) dialog.getView().findViewById(R.id.interstitialContent);
                if(videoContainer.getParent() != null) ((ViewGroup) videoContainer.getParent()).removeView(videoContainer);
                viewGroup.addView(videoContainer);
                // If playback has not started yet, the container stays hidden until the STARTED
                // case calls showContainer.
                if(!adOpened) dialog.hideContainer();
            }
        });

        CurrentFragmentActivityListener currentActivityListener = CurrentFragmentActivityListener.getInstance();
        FragmentActivity activity;
        // The activity comes from the context if it is a FragmentActivity, otherwise from the
        // tracked current activity. If neither exists, showing is reported as an internal load
        // failure and no dialog is shown.
        if(context instanceof FragmentActivity){
            activity = (FragmentActivity) context;
        } else if (currentActivityListener.getCurrentActivity() != null){
            activity = currentActivityListener.getCurrentActivity();
        } else {
            Log.d("interstitial", "Could not show interstitial dialog, since there was no activity to show it on");
            listener.onAdFailedToLoad(AdRequest.ERROR_CODE_INTERNAL_ERROR);
            return;
        }

        // The dialog is shown before the manager starts, so it already exists when STARTED
        // arrives. The fragment tag is the dialog's class name.
        dialog.show(activity.getSupportFragmentManager(), dialog.getClass().getName());

        adsManager.start();
    }

    /**
     * Does not call super, so the context stays set. The null guards let this run before anything
     * has been loaded or shown.
     */
    @Override
    public void onDestroy() {
        if(adsManager != null) adsManager.destroy();
        if(dialog != null) dialog.dismiss();
    }

    /**
     * Forwards the player's end-of-video signal to the loader as content completion.
     */
    @Override
    public void onComplete() {
        adsLoader.contentComplete();
    }

    /**
     * init prepares the ads; playback waits until start is called in showInterstitial.
     */
    @Override
    public void onAdsManagerLoaded(AdsManagerLoadedEvent adsManagerLoadedEvent) {
        adsManager = adsManagerLoadedEvent.getAdsManager();
        adsManager.addAdErrorListener(this);
        adsManager.addAdEventListener(this);
        adsManager.init();
    }

    /**
     * Before showing, when dialog is null, an error is a network load failure. After showing, it
     * ends the ad as a close and destroys the manager and dialog.
     */
    @Override
    public void onAdError(AdErrorEvent adErrorEvent) {
        if(dialog != null){
            listener.onAdClosed();
            onDestroy();
            return;
        }
        listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NETWORK_ERROR);
    }

    @Override
    public void onAdEvent(AdEvent adEvent) {
        switch (adEvent.getType()) {
            case LOADED:
                // LOADED comes once per ad of a pod; only the first one shows the dialog.
                if(dialog == null) listener.onAdLoaded();
                break;
            case STARTED:
                adOpened = true;
                listener.onAdOpened();
                if(dialog != null){
                    dialog.showContainer();
                }
                break;
            // A click ends the interstitial at once: the click and then the close are reported,
            // then everything is destroyed.
            case CLICKED:
                listener.onAdClicked();
                listener.onAdClosed();
                onDestroy();
                break;
            // Other event types take no action.
            case ALL_ADS_COMPLETED:
                listener.onAdClosed();
                onDestroy();
        }
    }
}
