/*
 * Stands in for ExoPlayer r1.5.x's upstream.BandwidthMeter: the meter a renderer builder hands to
 * the player with the renderers, and the listener of its samples.
 */
package com.google.android.exoplayer.upstream;

public interface BandwidthMeter {

    interface EventListener {

        void onBandwidthSample(int elapsedMs, long bytes, long bitrateEstimate);
    }
}
