/*
 * Shows a Twitch stream as a publisher header: a preview image, live state and viewer count.
 * Tapping the preview opens the stream through the opener that TwitchStreamOpenerHelper picks for
 * the publisher. fillView must run before openTwitchStream, since that method only replays a click
 * on the preview and does nothing while no listener is set.
 */
package de.quaneza.ui.view;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import de.cyreno.android.libs.clientbackend.shiny.models.models.CFPublisherModel;
import de.cyreno.android.libs.clientbackend.shiny.models.models.TwitchStreamModel;
import de.quaneza.R;
import de.quaneza.ui.helper.twitch.TwitchStreamOpenerHelper;

public class PublisherHeaderTwitchView extends RelativeLayout {

    private ImageView preview;
    private ImageLoader imageLoader;
    private View twitchBadge;
    private TextView streamInfo;
    private View playIcon;

    public PublisherHeaderTwitchView(Context context) {
        super(context);
        setupView();
    }

    private void setupView() {

        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        inflate(getContext(), R.layout.include_publisher_detail_header_twitch, this);

        preview = (ImageView) findViewById(R.id.preview);
        playIcon = findViewById(R.id.play_icon);
        twitchBadge = findViewById(R.id.live_badge);
        streamInfo = (TextView) findViewById(R.id.stream_info);
        imageLoader = ImageLoader.getInstance();
    }

    public void fillView(final CFPublisherModel publisherModel, final TwitchStreamModel streamModel) {

        String url = streamModel.getLargePreviewImage();

        // An empty URL shows the empty drawable instead of calling the loader.
        if (url.isEmpty()) {
            preview.setImageResource(R.drawable.empty);
        } else {
            imageLoader.displayImage(url, preview);
        }

        // Offline hides the play icon and the live badge and shows the offline text. Otherwise
        // both are shown again, which matters for a view bound more than once.
        if(streamModel.isOffline()){
            playIcon.setVisibility(GONE);
            twitchBadge.setVisibility(GONE);
            streamInfo.setText(R.string.offline);
        }else{
            playIcon.setVisibility(VISIBLE);
            twitchBadge.setVisibility(VISIBLE);
            // The viewer count is formatted into the twitch_spectators string and parsed with
            // Html.fromHtml, so markup in that resource is rendered.
            streamInfo.setText(Html.fromHtml(getContext().getString(R.string.twitch_spectators, streamModel.getData().getStream().viewers)));
        }

        preview.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                TwitchStreamOpenerHelper.getOpener(publisherModel).openStream(getContext(), streamModel);
            }
        });
    }

    public void openTwitchStream() {
        preview.performClick();
    }
}
