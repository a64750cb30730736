// Stand-in for the IMA SDK's AdErrorEvent (the IMA SDK is not served by Maven Central).
package com.google.ads.interactivemedia.v3.api;

public class AdErrorEvent {
    private final String message;

    public interface AdErrorListener {
        void onAdError(AdErrorEvent adErrorEvent);
    }

    AdErrorEvent(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "AdErrorEvent: " + message;
    }
}
