// Stand-in for the Google Mobile Ads AdView (banner) of play-services-ads, which would ask Google's
// ad server: an empty view whose every request is answered with "no ad" through the listener the
// code set, later on the main thread. Taken instead of the AAR's class (scripts/android-resources.sh
// skips the AAR classes that stubs/ stands in for).
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public final class AdView extends FrameLayout {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
    }

    /** Every ad unit goes without an ad here. */
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        final AdListener listener = adListener;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    /** A request still pending is answered no more. */
    public void destroy() {
        handler.removeCallbacksAndMessages(null);
    }
}
