package de.cyreno.android.libs.common_ui.ui.ui.interfaces;

/**
 * Callback for counting
 */
public interface OnTimeUpdate {
    /**
     * called when countdown is finished
     */
    void onTimeUpdateFinished();
}
