/*
 * Builds the track renderers for a given player and can cancel that build.
 */
package cyreno.exoplayer.sdk.interfaces.renderer;

import cyreno.exoplayer.sdk.player.BasePlayer;

public interface RendererBuilder
{
    void buildRenderers(BasePlayer player);

    void cancel();
}
