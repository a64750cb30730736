// Stand-in for MNGAFSashimiView of the MNG ad SDK's core, which the tree's com.soltebex files lack.
package com.soltebex.sdk.appsfire;

import android.content.Context;

import com.soltebex.sdk.MNGAdResponse;
import com.soltebex.sdk.MNGBaseAdContainer;

/**
 * The standard in-feed ad view.
 */
public class MNGAFSashimiView extends MNGAFBaseSashimiView {
    public MNGAFSashimiView(Context context, MNGBaseAdContainer.ImpressionListener impressionListener, MNGAdResponse adResponse) {
        super(context, impressionListener, adResponse);
    }
}
