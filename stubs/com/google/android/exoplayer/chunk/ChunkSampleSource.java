/*
 * Stands in for ExoPlayer r1.5.x's chunk.ChunkSampleSource. It loads nothing: it holds the tracks
 * of one stream type as the stream description gives them, each with the representation format
 * it loads, and when a track is enabled it reports that format through onDownstreamFormatChanged
 * with its source id.
 */
package com.google.android.exoplayer.chunk;

import android.os.Handler;

import com.google.android.exoplayer.MediaFormat;

import java.io.IOException;

public class ChunkSampleSource {

    private final MediaFormat[] trackFormats;
    private final Format[] formats;
    private final Handler eventHandler;
    private final EventListener eventListener;
    private final int eventSourceId;

    /**
     * @param trackFormats the tracks
     * @param formats for each track, the format of the representation it loads
     */
    public ChunkSampleSource(MediaFormat[] trackFormats, Format[] formats, Handler eventHandler,
            EventListener eventListener, int eventSourceId) {
        this.trackFormats = trackFormats;
        this.formats = formats;
        this.eventHandler = eventHandler;
        this.eventListener = eventListener;
        this.eventSourceId = eventSourceId;
    }

    public int getTrackCount() {
        return trackFormats.length;
    }

    public MediaFormat getFormat(int track) {
        return trackFormats[track];
    }

    /**
     * Returns the format the track loads, which the listener hears about on the event handler.
     */
    public Format enable(int track) {
        final Format format = formats[track];
        eventHandler.post(new Runnable() {
            @Override
            public void run() {
                // Trigger 0: the reason for the switch is not told.
                eventListener.onDownstreamFormatChanged(eventSourceId, format, 0, 0);
            }
        });
        return format;
    }

    public interface EventListener {

        void onLoadStarted(int sourceId, long length, int type, int trigger, Format format, long mediaStartTimeMs,
                long mediaEndTimeMs);

        void onLoadCompleted(int sourceId, long bytesLoaded, int type, int trigger, Format format,
                long mediaStartTimeMs, long mediaEndTimeMs, long elapsedRealtimeMs, long loadDurationMs);

        void onLoadCanceled(int sourceId, long bytesLoaded);

        void onLoadError(int sourceId, IOException e);

        void onUpstreamDiscarded(int sourceId, long mediaStartTimeMs, long mediaEndTimeMs);

        void onDownstreamFormatChanged(int sourceId, Format format, int trigger, long mediaTimeMs);
    }
}
