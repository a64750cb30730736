package de.cyreno.android.libs.common_ui.ui.viewholder;

import android.view.View;

/**
 * Common ViewHolder interface.
 */
public interface ListViewHolder {

    /**
     * Handles the view and reuses or refills it
     *
     * @param position     position of the view to recycle in the wrapping list
     * @param recycledView view to recycle or to be refilled
     *
     * @return the view that should be returned for display
     */
    public View handleView( final int position, final View recycledView );

}
