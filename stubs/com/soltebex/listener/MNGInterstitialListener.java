// Stand-in for a listener of the MNG ad SDK's core, which the tree's com.soltebex files lack.
package com.soltebex.listener;

/**
 * Outcome of SolteBexFactory.createInterstitial.
 */
public interface MNGInterstitialListener {
    void interstitialDidLoad();

    void interstitialDidFail(Exception e);

    void interstitialDisappear();
}
