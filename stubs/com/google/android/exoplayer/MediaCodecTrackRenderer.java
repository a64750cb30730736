/*
 * Stands in for ExoPlayer r1.5.x's MediaCodecTrackRenderer: the base of the video and audio
 * renderers. It decodes nothing. With a DRM session manager it opens the session while it is
 * prepared, and a failure there (a refused licence) fails the player's preparation.
 */
package com.google.android.exoplayer;

import android.media.MediaCodec;

import com.google.android.exoplayer.chunk.ChunkSampleSource;
import com.google.android.exoplayer.drm.StreamingDrmSessionManager;

public abstract class MediaCodecTrackRenderer extends SampleSourceTrackRenderer {

    private final StreamingDrmSessionManager drmSessionManager;

    /**
     * @param drmSessionManager null for content without DRM
     */
    public MediaCodecTrackRenderer(ChunkSampleSource source, StreamingDrmSessionManager drmSessionManager) {
        super(source);
        this.drmSessionManager = drmSessionManager;
    }

    @Override
    protected void prepare() throws ExoPlaybackException {
        if (drmSessionManager != null) {
            try {
                drmSessionManager.open();
            } catch (Exception e) {
                throw new ExoPlaybackException(e);
            }
        }
    }

    public interface EventListener {

        void onDecoderInitializationError(DecoderInitializationException e);

        void onCryptoError(MediaCodec.CryptoException e);

        void onDecoderInitialized(String decoderName, long elapsedRealtimeMs, long initializationDurationMs);
    }

    public static class DecoderInitializationException extends Exception {
    }
}
