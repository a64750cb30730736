package de.cyreno.android.libs.common_ui.ui.helper;

import android.view.View;

/**
 * Click listener that does nothing.
 */
public final class DummyClickListener implements View.OnClickListener {
    /**
     * Setting this as a listener still makes a view clickable, so the view takes the click without
     * acting on it.
     */
    @Override public void onClick(View v) {
        // Do nothing
    }
}
