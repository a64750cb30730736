/*
 * Stands in for ExoPlayer r1.5.x's MediaCodecVideoTrackRenderer. It decodes and draws nothing.
 * When a track is enabled it reports the size of the representation that track loads, when the
 * stream description gives one, through onVideoSizeChanged. It takes the surface message and
 * leaves the surface alone.
 */
package com.google.android.exoplayer;

import android.os.Handler;
import android.view.Surface;

import com.google.android.exoplayer.chunk.ChunkSampleSource;
import com.google.android.exoplayer.chunk.Format;
import com.google.android.exoplayer.drm.StreamingDrmSessionManager;

public class MediaCodecVideoTrackRenderer extends MediaCodecTrackRenderer {

    /**
     * Message with the Surface to draw to, or null.
     */
    public static final int MSG_SET_SURFACE = 1;

    private final Handler eventHandler;
    private final EventListener eventListener;

    public MediaCodecVideoTrackRenderer(ChunkSampleSource source, StreamingDrmSessionManager drmSessionManager,
            Handler eventHandler, EventListener eventListener) {
        super(source, drmSessionManager);
        this.eventHandler = eventHandler;
        this.eventListener = eventListener;
    }

    @Override
    protected void enable(int track) {
        final Format format = source.enable(track);
        if (format.width != MediaFormat.NO_VALUE && format.height != MediaFormat.NO_VALUE) {
            eventHandler.post(new Runnable() {
                @Override
                public void run() {
                    eventListener.onVideoSizeChanged(format.width, format.height, 0, 1f);
                }
            });
        }
    }

    public interface EventListener extends MediaCodecTrackRenderer.EventListener {

        void onDroppedFrames(int count, long elapsed);

        void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);

        void onDrawnToSurface(Surface surface);
    }
}
