/*
 * Stands in for ExoPlayer r1.5.x's dash.DashChunkSource, here only for its EventListener: the
 * stand-in builder reads the stream description itself and hands the tracks to ChunkSampleSource.
 */
package com.google.android.exoplayer.dash;

import com.google.android.exoplayer.TimeRange;

public class DashChunkSource {

    public interface EventListener {

        void onAvailableRangeChanged(TimeRange availableRange);
    }
}
