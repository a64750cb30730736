package de.cyreno.android.libs.common_ui.ui_epg.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Slim horizontal bar showing how far a broadcast has run, in percent (max 100).
 */
public class EpgProgressBar extends ProgressBar {

    public EpgProgressBar(Context context) {
        this(context, null);
    }

    public EpgProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
    }
}
