package de.cyreno.android.libs.common_ui.ui.viewholder;

import android.view.View;

/**
 * Common ViewHolder interface.
 */
public interface ViewHolder {

    /**
     * Fills the passed view with information.
     *
     * @param rootView view to fill
     *
     */
    public void fillView( final View rootView );
}
