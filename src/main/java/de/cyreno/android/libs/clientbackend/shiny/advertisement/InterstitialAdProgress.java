/*
 * Immutable progress value pairing an InterstitialAd with the event that just happened to it;
 * InterstitialAdRequest sends one per opened, loaded or left-application callback.
 */
package de.cyreno.android.libs.clientbackend.shiny.advertisement;

import com.google.android.gms.ads.InterstitialAd;

public class InterstitialAdProgress {

    private final InterstitialAd ad;
    private final InterstitialAdEventType eventType;

    public InterstitialAdProgress(InterstitialAd ad, InterstitialAdEventType eventType) {
        this.ad = ad;
        this.eventType = eventType;
    }

    public InterstitialAd getAd() {
        return ad;
    }

    public InterstitialAdEventType getEventType() {
        return eventType;
    }
}
