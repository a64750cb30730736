// Stand-in for a listener of the MNG ad SDK's core, which the tree's com.soltebex files lack.
package com.soltebex.sdk.listener;

import com.soltebex.sdk.nativead.MNGNativeAd;

public interface MNGNativeAdListener {
    void onAdLoaded(MNGNativeAd ad);

    void onError(MNGNativeAd ad, Exception ex);

    void onAdClicked(MNGNativeAd ad);
}
