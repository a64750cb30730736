/*
 * Plain mutable state of one player: track names, selected indices, position, current and previous
 * status, content and licence URLs, and readiness flags. A new model is unprepared, at position 0,
 * with both statuses UNKNOWN.
 */
package cyreno.exoplayer.sdk.model;

import cyreno.exoplayer.sdk.enums.PlaybackStatus;

public class PlayerModel
{
    public boolean readyForPlay, surfaceReady;
    public String[] audioTracks, videoTracks, subtitleTracks;
    public long position;
    public PlaybackStatus playbackStatus, prevPlaybackStatus;
    public String videoUrl, licenceServer;
    public boolean buffering;
    public int selectedAudioIndex, selectedVideoIndex, selectedSubtitleIndex;
    /**
     * Static, so one value is shared by every model.
     */
    public static int playerVolumeLevel;


    public PlayerModel()
    {
        buffering = false;
        readyForPlay = false;
        surfaceReady = false;
        position = 0;
        playbackStatus = PlaybackStatus.UNKNOWN;
        prevPlaybackStatus = PlaybackStatus.UNKNOWN;
    }
}
