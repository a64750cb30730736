/*
 * Stands in for ExoPlayer r1.5.x's hls.HlsSampleSource, here only for its EventListener, which
 * hears the same load events as a chunk source's. Nothing here plays HLS.
 */
package com.google.android.exoplayer.hls;

import com.google.android.exoplayer.chunk.ChunkSampleSource;

public class HlsSampleSource {

    public interface EventListener extends ChunkSampleSource.EventListener {
    }
}
