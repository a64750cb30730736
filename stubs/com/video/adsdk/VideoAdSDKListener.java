// Stand-in for VideoAdSDKListener of the com.video.adsdk video ad SDK (not on Maven Central).
package com.video.adsdk;

public interface VideoAdSDKListener {
    void onAdvertisingIsReadyToPlay();

    void onAdvertisingClicked();

    void onAdvertisingWillShow();

    void onAdvertisingDidHide();

    void onAdvertisingPrefetchingDidComplete();

    void onAdvertisingNotAvailable();

    void onAdvertisingTimedOut();

    void onAdvertisingFailedToLoad(Exception exception);

    void onAdvertisingEventTracked(String event);

    void onPrefetcherProgress(double progress);
}
