/*
 * Stands in for ExoPlayer r1.5.x's chunk.Format: the format of one representation of a stream,
 * its video width and height (MediaFormat.NO_VALUE when not given).
 */
package com.google.android.exoplayer.chunk;

public class Format {

    public final int width;
    public final int height;

    public Format(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
