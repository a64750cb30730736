// Stand-in for MNGDisplayableNativeAd of the MNG ad SDK's core, which the tree's com.soltebex files
// lack: a native ad with what the ad formats (Sushi, Sashimi, Himono) need to show it.
package com.soltebex.sdk.nativead;

import android.content.Context;

import com.soltebex.sdk.util.MNGAdSize;
import com.soltebex.sdk.util.MNGDebugLog;

public class MNGDisplayableNativeAd extends MNGNativeAd {
    private static final String TAG = MNGDisplayableNativeAd.class.getSimpleName();

    private int nativeAdType;
    private boolean shown;

    public MNGDisplayableNativeAd(Context context, String publisherId) {
        super(context, publisherId);
    }

    /**
     * The format the ad is requested for: 1 Sushi, 2 Himono, 5 Sashimi.
     */
    public void setNativeAdType(int nativeAdType) {
        this.nativeAdType = nativeAdType;
    }

    /**
     * A Sashimi view of the given class for the loaded ad; see MNGSashimiAd for what the class
     * needs.
     */
    public MNGSashimiAd getCustomSashimiAd(MNGAdSize size, Class<?> adClass) {
        return new MNGSashimiAd(context, this, size, adClass);
    }

    public void doImpressionAction() {
        MNGDebugLog.d(TAG, "impression of a type " + nativeAdType + " ad for " + publisherId);
    }

    public void doClickAction() {
        MNGDebugLog.d(TAG, "click on a type " + nativeAdType + " ad for " + publisherId);
    }

    /**
     * A consumed ad cannot be shown again.
     */
    public void consumeAd() {
        adLoaded = false;
    }

    public boolean isShown() {
        return shown;
    }

    public void setIsShown(boolean shown) {
        this.shown = shown;
    }
}
