/*
 * Stands in for ExoPlayer r1.5.x's ExoPlayer (the library is not on Maven Central). The player
 * interface with its states, its listener and its factory; the factory's player (ExoPlayerImpl)
 * decodes nothing and only moves through the states.
 */
package com.google.android.exoplayer;

import android.os.Looper;

public interface ExoPlayer {

    int STATE_IDLE = 1;
    int STATE_PREPARING = 2;
    int STATE_BUFFERING = 3;
    int STATE_READY = 4;
    int STATE_ENDED = 5;

    /**
     * Makes players. The buffer durations are taken but not used, as nothing is buffered.
     */
    final class Factory {

        private Factory() {
        }

        /**
         * Must run on a thread with a Looper: the listeners are called on it.
         */
        public static ExoPlayer newInstance(int rendererCount, int minBufferMs, int minRebufferMs) {
            return new ExoPlayerImpl(rendererCount);
        }
    }

    /**
     * Called on the thread that made the player.
     */
    interface Listener {

        void onPlayerStateChanged(boolean playWhenReady, int playbackState);

        void onPlayWhenReadyCommitted();

        void onPlayerError(ExoPlaybackException error);
    }

    Looper getPlaybackLooper();

    void addListener(Listener listener);

    void removeListener(Listener listener);

    int getPlaybackState();

    void prepare(TrackRenderer... renderers);

    int getTrackCount(int rendererIndex);

    MediaFormat getTrackFormat(int rendererIndex, int trackIndex);

    /**
     * Index -1 disables the renderer.
     */
    void setSelectedTrack(int rendererIndex, int trackIndex);

    int getSelectedTrack(int rendererIndex);

    void setPlayWhenReady(boolean playWhenReady);

    boolean getPlayWhenReady();

    void seekTo(long positionMs);

    void stop();

    void release();

    /**
     * The renderer gets the message on the playback thread.
     */
    void sendMessage(TrackRenderer target, int messageType, Object message);

    /**
     * Like sendMessage, but returns only once the renderer has handled the message.
     */
    void blockingSendMessage(TrackRenderer target, int messageType, Object message);

    long getCurrentPosition();
}
