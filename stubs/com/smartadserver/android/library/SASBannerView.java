// Stand-in for SmartAdServer's SASBannerView (the SmartAdServer SDK is not on Maven Central).
package com.smartadserver.android.library;

import android.content.Context;

import com.smartadserver.android.library.ui.SASAdView;

public class SASBannerView extends SASAdView {
    public SASBannerView(Context context) {
        super(context);
    }
}
