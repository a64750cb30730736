// Stand-in for the IMA SDK's VideoProgressUpdate (the IMA SDK is not served by Maven Central).
package com.google.ads.interactivemedia.v3.api.player;

/**
 * A position and duration in milliseconds.
 */
public class VideoProgressUpdate {
    public static final VideoProgressUpdate VIDEO_TIME_NOT_READY = new VideoProgressUpdate(-1, -1);

    private final long currentTime;
    private final long duration;

    public VideoProgressUpdate(long currentTime, long duration) {
        this.currentTime = currentTime;
        this.duration = duration;
    }

    @Override
    public String toString() {
        return "VideoProgressUpdate [currentTime=" + currentTime + ", duration=" + duration + "]";
    }
}
