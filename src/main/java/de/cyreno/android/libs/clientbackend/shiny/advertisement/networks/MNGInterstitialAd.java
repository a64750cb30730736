/*
 * Interstitial from the SolteBex SDK, using the same adTag scheme and init-hub handshake as the
 * banner. Load success and failure are forwarded to the listener. When the SDK reports that the
 * interstitial disappeared, the ad is reported as opened and then marked completed, and the base
 * class emits the close once showInterstitial has also been called.
 */
package de.cyreno.android.libs.clientbackend.shiny.advertisement.networks;

import android.util.Log;

import com.google.android.gms.ads.AdRequest;
import com.soltebex.SolteBexFactory;
import com.soltebex.listener.SolteBexSDKFactoryListener;
import com.soltebex.listener.MNGInterstitialListener;

import de.cyreno.android.libs.clientbackend.R;
import de.cyreno.android.libs.clientbackend.shiny.advertisement.MNGInitEventHub;

public class MNGInterstitialAd extends RetardedInterstitialAdNetwork implements SolteBexSDKFactoryListener, MNGInterstitialListener {
    private static final String TAG = MNGInterstitialAd.class.getSimpleName();

    @Override
    public void requestAd() {
        String appKey = parseAppIdFromAdTag();
        Log.d(TAG, "requestAd: " + appKey);
        if(appKey != null && context != null) {
            SolteBexFactory.initialize(context, appKey);
            SolteBexFactory.setDebugModeEnabled(context.getResources().getBoolean(R.bool.debug));
            if(SolteBexFactory.isInitialized()){
                onSolteBexSDKFactoryDidFinishInitializing();
            } else {
                MNGInitEventHub.getInstance().addEventListener(this);
                SolteBexFactory.setSolteBexSDKFactoryListener(MNGInitEventHub.getInstance());
            }
        } else {
            listener.onAdFailedToLoad(AdRequest.ERROR_CODE_INTERNAL_ERROR);
        }
    }

    @Override
    public void onSolteBexSDKFactoryDidFinishInitializing() {
        Log.d(TAG, "onSolteBexSDKFactoryDidFinishInitializing: " + adTag);
        // Unlike the banner, the factory here is constructed directly rather than through an
        // overridable method.
        SolteBexFactory factory = new SolteBexFactory(context);
        factory.setInterstitialListener(this);
        factory.setPlacementId(adTag);
        if(!factory.createInterstitial()) {
            listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NETWORK_ERROR);
        }
    }

    @Override
    public void interstitialDidLoad() {
        listener.onAdLoaded();
    }

    @Override
    public void interstitialDidFail(Exception e) {
        listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NETWORK_ERROR);
    }

    /**
     * Opening and completion are both signalled here, one after the other. The close follows
     * immediately if showInterstitial has already run, otherwise on that later call.
     */
    @Override
    public void interstitialDisappear() {
        listener.onAdOpened();
        onAdCompleted();
    }

    /**
     * Same rule as the banner: exactly three "/"-separated parts, and the middle one is returned.
     */
    private String parseAppIdFromAdTag() {
        String appKey = null;
        if(adTag != null){
            String[] split = adTag.split("/");
            if(split.length == 3) {
                appKey = split[1];
            }
        }
        return appKey;
    }
}
