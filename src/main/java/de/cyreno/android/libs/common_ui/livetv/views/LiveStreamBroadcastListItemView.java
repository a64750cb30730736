/*
 * A list row showing a channel logo, its live badge and the channel's current broadcast image,
 * title and time. setData fills the row and records the channel and broadcast ids. While attached,
 * the row listens for LiveStreamDataContainer posts and swaps in the channel's broadcast from the
 * map when its id differs from the one shown. Registration is not sticky, so only data posted
 * while the row is attached updates it.
 */
package de.cyreno.android.libs.common_ui.livetv.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import de.cyreno.android.libs.clientbackend.core.data.CFBroadcast;
import de.cyreno.android.libs.clientbackend.core.data.CFChannel;
import de.cyreno.android.libs.common_ui.R;
import de.cyreno.android.libs.common_ui.livetv.LiveStreamDataContainer;
import de.cyreno.android.libs.common_ui.livetv.LiveStreamEvents;
import de.cyreno.android.libs.common_ui.ui.views.BroadcastTimeView;

public class LiveStreamBroadcastListItemView extends FrameLayout
{
    private ImageLoader imageLoader;

    private ImageView broadcastImage;
    private BroadcastTimeView broadcastTime;
    private TextView broadcastTitle;
    private ImageView channelImage;
    private LiveStreamBadge liveTvBadge;

    /**
     * Null until setData runs; updates are ignored while it is null.
     */
    private String currentChannelId;
    /**
     * Id of the broadcast on screen, or "" when the row shows the unknown-broadcast placeholder.
     */
    private String currentBroadcastId;

    public LiveStreamBroadcastListItemView(Context context)
    {
        super(context);
        init();
    }

    public LiveStreamBroadcastListItemView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public LiveStreamBroadcastListItemView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init();
    }

    private void init()
    {
        inflate(getContext(), R.layout.livetv_broadcast_channel_list_item, this);
        imageLoader = ImageLoader.getInstance();

        broadcastImage = (ImageView)findViewById(R.id.cf_broadcast_image);
        broadcastTime = (BroadcastTimeView)findViewById(R.id.cf_broadcast_time);
        broadcastTitle = (TextView)findViewById(R.id.cf_broadcast_title);
        channelImage = (ImageView)findViewById(R.id.cf_channel_image);
        liveTvBadge = (LiveStreamBadge)findViewById(R.id.liveStreamImage);
    }

    public void setData(CFChannel channel, CFBroadcast broadcast)
    {
        currentChannelId = channel.getId();
        imageLoader.displayImage(channel.getBestAvailableImage(CFChannel.CHANNEL_IMAGE_SIZE.LARGE), channelImage);

        liveTvBadge.setData(channel);

        setBroadcastData(broadcast);
    }

    private void setBroadcastData(CFBroadcast broadcast)
    {
        if (broadcast != null)
        {
            currentBroadcastId = broadcast.getId();
            imageLoader.displayImage(broadcast.getBestAvailableShowImage(true), broadcastImage);
            broadcastTitle.setText(broadcast.getFullTitle());
            broadcastTime.setBroadcast(broadcast);
        }
        else
        {
            // An empty id rather than null keeps the comparison in onEventMainThread running, so a
            // broadcast that arrives later replaces the placeholder.
            currentBroadcastId = "";
            // Cancelling the pending load keeps an image from the previous broadcast from
            // overwriting the placeholder when it finishes.
            imageLoader.cancelDisplayTask(broadcastImage);
            broadcastImage.setImageResource(R.drawable.empty);
            broadcastTitle.setText(R.string.unknown_broadcast);
            broadcastTime.setBroadcast(null);
        }
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();

        // The check avoids registering twice, which the event bus rejects.
        if (!LiveStreamEvents.EVENT_BUS.isRegistered(this))
        {
            LiveStreamEvents.EVENT_BUS.register(this);
        }
    }

    /**
     * For example, if the row shows broadcast "a" for channel "c1", a map entry c1 → broadcast "b"
     * redraws the row, while c1 → "a" or a map without "c1" changes nothing.
     */
    public void onEventMainThread(LiveStreamDataContainer data)
    {
        if (currentChannelId != null)
        {
            if (data.getBroadcastMap().containsKey(currentChannelId))
            {
                CFBroadcast dataBroadcast = data.getBroadcastMap().get(currentChannelId);
                if (currentBroadcastId != null)
                {
                    if (!dataBroadcast.getId().equals(currentBroadcastId))
                    {
                        // only refresh when the broadcast has changed
                        setBroadcastData(dataBroadcast);
                    }
                }
            }
        }
    }

    @Override
    protected void onDetachedFromWindow()
    {
        // Unregistering on detach stops updates to rows that are off screen or recycled.
        LiveStreamEvents.EVENT_BUS.unregister(this);
        super.onDetachedFromWindow();
    }
}
