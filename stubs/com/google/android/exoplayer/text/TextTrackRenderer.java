/*
 * Stands in for ExoPlayer r1.5.x's text.TextTrackRenderer. It offers the subtitle tracks (their
 * languages) but reads no subtitle text, so it sends no cues.
 */
package com.google.android.exoplayer.text;

import com.google.android.exoplayer.SampleSourceTrackRenderer;
import com.google.android.exoplayer.chunk.ChunkSampleSource;

public class TextTrackRenderer extends SampleSourceTrackRenderer {

    public TextTrackRenderer(ChunkSampleSource source) {
        super(source);
    }
}
