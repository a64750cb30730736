/*
 * Renders the rows of the channel list. Each row is a LiveStreamBroadcastListItemView bound to its
 * channel and, looked up by the channel's id, to the broadcast from a shared map. Row views are
 * recycled through ArrayAdapter's usual convertView mechanism.
 */
package de.cyreno.android.libs.common_ui.livetv.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import de.cyreno.android.libs.clientbackend.core.data.CFBroadcast;
import de.cyreno.android.libs.clientbackend.core.data.CFChannel;
import de.cyreno.android.libs.common_ui.livetv.views.LiveStreamBroadcastListItemView;

import java.util.List;
import java.util.Map;

public class LiveStreamChannelListAdapter extends ArrayAdapter<CFChannel> {
    private final Map<String, CFBroadcast> broadcastMap;

    public LiveStreamChannelListAdapter(final Context context, final List<CFChannel> values, final Map<String, CFBroadcast> broadcastMap) {
        // Resource id 0 is passed because getView below builds its own row views, so
        // ArrayAdapter's default inflation is never used.
        super(context, 0, values);
        this.broadcastMap = broadcastMap;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        final CFChannel item = getItem(position);
        // A new row view is created only when the list has none to recycle; a recycled one is
        // rebound below, so setData has to overwrite all stale content.
        if (convertView == null) {
            convertView = new LiveStreamBroadcastListItemView(this.getContext());
        }
        // Missing entries give a null broadcast, which is passed straight to the row view.
        CFBroadcast broadcast = broadcastMap.get(item.getId());
        ((LiveStreamBroadcastListItemView) convertView).setData(item, broadcast);
        return convertView;
    }
}
