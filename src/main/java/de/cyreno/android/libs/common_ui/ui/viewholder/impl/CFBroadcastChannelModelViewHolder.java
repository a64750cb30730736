/*
 * Extends the channel row holder so that the row also shows the broadcast found for the channel's
 * id in a map: its title, formatted time span and show image. Each of these three views is
 * optional. The constructor records which of them the layout has, and fillView touches only those.
 * A channel with no map entry gets its broadcast views blanked.
 */
package de.cyreno.android.libs.common_ui.ui.viewholder.impl;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import de.cyreno.android.libs.clientbackend.core.backend.DateHelper;
import de.cyreno.android.libs.clientbackend.core.data.CFBroadcast;
import de.cyreno.android.libs.clientbackend.shiny.models.models.CFChannelModel;
import de.cyreno.android.libs.common_ui.R;

import java.util.Map;

/**
 * Creates a ViewHolder for a view representing a {@link CFChannel}, showing the current broadcast.
 */
public class CFBroadcastChannelModelViewHolder extends CFChannelModelViewHolder {

    private static final int ID_SHOWTITLE = R.id.cf_broadcast_title;
    private static final int ID_SHOWTIME = R.id.cf_broadcast_time;
    private static final int ID_SHOWIMAGE = R.id.cf_broadcast_image;

    /**
     * Keyed by channel id. The holder keeps this map reference, so entries added to the map later
     * show up on the next fillView.
     */
    private Map<String, CFBroadcast> channelToBroadcastMap;

    private final boolean has_showTitle;
    private TextView showTitleTextView;

    private final boolean has_showTime;
    private TextView showTimeTextView;

    private final boolean has_showImage;
    private ImageView showImageView;

    public CFBroadcastChannelModelViewHolder( final int position, final View rootView, final CFChannelModel dataModel, final ImageLoader imageViewLoader, Map<String, CFBroadcast> channelToBroadcastMap ) {
        super( position, rootView, dataModel, imageViewLoader );

        this.channelToBroadcastMap = channelToBroadcastMap;

        // findViewById returns null when the layout lacks the id, so the has_ flags let one holder
        // serve layouts with or without these views.
        final View viewShowTitle = rootView.findViewById( ID_SHOWTITLE );
        this.has_showTitle = viewShowTitle != null;

        if ( this.has_showTitle ) {
            this.showTitleTextView = (TextView) viewShowTitle;
        }

        final View viewShowTime = rootView.findViewById( ID_SHOWTIME );
        this.has_showTime = viewShowTime != null;

        if ( this.has_showTime ) {
            this.showTimeTextView = (TextView) viewShowTime;
        }

        final View viewShowImage = rootView.findViewById( ID_SHOWIMAGE );
        this.has_showImage = viewShowImage != null;

        if ( this.has_showImage ) {
            this.showImageView = (ImageView) viewShowImage;
        }

    }

    @Override
    public void fillView( final View rootView ) {
        // The parent fills the channel name and logo first; this method then adds the broadcast
        // parts.
        super.fillView( rootView );

        // No broadcast for this channel: the views are reset because a recycled row may still show
        // the previous channel's broadcast.
        if (!channelToBroadcastMap.containsKey(getDataModel().getData().getId())){
            if ( this.has_showTitle ) {
                this.showTitleTextView.setText("");
            }
            if ( this.has_showTime ) {
                this.showTimeTextView.setText("");
            }
            if ( this.has_showImage ) {
                // Cancelling the pending load keeps an earlier image request for this ImageView
                // from replacing the empty drawable when it finishes.
                super.imageViewLoader.cancelDisplayTask( this.showImageView );
                this.showImageView.setImageResource(R.drawable.empty);
            }
        }
        else{
            // Same id lookup as the containsKey check above, so a value is present here unless the
            // map holds a null for that key.
            CFBroadcast broadcast = channelToBroadcastMap.get(getDataModel().getData().getId());
            if ( this.has_showTitle ) {
                this.showTitleTextView.setText( broadcast.getTitle() );
            }

            if ( this.has_showTime ) {
                // Start and end time are formatted together into one span text, using the row's
                // Context for localisation.
                this.showTimeTextView.setText( DateHelper.getFormattedBroadcastDate( rootView.getContext(), broadcast.getStarttime(), broadcast.getEndtime() ) );
            }

            if ( this.has_showImage ) {
                final String URL = broadcast.getBestAvailableShowImage(true);
                // Cleared before loading, so the previous broadcast's image does not stay visible
                // while the new one is fetched.
                this.showImageView.setImageDrawable( null );
                if ( URL == null ) { // no image? Display empty pixel
                    super.imageViewLoader.cancelDisplayTask( this.showImageView );
                    final Context context = rootView.getContext();
                    if ( context != null ) {
                        this.showImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.empty));
                    }
                } else { // fill the view asynchronously
                    super.imageViewLoader.displayImage( URL, this.showImageView );
                }
            }
        }

    }
}
