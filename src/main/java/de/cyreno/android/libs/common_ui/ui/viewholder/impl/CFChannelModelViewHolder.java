/*
 * Binds a channel model to a list row. The constructor looks up the optional name text view and
 * logo image view once. fillView then writes the channel name and starts an asynchronous logo load
 * through the shared ImageLoader. The loader is protected so that subclasses reuse it for their
 * own images.
 */
package de.cyreno.android.libs.common_ui.ui.viewholder.impl;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import de.cyreno.android.libs.clientbackend.core.data.CFChannel;
import de.cyreno.android.libs.clientbackend.shiny.models.models.CFChannelModel;
import de.cyreno.android.libs.common_ui.R;
import de.cyreno.android.libs.common_ui.ui.viewholder.AbstractCFModelViewHolder;

/**
 * Creates a ViewHolder for a view representing a {@link CFChannel}.
 */
public class CFChannelModelViewHolder extends AbstractCFModelViewHolder<CFChannelModel> {

    private static final int ID_NAME = R.id.cf_channel_name;
    private static final int ID_IMAGE = R.id.cf_channel_image;

    /**
     * Shared with subclasses, which use it to start and cancel image loads on their own views.
     */
    protected final ImageLoader imageViewLoader;

    private final boolean has_name;
    private TextView nameView;

    private final boolean has_image;
    private ImageView imageView;

    /**
     * Constructor for a holder that is not tied to a list position; it passes position 0.
     */
    public CFChannelModelViewHolder( final View rootView, final CFChannelModel dataModel, final ImageLoader imageViewLoader ) {
        this( 0, rootView, dataModel, imageViewLoader );

    }

    public CFChannelModelViewHolder( final int position, final View rootView, final CFChannelModel dataModel, final ImageLoader imageViewLoader ) {
        super( position, rootView, dataModel );
        this.imageViewLoader = imageViewLoader;

        // A missing id leaves has_name false, and fillView then skips the name.
        final View viewName = rootView.findViewById( ID_NAME );
        this.has_name = viewName != null;

        if ( this.has_name ) {
            this.nameView = (TextView) viewName;
        }

        final View viewImage = rootView.findViewById( ID_IMAGE );
        this.has_image = viewImage != null;
        if ( this.has_image ) {
            this.imageView = (ImageView) viewImage;
        }

    }

    @Override
    public void fillView( final View rootView ) {
        final CFChannel channel = this.getDataModel().getData();

        if ( this.has_name ) {
            this.nameView.setText( channel.getName() );
        }

        if ( this.has_image ) {
            // Clearing first keeps a recycled row from briefly showing the previous channel's logo
            // while the LARGE image loads.
            this.imageView.setImageDrawable( null );
            final String channelImageURL = channel.getBestAvailableImage( CFChannel.CHANNEL_IMAGE_SIZE.LARGE );
            this.imageViewLoader.displayImage( channelImageURL, this.imageView );
        }

    }
}
