/*
 * Contract for an interstitial network used by DfpInterstitialAd: context, ad tag and listener are
 * set before requestAd, and showInterstitial follows the listener's onAdLoaded.
 */
package de.cyreno.android.libs.clientbackend.shiny.advertisement;

import android.content.Context;

import com.google.android.gms.ads.mediation.customevent.CustomEvent;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;

public interface InterstitialAdNetwork extends CustomEvent {

    void setInterstitialListener(CustomEventInterstitialListener listener);
    void setAdTag(String adTag);
    void setContext(Context context);
    void requestAd();
    void showInterstitial();
}
