package de.cyreno.android.libs.common_ui.ui.interfaces;

/**
 * Receives the pixel offset that FollowPageOnPageChangeListener computes while a pager scrolls.
 */
@SuppressWarnings("WeakerAccess")
public interface OnFollowPageListener {
    /**
     * Get offset position to scroll the new content view.
     * Means: 0 -> current view has to be moved to the left
     * or width(childview) -> new view has to be moved to the left to cover the current view
     * @param position a relative offset
     */
    void onPositionChanged(int position);
}
