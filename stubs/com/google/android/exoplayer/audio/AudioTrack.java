/*
 * Stands in for ExoPlayer r1.5.x's audio.AudioTrack, here only for the errors its audio output
 * reports. Nothing here plays audio, so they are never raised.
 */
package com.google.android.exoplayer.audio;

public final class AudioTrack {

    private AudioTrack() {
    }

    public static final class InitializationException extends Exception {
    }

    public static final class WriteException extends Exception {
    }
}
