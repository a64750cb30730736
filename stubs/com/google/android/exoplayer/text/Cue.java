/*
 * Stands in for ExoPlayer r1.5.x's text.Cue: one subtitle cue, its text.
 */
package com.google.android.exoplayer.text;

public class Cue {

    public final CharSequence text;

    public Cue(CharSequence text) {
        this.text = text;
    }
}
