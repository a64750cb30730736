/*
 * Base for decorators that sit in front of another interstitial listener. Each callback is
 * forwarded unchanged to next. Subclasses override callbacks to add side effects and use isEnabled
 * to say whether they apply to a parameter value.
 */
package de.cyreno.android.libs.clientbackend.shiny.advertisement.hooks;

import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;

public abstract class InterstitialEventHook implements CustomEventInterstitialListener {
    private CustomEventInterstitialListener next;

    /**
     * Must be called before any event arrives, because every forwarding method calls next
     * directly.
     */
    public void setNext(CustomEventInterstitialListener next){
        this.next = next;
    }

    public abstract boolean isEnabled(String parameterValue);

    @Override
    public void onAdLoaded() {
        next.onAdLoaded();
    }

    @Override
    public void onAdFailedToLoad(int i) {
        next.onAdFailedToLoad(i);
    }

    @Override
    public void onAdOpened() {
        next.onAdOpened();
    }

    @Override
    public void onAdClicked() {
        next.onAdClicked();
    }

    @Override
    public void onAdClosed() {
        next.onAdClosed();
    }

    @Override
    public void onAdLeftApplication() {
        next.onAdLeftApplication();
    }
}
