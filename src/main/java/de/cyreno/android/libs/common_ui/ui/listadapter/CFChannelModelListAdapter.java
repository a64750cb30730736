/*
 * Binds channel models to rows without animation, creating for each position a channel view holder
 * from the row view, that position's model and the adapter's image loader.
 */
package de.cyreno.android.libs.common_ui.ui.listadapter;

import android.content.Context;
import android.view.View;

import de.cyreno.android.libs.clientbackend.shiny.models.models.CFChannelModel;
import de.cyreno.android.libs.common_ui.ui.viewholder.impl.CFChannelModelViewHolder;

import java.util.List;

@SuppressWarnings("WeakerAccess")
public class CFChannelModelListAdapter extends AbstractCFDataModelListAdapter<CFChannelModel, CFChannelModelViewHolder> {

    public CFChannelModelListAdapter(final Context context, final int itemLayoutId, final List<CFChannelModel> dataModels) {
        super(context, itemLayoutId, dataModels);
    }

    @Override
    protected CFChannelModelViewHolder createViewHolder(final int position, final View convertView) {
        // Position must lie within the model list, otherwise get throws.
        return new CFChannelModelViewHolder(position, convertView, getDataModels().get(position), getImageLoader());
    }
}
