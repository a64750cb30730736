package de.cyreno.android.libs.common_ui.ui.viewholder;

import android.view.View;

/**
 * Abstract ViewHolder class.
 * Handles unwanted recycling by views, e.g. if the dataset changes or the view maps to a different object.
 */
public abstract class AbstractListViewHolder implements ListViewHolder {

    private int position;

    /**
     * Constructor
     *
     * @param position position of the view to recycle in the wrapping list
     */
    public AbstractListViewHolder( final int position ) {
        this.position = position;
    }

    /**
     * Always returns the passed view. It is refilled only when canUseRecycledView says it no
     * longer fits.
     */
    @Override
    public View handleView( final int position, final View recycledView ) {
        // check whether the view can be used to recycle
        if ( !canUseRecycledView( position ) ) { // time for a refill
            updateView( position, recycledView );
        }

        return recycledView;
    }

    /**
     * @param position see constructor
     *
     * @return whether the view can be recycled or not
     */
    protected boolean canUseRecycledView( final int position ) {
        // Compares against the position given to the constructor, which nothing here changes
        // afterwards.
        return this.position == position;
    }

    /**
     * Updates the view and refills its data.
     *
     * @param position     see constructor
     * @param recycledView see {@link ListViewHolder#handleView}
     */
    protected abstract void updateView( final int position, final View recycledView );

}
