/*
 * Stands in for ExoPlayer r1.5.x's ExoPlaybackException: the error a renderer raises and the
 * player hands to ExoPlayer.Listener.onPlayerError.
 */
package com.google.android.exoplayer;

public class ExoPlaybackException extends Exception {

    public ExoPlaybackException(Throwable cause) {
        super(cause);
    }
}
