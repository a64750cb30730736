package cyreno.exoplayer.sdk.interfaces;

/**
 * Interface definition for a callback to be invoked when player information changes
 */
public interface IPlayerInfoListener
{
    /**
     * Callback method called when the video size changes
     *
     * @param width  New width of the video
     * @param height New height of the video
     */
    void onVideoSizeChanged(float width, float height);

    /**
     * Callback method called when subtitle changes.
     *
     * @param subtitle New subtitle.
     */
    void onSubtitleUpdate(String subtitle);
}
