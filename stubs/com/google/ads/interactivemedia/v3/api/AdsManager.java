// Stand-in for the IMA SDK's AdsManager (the IMA SDK is not served by Maven Central). The stand-in
// loader never loads an ad, so no AdsManager is ever made.
package com.google.ads.interactivemedia.v3.api;

public interface AdsManager {
    void addAdErrorListener(AdErrorEvent.AdErrorListener listener);

    void addAdEventListener(AdEvent.AdEventListener listener);

    void init();

    void start();

    void destroy();
}
