/*
 * Playback states held in PlayerModel and reported to status listeners.
 */
package cyreno.exoplayer.sdk.enums;

public enum  PlaybackStatus
{
    UNKNOWN,
    PREPARING,
    PREPARED,
    LOADING, //buffering
    PLAYING,
    STOPPED
}
