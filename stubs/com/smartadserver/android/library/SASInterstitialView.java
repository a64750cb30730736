// Stand-in for SmartAdServer's SASInterstitialView (the SmartAdServer SDK is not on Maven Central).
package com.smartadserver.android.library;

import android.content.Context;

import com.smartadserver.android.library.ui.SASAdView;

public class SASInterstitialView extends SASAdView {
    public SASInterstitialView(Context context) {
        super(context);
    }
}
