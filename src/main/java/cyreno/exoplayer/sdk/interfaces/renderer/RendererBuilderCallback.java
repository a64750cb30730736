/*
 * Receives a renderer build's outcome: the track renderers with their bandwidth meter, or the
 * exception that stopped it.
 */
package cyreno.exoplayer.sdk.interfaces.renderer;

import com.google.android.exoplayer.TrackRenderer;
import com.google.android.exoplayer.upstream.BandwidthMeter;

public interface RendererBuilderCallback
{
    void onRenderers(TrackRenderer[] renderers, BandwidthMeter bandwidthMeter);

    void onRenderersError(Exception e);
}
