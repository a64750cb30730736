// Stand-in for the IMA SDK's VideoAdPlayer (the IMA SDK is not served by Maven Central): the player
// interface an app's ad video view implements, and the callbacks it reports playback through.
package com.google.ads.interactivemedia.v3.api.player;

public interface VideoAdPlayer {
    void playAd();

    void stopAd();

    void loadAd(String url);

    void pauseAd();

    void resumeAd();

    void addCallback(VideoAdPlayerCallback callback);

    void removeCallback(VideoAdPlayerCallback callback);

    VideoProgressUpdate getAdProgress();

    interface VideoAdPlayerCallback {
        void onPlay();

        void onPause();

        void onResume();

        void onEnded();

        void onError();
    }
}
