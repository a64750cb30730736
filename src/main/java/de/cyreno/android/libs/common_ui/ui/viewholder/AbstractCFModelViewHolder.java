package de.cyreno.android.libs.common_ui.ui.viewholder;

import android.view.View;

import de.cyreno.android.libs.clientbackend.shiny.models.models.AbstractCFDataModel;

/**
 * Abstract ViewHolder class for {@link AbstractCFDataModel}s.
 * Handles unwanted recycling by views, e.g. if the dataset changes or the view maps to a different {@link AbstractCFDataModel}.
 */
public abstract class AbstractCFModelViewHolder<Model extends AbstractCFDataModel> extends AbstractListViewHolder implements ViewHolder {

    /**
     * Holds the item the list now wants at this position. It is set by handleView just before the
     * recycle check and cleared inside that check.
     */
    private Model newDataModel;
    private Model dataModel;

    /**
     * Constructor
     *
     * @param position  position of the view to recycle in the wrapping list
     * @param dataModel the dataset item to show
     */
    public AbstractCFModelViewHolder( final int position, final View view, final Model dataModel ) {
        super( position );
        this.dataModel = dataModel;
    }

    /**
     * Use this instead of the inherited handleView, so that newDataModel is set before
     * canUseRecycledView reads it.
     */
    public View handleView( final int position, final Model dataModel, final View recycledView ) {
        this.newDataModel = dataModel;
        return super.handleView( position, recycledView );
    }

    @Override
    protected boolean canUseRecycledView( final int position ) {
        // The view is kept only if the position matches and the item equals the one shown. Either
        // way, the new item becomes current before fillView runs, so getDataModel already returns
        // it.
        final boolean canUseRecycled = super.canUseRecycledView( position ) && this.newDataModel.equals( this.dataModel );
        this.dataModel = this.newDataModel;
        this.newDataModel = null;
        return canUseRecycled;
    }

    @Override
    protected final void updateView( final int position, final View recycledView ) {
        fillView( recycledView );
    }

    public Model getDataModel() {
        return this.dataModel;
    }

}
