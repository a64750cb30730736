// Stand-in for MNGBaseAdContainer of the MNG ad SDK's core, which the tree's com.soltebex files lack.
package com.soltebex.sdk;

public class MNGBaseAdContainer {
    /**
     * Told when an ad view has been shown.
     */
    public interface ImpressionListener {
        void onImpression();
    }
}
