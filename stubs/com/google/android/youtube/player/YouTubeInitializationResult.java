// Stand-in for the YouTube Android Player API's YouTubeInitializationResult (the API is not on Maven
// Central). The stand-in player always initializes, so no failure result is ever given.
package com.google.android.youtube.player;

public enum YouTubeInitializationResult {
}
