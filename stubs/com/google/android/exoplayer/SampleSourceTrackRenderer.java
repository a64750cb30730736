/*
 * Stands in for ExoPlayer r1.5.x's SampleSourceTrackRenderer: a renderer that reads one sample
 * source. It offers the source's tracks and enables the selected one on the source.
 */
package com.google.android.exoplayer;

import com.google.android.exoplayer.chunk.ChunkSampleSource;

public abstract class SampleSourceTrackRenderer extends TrackRenderer {

    protected final ChunkSampleSource source;

    public SampleSourceTrackRenderer(ChunkSampleSource source) {
        this.source = source;
    }

    @Override
    protected int getTrackCount() {
        return source.getTrackCount();
    }

    @Override
    protected MediaFormat getFormat(int track) {
        return source.getFormat(track);
    }

    @Override
    protected void enable(int track) {
        source.enable(track);
    }
}
