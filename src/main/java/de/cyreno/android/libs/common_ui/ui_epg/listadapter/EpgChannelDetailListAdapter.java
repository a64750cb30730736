package de.cyreno.android.libs.common_ui.ui_epg.listadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import de.cyreno.android.libs.clientbackend.core.data.CFBroadcast;
import de.cyreno.android.libs.clientbackend.shiny.models.models.CFBroadcastModel;
import de.cyreno.android.libs.common_ui.R;
import de.cyreno.android.libs.common_ui.ui_epg.controller.EpgBroadcastManager;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * An adapter for showing a list of channel broadcasts.
 */
public class EpgChannelDetailListAdapter extends ArrayAdapter<CFBroadcastModel> {
    /**
     * LayoutInflater to render layouts.
     */
    private LayoutInflater inflater;
    /**
     * Image loader to load images.
     */
    private ImageLoader bitmapLoader;
    /**
     * The date formatter.
     */
    private static final SimpleDateFormat dateFormatter =
            new SimpleDateFormat("HH:mm", Locale.ENGLISH);


    /**
     * A DTO that holds all views for an entry. Needed for the ViewHolder pattern cache.
     */
    private static class ViewHolder {
        public TextView broadcastName, broadcastDetail, broadcastTime;
        public ImageView broadcastImage;
    }

    /**
     * Create a new adapter.
     *
     * @param context           The Context used for inflating layouts.
     * @param textViewResResult The resource id passed to the ArrayAdapter.
     */
    public EpgChannelDetailListAdapter(Context context, int textViewResResult) {
        // The resource id is only handed to ArrayAdapter. getView always inflates
        // epg_channel_detail_list_cell itself.
        super(context, textViewResResult);

        // Initialize the layout InflaterService
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Initialize the bitmap image loader
        this.bitmapLoader = ImageLoader.getInstance();
    }

    /**
     * Binds one broadcast row, reusing the cached ViewHolder when a recycled view is passed in.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Prepare some variables
        final CFBroadcastModel broadcastModel = this.getItem(position);
        final CFBroadcast broadcast = broadcastModel.getData();
        ViewHolder viewHolder = null;

        // Is the convertView still available?
        if (convertView != null) {
            // Yeah, great!
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Do we need to create a new one?
        if (convertView == null) {
            // Inflate from layout xml
            convertView = inflater.inflate(R.layout.epg_channel_detail_list_cell, parent, false);

            // Initialize the view holder
            viewHolder = new ViewHolder();
            viewHolder.broadcastName = (TextView) convertView.findViewById(R.id.broadcastName);
            viewHolder.broadcastDetail = (TextView) convertView.findViewById(R.id.broadcastDetail);
            viewHolder.broadcastImage = (ImageView) convertView.findViewById(R.id.broadcastImage);
            viewHolder.broadcastTime = (TextView) convertView.findViewById(R.id.broadcastTimeBig);

            // Hide some views
            convertView.findViewById(R.id.broadcastTimeSmall).setVisibility(View.GONE);
            convertView.findViewById(R.id.broadcastTimeProgress).setVisibility(View.GONE);

            // Attach
            convertView.setTag(viewHolder);
        }

        // Update the content
        viewHolder.broadcastName.setText(broadcast.getTitle());
        viewHolder.broadcastDetail.setText(broadcast.getDescription());

        String image_url = broadcast.getBestAvailableShowImage();
        if (image_url != null) {
            this.bitmapLoader.displayImage(image_url, viewHolder.broadcastImage);
        } else {
            this.bitmapLoader.cancelDisplayTask(viewHolder.broadcastImage);
            viewHolder.broadcastImage.setImageResource(R.drawable.empty);
        }

        // "HH:mm" gives 24-hour start times, for example 20:15. The formatter is static and shared
        // by all instances.
        String beginning = dateFormatter.format(broadcast.getStarttime());
        viewHolder.broadcastTime.setText(beginning);

        // Register the click listener
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EpgBroadcastManager.getInstance(EpgChannelDetailListAdapter.this.getContext()).notifyBroadcastClick(broadcastModel);
            }
        });

        // Once again, return the inflated view
        return convertView;
    }

    /**
     * Every row is enabled, so every row can be clicked.
     */
    @Override public boolean areAllItemsEnabled() { return true; }
    @Override public boolean isEnabled(int i) { return true; }

}
