/*
 * Contract for a banner network driven by BannerMediationReceiver, which sets context, ad tag and
 * listener before requestAd; setContainer runs only when a request id arrives, possibly with null.
 */
package de.cyreno.android.libs.clientbackend.shiny.advertisement;

import android.content.Context;

import com.google.android.gms.ads.mediation.customevent.CustomEvent;
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;

public interface BannerAdNetwork extends  CustomEvent {
    void setContainer(DFPBannerView container);
    void setBannerListener(CustomEventBannerListener bannerListener);
    void setAdTag(String adTag);
    void setContext(Context context);
    void requestAd();
}
