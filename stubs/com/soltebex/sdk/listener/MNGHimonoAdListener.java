// Stand-in for a listener of the MNG ad SDK's core, which the tree's com.soltebex files lack.
package com.soltebex.sdk.listener;

import com.soltebex.sdk.nativead.MNGHimonoAd;

public interface MNGHimonoAdListener {
    void himonoBannerViewDidLoadAd(MNGHimonoAd ad);

    void himonoBannerViewDidRecordClick(MNGHimonoAd ad);

    void himonoBannerViewDidFailToLoadAd(MNGHimonoAd ad, Exception ex);
}
