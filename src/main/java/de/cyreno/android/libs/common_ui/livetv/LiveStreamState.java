/*
 * Playback phases of a live stream, from idle through playing to stopped or error.
 */
package de.cyreno.android.libs.common_ui.livetv;

public enum LiveStreamState {
    IDLE, PLAYBACK_REQUESTED, AD_REQUESTED, AD_SHOWING, BUFFERING, PLAYING, STOPPED, ERROR
}
