/*
 * Base interstitial network that stores the context, ad tag and interstitial listener for
 * subclasses. Requesting, showing, pausing and resuming do nothing unless a subclass overrides
 * them.
 */
package de.cyreno.android.libs.clientbackend.shiny.advertisement.networks;

import android.content.Context;

import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;

import de.cyreno.android.libs.clientbackend.shiny.advertisement.InterstitialAdNetwork;

class DefaultInterstitialAdNetwork implements InterstitialAdNetwork{
    protected Context context;
    protected String adTag;
    protected CustomEventInterstitialListener listener;

    @Override public void setContext(Context context) {
        this.context = context;
    }

    @Override public void setAdTag(String adTag) {
        this.adTag = adTag;
    }

    @Override public void setInterstitialListener(CustomEventInterstitialListener listener) {
        this.listener = listener;
    }

    @Override public void requestAd() {}

    @Override public void showInterstitial() {
    }

    /**
     * Clears only the context. RetardedInterstitialAdNetwork calls this right after reporting a
     * close.
     */
    @Override public void onDestroy() {
        context = null;
    }

    @Override public void onPause() {}

    @Override public void onResume() {}
}
