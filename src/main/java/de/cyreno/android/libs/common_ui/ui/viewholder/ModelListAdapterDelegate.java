package de.cyreno.android.libs.common_ui.ui.viewholder;

import android.view.View;
import android.view.ViewGroup;

import de.cyreno.android.libs.clientbackend.shiny.models.models.AbstractCFDataModel;

import java.util.List;

/**
 * Abstract class to create a listAdapter delegate that inflates and creates the views to be displayed.
 */
public abstract class ModelListAdapterDelegate<Model extends AbstractCFDataModel, T extends AbstractCFModelViewHolder> {
    /**
     * Read only when a view is recycled, and then by position, which must be a valid index into
     * this list.
     */
    private List<Model> dataModels;

    /**
     * Constructor
     *
     * @param dataModels the dataset which should be used for ModelListAdapterDelegate
     */
    protected ModelListAdapterDelegate( final List<Model> dataModels ) {
        this.dataModels = dataModels;
    }

    /**
     * Get a View that displays the data at the specified position in the data set.
     *
     * @param position    The position of the item within the "dataModels" list of the item whose view
     *                    we want.
     * @param convertView The old view to reuse, if possible.
     * @param parentGroup The parent that this view will eventually be attached to
     *
     * @return A View corresponding to the data at the specified position.
     */
    public View getView( final int position, final View convertView, final ViewGroup parentGroup ) {
        final View rootView;
        if ( convertView == null ) { // view doesn't exist yet, so create it and fill it
            rootView = inflateView( parentGroup );
            // A new view gets its holder and its first fill right away. The holder is stored as
            // the tag so later calls can find it.
            final T holder = getViewHolder( position, rootView );
            rootView.setTag( holder ); //save ViewHolder that handles updates other than recycling
            holder.fillView( rootView );

        } else { // view exists, has been used before and can be recycled if it fits to the viewholder requesting to display the view
            // Relies on the tag set above. convertView must have been created by this delegate, or
            // the cast fails.
            final AbstractCFModelViewHolder holder = (AbstractCFModelViewHolder) convertView.getTag(); // get ViewHolders handles it
            // The holder decides whether the view still shows this item and refills it if not. The
            // same view comes back either way.
            rootView = holder.handleView( position, dataModels.get( position ), convertView ); // let ViewHolder handle the view and return the view
        }
        return rootView;
    }

    /**
     * Inflates the view that gets filled
     *
     * @param parentGroup gets passed by getView
     *
     * @return the inflated view
     */
    protected abstract View inflateView( final ViewGroup parentGroup );

    /**
     * Creates a ViewHolder that is handling updates and recycling for this view
     *
     * @param position  The position of the item within the "dataModels" list of the item whose view
     *                  we want.
     * @param rootView view that is displayed at this position
     *
     * @return the requested ViewHolder
     */
    protected abstract T getViewHolder( final int position, final View rootView );
}
