/*
 * Stands in for ExoPlayer r1.5.x's DummyTrackRenderer: fills a renderer slot that has nothing to
 * play. It offers no tracks.
 */
package com.google.android.exoplayer;

public class DummyTrackRenderer extends TrackRenderer {

    @Override
    protected int getTrackCount() {
        return 0;
    }

    @Override
    protected MediaFormat getFormat(int track) {
        throw new IndexOutOfBoundsException("No track " + track);
    }
}
