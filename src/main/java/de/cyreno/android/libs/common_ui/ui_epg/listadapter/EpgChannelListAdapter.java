/*
 * Binds each channel row to a slider of its broadcasts from a BroadcastsLoadingController, and
 * reloads a slider only when needed. setChannels stamps every channel with the current
 * forceUpdateToken and then raises it, so each row's next getView sees a stale stamp, reloads and
 * restamps. Two receivers registered with EpgBroadcastManager end the forced redraw phase and
 * raise the token again. Slides the user makes on any row are passed back to the loading
 * controller.
 */
package de.cyreno.android.libs.common_ui.ui_epg.listadapter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import de.cyreno.android.libs.clientbackend.core.data.CFChannel;
import de.cyreno.android.libs.clientbackend.shiny.models.adapters.CFBroadcastShowAdapter;
import de.cyreno.android.libs.clientbackend.shiny.models.models.CFBroadcastModel;
import de.cyreno.android.libs.clientbackend.shiny.models.models.CFChannelModel;
import de.cyreno.android.libs.common_ui.R;
import de.cyreno.android.libs.common_ui.ui_epg.activities.EpgChannelActivity;
import de.cyreno.android.libs.common_ui.ui_epg.controller.BroadcastsLoadingController;
import de.cyreno.android.libs.common_ui.ui_epg.controller.EpgBroadcastManager;
import de.cyreno.android.libs.common_ui.ui_epg.ui.broadcast_slider.BroadcastViewPager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EpgChannelListAdapter extends ArrayAdapter<CFChannelModel> implements BroadcastViewPager.OnBroadcastSlideChangeListener {
    private LayoutInflater inflater;
    private ImageLoader imageLoader;

    /**
     * Keys under which the two receivers are registered with EpgBroadcastManager.
     */
    private static final String KEY_BROADCASTS_SET_EVENT = "EpgChannelListAdapter.EventBroadcastsSet";
    private static final String KEY_FIXED_BROADCASTS_SET_EVENT = "EpgChannelListAdapter.EventFixedBroadcastsSet";

    private BroadcastsLoadingController broadcastsLoadingController;
    /**
     * Token each channel's row last loaded with; a value below forceUpdateToken marks the row
     * stale.
     */
    private Map<String, Integer> forceUpdateChannelTokenMap = new HashMap<>();

    private int forceUpdateToken = 0;
    private boolean displayLoadingPage = true;
    /**
     * While true, getView ignores recycled views and inflates fresh rows; set by setChannels,
     * cleared by the broadcasts-set receiver.
     */
    private boolean forceRedraw = false;

    public EpgChannelListAdapter(Context context, int textViewResourceId, BroadcastsLoadingController broadcastsLoadingController) {
        super(context, textViewResourceId);

        this.broadcastsLoadingController = broadcastsLoadingController;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader = ImageLoader.getInstance();

        EpgBroadcastManager epgBroadcastManager = EpgBroadcastManager.getInstance(context);
        epgBroadcastManager.registerFixedBroadcastsSetBroadcastReceiver(KEY_BROADCASTS_SET_EVENT, new MyBroadcastReceiver());
        epgBroadcastManager.registerFixedBroadcastsSetBroadcastReceiver(KEY_FIXED_BROADCASTS_SET_EVENT, new MyFixedBroadcastSetReceiver());
    }

    public void setChannels(List<CFChannelModel> channels, boolean forceRedraw) {

        clear();

        for (CFChannelModel channel : channels) {

            add(channel);
            forceUpdateChannelTokenMap.put(channel.getId(), forceUpdateToken);
        }

        // Stamping before the increment makes every listed channel stale: with token 3, all are
        // stamped 3, the token becomes 4, and each row reloads on its next bind.
        forceUpdateToken++;

        displayLoadingPage = forceRedraw;
        this.forceRedraw = forceRedraw;
        notifyDataSetChanged();
    }


    @Override
    public void clear() {
        super.clear();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final CFChannel channel = this.getItem(position).getData();
        final String channelId = channel.getId();
        ViewHolder viewHolder = null;


        boolean isNewView = false;
        if (convertView != null) {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // A forced redraw discards the recycled view, so its holder is replaced too.
        if (convertView == null || forceRedraw) {
            isNewView = true;

            convertView = inflater.inflate(R.layout.epg_channel_list_cell, parent, false);

            viewHolder = new ViewHolder();
            viewHolder.channelBtn = (ImageView) convertView.findViewById(R.id.btn_channel);
            viewHolder.pager = (BroadcastViewPager) convertView.findViewById(R.id.broadcast_items_pager);
            viewHolder.position = position;
            viewHolder.channelId = channelId;
            viewHolder.pager.setOnBroadcastSlideChangeListener(this);

            convertView.setTag(viewHolder);
        }

        // Überprüfe, ob diese View tatsächlich mit Daten neu befüllt werden muss.
        // Es muss nur ein mal befüllt werden. Außer: Der nutzer scrollt nach oben und Unten,
        // dann muss er die vorgefertigte (schon reanimierte) View erstellen.
        final int currentToken = forceUpdateChannelTokenMap.get(channelId);
        // The slider reloads when the row is new, recycled from another position or channel,
        // stamped with an older token, empty, or showing a broadcast not running at the
        // controller's current time; otherwise it keeps its current slide.
        if (isNewView || viewHolder.position != position || !viewHolder.channelId.equals(channelId) || (currentToken < forceUpdateToken) || (viewHolder.pager.getCurrentBroadcast() == null) || !viewHolder.pager.getCurrentBroadcast().getData().runsDuringTime(broadcastsLoadingController.getCurrent_time())) {
            //Update Daten:

            viewHolder.channelId = channelId;
            viewHolder.position = position;

            viewHolder.pager.setData(broadcastsLoadingController.getBroadcastStream(channelId), channel, broadcastsLoadingController.getCurrent_time());
            // Restamping marks the row fresh until setChannels or the fixed-broadcasts receiver
            // raises the token.
            forceUpdateChannelTokenMap.put(channelId, forceUpdateToken);

            // Rebuilding the listener only here is enough, since any change of channel forces this
            // branch and captures the new channel.
            viewHolder.channelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent channelIntent = new Intent(getContext(), EpgChannelActivity.class);

                    // An existing EpgChannelActivity is brought to the front instead of stacking
                    // another instance.
                    channelIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

                    channelIntent.putExtra("EpgChannelExtra", channel);
                    getContext().startActivity(channelIntent);
                }
            });


        }

        // The channel image is requested on every bind, outside the reload check.
        imageLoader.displayImage(channel.getBestAvailableImage(CFChannel.CHANNEL_IMAGE_SIZE.MEDIUM), viewHolder.channelBtn);

        return convertView;
    }


    private static class ViewHolder {
        ImageView channelBtn;
        BroadcastViewPager pager;
        int position;
        public String channelId;
    }

    @Override
    public void onBroadcastSlideChanged(String channelId, CFBroadcastModel broadcast, boolean user_triggered) {
        // Only user-made slides are forwarded; programmatic slides are ignored.
        if (user_triggered) {
            broadcastsLoadingController.onPageChangedByInput(broadcast, channelId);

            if (broadcast != null) {
                // For a non-null broadcast, getShow is called on a CFBroadcastShowAdapter wrapping
                // it.
                final CFBroadcastShowAdapter showModel = new CFBroadcastShowAdapter(broadcast);
                showModel.getShow();
            }
        }
    }

    /**
     * Ends the forced redraw phase; the list refreshes once, only if the loading page was still
     * flagged.
     */
    private class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            forceRedraw = false;
            if (displayLoadingPage) {
                displayLoadingPage = false;
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Raises the token without notifying, so every row counts as stale and reloads on its next
     * bind.
     */
    private class MyFixedBroadcastSetReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            forceUpdateToken++;
        }
    }

}
