package de.cyreno.android.libs.common_ui.ui.ui.interfaces;

import android.view.View;

/**
 * Listener for custom url click.
 */
public interface LinkifiedTextClickListener {
    /**
     * @param link url parsed from text
     */
    void onLikifiedTextClick(View textView, String link);
}
