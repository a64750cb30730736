/*
 * Stands in for ExoPlayer r1.5.x's TimeRange: the range of a live stream that can be played, as
 * DashChunkSource.EventListener.onAvailableRangeChanged hands it over. Nothing here reports one.
 */
package com.google.android.exoplayer;

public interface TimeRange {
}
