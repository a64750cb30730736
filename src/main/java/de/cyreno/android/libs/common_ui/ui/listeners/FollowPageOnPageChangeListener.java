/*
 * Forwards every pager event to an optional listener and turns scroll progress into an offset for
 * a view that follows the pages. The page where a swipe starts is held in currentPosition, taken
 * from the first scroll callback and reset to the selected page once the pager goes idle.
 */
package de.cyreno.android.libs.common_ui.ui.listeners;

import android.support.v4.view.ViewPager;

import de.cyreno.android.libs.common_ui.ui.interfaces.OnFollowPageListener;

/**
 * Determines the offset by which a following view has to be moved while the pager scrolls,
 * and forwards all page change events to an optional listener.
 */
@SuppressWarnings("WeakerAccess")
public class FollowPageOnPageChangeListener implements ViewPager.OnPageChangeListener {

    private OnFollowPageListener onFollowPageListener = null;
    private ViewPager.OnPageChangeListener onPageChangeListener = null;

    private int currentPosition = -1;
    private int selectedPosition = 0;

    @Override
    public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
        if (onPageChangeListener != null) {
            onPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }

        // -1 means no reference page has been set yet.
        if (currentPosition == -1) {
            currentPosition = position;
        }

        int resultPosition = 0;

        // Moving forward from the reference page, for example 300 px into the swipe, gives -300.
        // Going back to a lower page gives the page width minus the offset: 250 / 0.25 = 1000, and
        // 1000 - 250 = 750. Any other case reports 0.
        if (currentPosition == position) {
            resultPosition = -positionOffsetPixels;
        } else if (currentPosition > position) {
            final float width = positionOffsetPixels / positionOffset;

            resultPosition = (int) (width - positionOffsetPixels);
        }

        if (onFollowPageListener != null) {
            onFollowPageListener.onPositionChanged(resultPosition);
        }
    }

    @Override
    public void onPageSelected(final int position) {
        if (onPageChangeListener != null) {
            onPageChangeListener.onPageSelected(position);
        }

        this.selectedPosition = position;
    }

    @Override
    public void onPageScrollStateChanged(final int state) {
        if (onPageChangeListener != null) {
            onPageChangeListener.onPageScrollStateChanged(state);
        }

        if (state == ViewPager.SCROLL_STATE_IDLE) {
            // Only the idle state commits the new page, so a swipe's reference page stays fixed
            // while the pager is still dragging or settling.
            currentPosition = selectedPosition;
        }
    }

    public void setOnFollowPageListener(final OnFollowPageListener onFollowPageListener) {
        this.onFollowPageListener = onFollowPageListener;
    }

    public void setOnPageChangeListener(final ViewPager.OnPageChangeListener onPageChangeListener) {
        this.onPageChangeListener = onPageChangeListener;
    }

}
