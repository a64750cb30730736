/*
 * Base banner network that stores the context, ad tag and banner listener for subclasses to use.
 * requestAd, setContainer and the pause and resume callbacks do nothing unless a subclass
 * overrides them.
 */
package de.cyreno.android.libs.clientbackend.shiny.advertisement.networks;

import android.content.Context;

import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;

import de.cyreno.android.libs.clientbackend.shiny.advertisement.BannerAdNetwork;
import de.cyreno.android.libs.clientbackend.shiny.advertisement.DFPBannerView;

class DefaultBannerAdNetwork implements BannerAdNetwork {
    protected Context context;
    protected String adTag;
    protected CustomEventBannerListener listener;

    @Override public void setContext(Context context) {
        this.context = context;
    }

    @Override public void setAdTag(String adTag) {
        this.adTag = adTag;
    }

    @Override public void setBannerListener(CustomEventBannerListener listener) {
        this.listener = listener;
    }

    @Override public void setContainer(DFPBannerView container) {}

    @Override public void requestAd() {}

    /**
     * Only the context is cleared here; adTag and listener stay set after destroy.
     */
    @Override public void onDestroy() {
        context = null;
    }

    @Override public void onPause() {}

    @Override public void onResume() {}
}
