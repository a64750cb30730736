// Stand-in for a listener of the MNG ad SDK's core, which the tree's com.soltebex files lack.
package com.soltebex.listener;

/**
 * Told when SolteBexFactory.initialize has finished.
 */
public interface SolteBexSDKFactoryListener {
    void onSolteBexSDKFactoryDidFinishInitializing();
}
