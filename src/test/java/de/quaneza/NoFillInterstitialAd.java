package de.quaneza;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * The ad network on this machine: it has no ad to give, so every interstitial request ends in no
 * fill (the ad SDK itself never answers here, and would call out to its servers). Use with
 * {@code @Config(shadows = NoFillInterstitialAd.class, instrumentedPackages = "com.google.android.gms.ads")}.
 */
@Implements(InterstitialAd.class)
public class NoFillInterstitialAd {
    @RealObject
    private InterstitialAd ad;

    @Implementation
    public void loadAd(AdRequest request) {
        final AdListener listener = ad.getAdListener();
        new Handler(Looper.getMainLooper()).post(() -> listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL));
    }
}
