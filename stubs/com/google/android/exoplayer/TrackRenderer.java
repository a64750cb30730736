/*
 * Stands in for ExoPlayer r1.5.x's TrackRenderer: one renderer slot of the player. It renders
 * nothing; it offers tracks, is prepared on the playback thread, is enabled with the selected
 * track once the player is ready, and receives the messages sent to it.
 */
package com.google.android.exoplayer;

public abstract class TrackRenderer {

    protected abstract int getTrackCount();

    protected abstract MediaFormat getFormat(int track);

    /**
     * Called on the playback thread while the player prepares.
     */
    protected void prepare() throws ExoPlaybackException {
    }

    /**
     * Called once the player is ready, and again when another track is selected.
     */
    protected void enable(int track) {
    }

    /**
     * Called on the playback thread with a message sent through the player.
     */
    protected void handleMessage(int messageType, Object message) {
    }
}
