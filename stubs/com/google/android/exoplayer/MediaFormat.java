/*
 * Stands in for ExoPlayer r1.5.x's MediaFormat: what the player tells about one track, its
 * bitrate and its language.
 */
package com.google.android.exoplayer;

public class MediaFormat {

    /**
     * A value that is not known or not set.
     */
    public static final int NO_VALUE = -1;

    public final int bitrate;
    public final String language;

    public MediaFormat(int bitrate, String language) {
        this.bitrate = bitrate;
        this.language = language;
    }
}
