// Stand-in for the IMA SDK's AdEvent (the IMA SDK is not served by Maven Central). The stand-in loader
// never loads an ad, so no AdEvent is ever raised.
package com.google.ads.interactivemedia.v3.api;

public interface AdEvent {
    enum AdEventType {
        LOADED, STARTED, CLICKED, ALL_ADS_COMPLETED
    }

    interface AdEventListener {
        void onAdEvent(AdEvent adEvent);
    }

    AdEventType getType();
}
