// Stand-in for the IMA SDK's ImaSdkSettings (the IMA SDK is not served by Maven Central).
package com.google.ads.interactivemedia.v3.api;

public class ImaSdkSettings {
    private String language;

    ImaSdkSettings() {
    }

    public void setLanguage(String language) {
        this.language = language;
    }
}
