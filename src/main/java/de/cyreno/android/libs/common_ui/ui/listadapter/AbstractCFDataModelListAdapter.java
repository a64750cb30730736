/*
 * Shows a list of data models in an ArrayAdapter by handing every getView call to a delegate
 * chosen once in the constructor: either a plain one, or one that plays a fade-in animation. Both
 * inner delegates inflate the given item layout with the adapter's shared inflater and get their
 * view holder from the abstract createViewHolder, so a subclass only decides how a holder is built
 * for a position. The model list is held by reference, read directly for the count, and exposed to
 * subclasses through getDataModels.
 */
package de.cyreno.android.libs.common_ui.ui.listadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.nostra13.universalimageloader.core.ImageLoader;

import de.cyreno.android.libs.clientbackend.shiny.models.models.AbstractCFDataModel;
import de.cyreno.android.libs.common_ui.ui.viewholder.AbstractCFModelViewHolder;
import de.cyreno.android.libs.common_ui.ui.viewholder.AnimatedModelListAdapterDelegate;
import de.cyreno.android.libs.common_ui.ui.viewholder.ModelListAdapterDelegate;

import java.util.List;

/**
 * Adapter to display single items of a model.
 * Views are created and filled by a list adapter delegate, which is animated if requested.
 *
 * @param <Model>      The model to be presented
 * @param <ViewHolder> The holder object for the views
 */
@SuppressWarnings("WeakerAccess")
public abstract class AbstractCFDataModelListAdapter<Model extends AbstractCFDataModel, ViewHolder extends AbstractCFModelViewHolder<Model>> extends ArrayAdapter<Model> {

    private final List<Model> dataModels;
    private final ModelListAdapterDelegate<Model, ViewHolder> listAdapterDelegate;
    private final int itemLayoutId;

    private final ImageLoader imageLoader;
    private final LayoutInflater inflater;

    public AbstractCFDataModelListAdapter(final Context context, final int itemLayoutId, final List<Model> dataModels) {
        this(context, itemLayoutId, dataModels, false);
    }

    public AbstractCFDataModelListAdapter(final Context context, final int itemLayoutId, final List<Model> dataModels, final boolean animate) {
        // Resource id 0 is passed because getView is overridden and rows are inflated from
        // itemLayoutId instead.
        super(context, 0, dataModels);

        this.itemLayoutId = itemLayoutId;

        this.dataModels = dataModels;
        this.imageLoader = ImageLoader.getInstance();

        // The choice is fixed for the adapter's lifetime; the animated delegate receives the
        // platform fade-in animation id.
        if (animate) {
            this.listAdapterDelegate = new AnimatedListDelegate(dataModels, context, android.R.anim.fade_in);
        } else {
            this.listAdapterDelegate = new ListDelegate(dataModels);
        }

        // Both delegates read this field only when inflating, so assigning it after they are
        // created still happens before any getView call.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        return listAdapterDelegate.getView(position, convertView, parent);
    }

    @Override
    public int getCount() {
        // Reads the list passed to the constructor, so additions made to that list show up in the
        // count.
        return dataModels.size();
    }

    @Override
    public int getViewTypeCount() {
        // With a single view type, any recycled convertView comes from the same item layout.
        return 1;
    }

    public List<Model> getDataModels() {
        return dataModels;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    /**
     * Builds the holder for the model at position around the given row view; both delegates call
     * it.
     */
    protected abstract ViewHolder createViewHolder(final int position, final View convertView);

    private final class ListDelegate extends ModelListAdapterDelegate<Model, ViewHolder> {

        protected ListDelegate(final List<Model> dataModels) {
            super(dataModels);
        }

        @Override
        protected ViewHolder getViewHolder(final int position, final View convertView) {
            return createViewHolder(position, convertView);
        }

        @Override
        protected View inflateView(final ViewGroup parentGroup) {
            return inflater.inflate(itemLayoutId, parentGroup, false);
        }
    }

    private final class AnimatedListDelegate extends AnimatedModelListAdapterDelegate<Model, ViewHolder> {

        public AnimatedListDelegate(final List dataModels, final Context context, final int animationId) {
            super(dataModels, context, animationId);
        }

        @Override
        protected ViewHolder getViewHolder(final int position, final View convertView) {
            return createViewHolder(position, convertView);
        }

        @Override
        protected View inflateView(final ViewGroup parentGroup) {
            return inflater.inflate(itemLayoutId, parentGroup, false);
        }
    }
}
