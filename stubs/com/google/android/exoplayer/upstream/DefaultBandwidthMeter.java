/*
 * Stands in for ExoPlayer r1.5.x's upstream.DefaultBandwidthMeter. Nothing is loaded through it,
 * so it measures nothing and reports no samples.
 */
package com.google.android.exoplayer.upstream;

public class DefaultBandwidthMeter implements BandwidthMeter {
}
