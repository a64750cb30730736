// Stand-in for a listener of the MNG ad SDK's core, which the tree's com.soltebex files lack.
package com.soltebex.listener;

import android.view.View;

import com.soltebex.util.MNGFrame;

/**
 * Outcome of SolteBexFactory.createBanner.
 */
public interface MNGBannerListener {
    void bannerDidLoad(View view, int preferredHeightDp);

    void bannerDidFail(Exception e);

    void bannerResize(MNGFrame frame);
}
