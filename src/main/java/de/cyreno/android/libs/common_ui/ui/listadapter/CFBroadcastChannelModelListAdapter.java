/*
 * Channel list adapter whose rows also get broadcast data. Each holder receives the channel model
 * at its position, the shared image loader and the whole map from channel id to broadcast, so the
 * holder can look up its own entry.
 */
package de.cyreno.android.libs.common_ui.ui.listadapter;

import android.content.Context;
import android.view.View;

import de.cyreno.android.libs.clientbackend.core.data.CFBroadcast;
import de.cyreno.android.libs.clientbackend.shiny.models.models.CFChannelModel;
import de.cyreno.android.libs.common_ui.ui.viewholder.impl.CFBroadcastChannelModelViewHolder;

import java.util.List;
import java.util.Map;

@SuppressWarnings("WeakerAccess")
public class CFBroadcastChannelModelListAdapter extends CFChannelModelListAdapter {

    private Map<String, CFBroadcast> channelIDToBroadcastMap;

    public CFBroadcastChannelModelListAdapter(final Context context, final int itemLayoutId, final List<CFChannelModel> dataModels, final Map<String, CFBroadcast> broadcastModels) {
        super(context, itemLayoutId, dataModels);
        // The map is kept by reference, so entries added to it later are visible to holders
        // created afterwards.
        this.channelIDToBroadcastMap = broadcastModels;
    }

    @Override
    protected CFBroadcastChannelModelViewHolder createViewHolder(final int position, final View convertView) {
        return new CFBroadcastChannelModelViewHolder(position, convertView, getDataModels().get(position), getImageLoader(), channelIDToBroadcastMap);
    }
}
