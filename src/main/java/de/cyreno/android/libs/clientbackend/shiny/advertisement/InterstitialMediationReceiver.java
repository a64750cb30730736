/*
 * Receives a custom-event interstitial call from mediation but loads no ad. When the extras bundle
 * carries "adRequestId", it records the server parameter for that request through
 * DfpInterstitialAd.addMediationEntry and then reports no fill to the listener. The lifecycle and
 * show callbacks do nothing.
 */
package de.cyreno.android.libs.clientbackend.shiny.advertisement;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitial;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;

public class InterstitialMediationReceiver implements CustomEventInterstitial {
    @Override
    public void requestInterstitialAd(Context context, CustomEventInterstitialListener customEventInterstitialListener, String serverParameter, MediationAdRequest mediationAdRequest, Bundle bundle) {
        Log.d("dfp interstitial", "mediation event received");
        if (bundle != null && bundle.containsKey("adRequestId")) {
            String requestId = bundle.getString("adRequestId");
            DfpInterstitialAd.addMediationEntry(requestId, serverParameter);
            // No fill is reported right after saving, so this class acts only as a recorder.
            // Without the request id in the bundle, the listener gets no callback at all and only
            // a warning is logged.
            customEventInterstitialListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
            Log.d("dfp interstitial", "Saved mediation entry for request " + requestId);
        } else {
            Log.w("dfp interstitial", "unmatched mediation event!");
        }
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }


    @Override
    public void showInterstitial() {
    }

}
