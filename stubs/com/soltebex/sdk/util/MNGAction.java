// Stand-in for MNGAction of the MNG ad SDK's core, which the tree's com.soltebex files lack: what the
// ad activity reports back to its MNGSushiAd.
package com.soltebex.sdk.util;

public enum MNGAction {
    CLICKED, ClOSED
}
