// Stand-in for a listener of the MNG ad SDK's core, which the tree's com.soltebex files lack.
package com.soltebex.sdk.listener;

import com.soltebex.sdk.nativead.MNGSushiAd;

public interface MNGSushiAdListener {
    void onInterstitialDisplayed(MNGSushiAd ad);

    void onAdClicked(MNGSushiAd ad);

    void onInterstitialDismissed(MNGSushiAd ad);
}
