// Stand-in for a listener of the MNG ad SDK's core, which the tree's com.soltebex files lack.
package com.soltebex.sdk.listener;

import com.soltebex.sdk.nativead.MNGSashimiAd;

public interface MNGSashimiAdListener {
    void onSashimiAdDisplayed(MNGSashimiAd ad);

    void onSashimiAdSeen(MNGSashimiAd ad);

    void onSashimiAdClicked(MNGSashimiAd ad);
}
