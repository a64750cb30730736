package de.cyreno.android.libs.common_ui.ui.ui.interfaces;

/**
 * Called whenever new comments were add to the stream.
 */
public interface OnNewCommentsAddedListener {

    /**
     * New comment was added. This callback can be called to perform a certain action in response.
     */
    void onNewCommentsAdded();

    /**
     * Counterpart to onNewCommentsAdded: removes the fading animation from the tab.
     */
    void clearFadingAnimationOnTab();

}
