/*
 * Stands in for ExoPlayer r1.5.x's MediaCodecAudioTrackRenderer. It decodes and plays nothing;
 * it offers the audio tracks and shares the DRM session of the video renderer.
 */
package com.google.android.exoplayer;

import com.google.android.exoplayer.audio.AudioTrack;
import com.google.android.exoplayer.chunk.ChunkSampleSource;
import com.google.android.exoplayer.drm.StreamingDrmSessionManager;

public class MediaCodecAudioTrackRenderer extends MediaCodecTrackRenderer {

    public MediaCodecAudioTrackRenderer(ChunkSampleSource source, StreamingDrmSessionManager drmSessionManager) {
        super(source, drmSessionManager);
    }

    public interface EventListener extends MediaCodecTrackRenderer.EventListener {

        void onAudioTrackInitializationError(AudioTrack.InitializationException e);

        void onAudioTrackWriteError(AudioTrack.WriteException e);
    }
}
