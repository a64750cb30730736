package cyreno.exoplayer.sdk.interfaces;

/**
 * Interface definition for a callback to be invoked when the player has a playback error
 */
public interface IPlayerErrorListener
{
    /**
     * Callback method called when a player error appears.
     *
     * @param error Description of the playback error.
     */
    void onPlayerError(String error);
}
