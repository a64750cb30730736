// Stand-in for MNGAdResponse of the MNG ad SDK's core, which the tree's com.soltebex files lack. The
// stand-in SDK serves no ads, so no response is ever made.
package com.soltebex.sdk;

import java.io.Serializable;

/**
 * One served ad, handed to the ad activity as an intent extra.
 */
public class MNGAdResponse implements Serializable {
    private static final long serialVersionUID = 1L;

    MNGAdResponse() {
    }

    /**
     * Reports that the ad was shown to the ad server; with no served ad there is nothing to report.
     */
    public void callAdImpressionUrl() {
    }
}
