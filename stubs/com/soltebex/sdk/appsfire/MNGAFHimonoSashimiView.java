// Stand-in for MNGAFHimonoSashimiView of the MNG ad SDK's core, which the tree's com.soltebex files
// lack.
package com.soltebex.sdk.appsfire;

import android.content.Context;

import com.soltebex.sdk.MNGAdResponse;
import com.soltebex.sdk.MNGBaseAdContainer;

/**
 * The in-feed ad view of the small native banner (MNGHimonoAd).
 */
public class MNGAFHimonoSashimiView extends MNGAFBaseSashimiView {
    public MNGAFHimonoSashimiView(Context context, MNGBaseAdContainer.ImpressionListener impressionListener, MNGAdResponse adResponse) {
        super(context, impressionListener, adResponse);
    }
}
