package cyreno.exoplayer.sdk.interfaces;

import cyreno.exoplayer.sdk.enums.PlaybackStatus;

/**
 * Interface definition for a callback to be invoked when player status changes
 */
public interface IPlayerStatusListener
{
    /**
     * Callback method called when player's status changes
     *
     * @param newPlaybackStatus New player status
     */
    void onPlayerStatusChanged(PlaybackStatus newPlaybackStatus);

    /**
     * Callback method called when player has finished reproduction
     */
    void onPlayerDidFinish();
}
