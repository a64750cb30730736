/*
 * A list cell that shows one broadcast of a channel: title, description, start and end time,
 * progress and show image, plus an optional live stream badge. setData fills the cell and resets
 * its play link. updateLiveTvLink turns that link on and runs from both setData and
 * setFeatureMatrix, so the two may be called in either order. Clicking the cell reports the
 * broadcast to EpgBroadcastManager. Clicking the image area of a running broadcast on a channel
 * with a stream opens the live player.
 */
package de.cyreno.android.libs.common_ui.ui_epg.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import de.cyreno.android.libs.clientbackend.core.backend.CFUtils;
import de.cyreno.android.libs.clientbackend.core.backend.DateHelper;
import de.cyreno.android.libs.clientbackend.core.data.CFBroadcast;
import de.cyreno.android.libs.clientbackend.core.data.CFChannel;
import de.cyreno.android.libs.clientbackend.shiny.data.CFFeatureMatrix;
import de.cyreno.android.libs.clientbackend.shiny.models.models.CFBroadcastModel;
import de.cyreno.android.libs.clientbackend.shiny.models.models.CFChannelModel;
import de.cyreno.android.libs.common_ui.R;
import de.cyreno.android.libs.common_ui.livetv.activities.LiveStreamPlayerActivity;
import de.cyreno.android.libs.common_ui.livetv.views.LiveStreamBadge;
import de.cyreno.android.libs.common_ui.ui_epg.controller.EpgBroadcastManager;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class EpgChannelDetailListView extends FrameLayout {

    /**
     * The pattern is HH:mm with a German locale, so a start at 20:15 formats as "20:15"; each
     * instance builds its own formatter.
     */
    private final SimpleDateFormat epgDateFormat;

    private CFBroadcast broadcast;
    private CFChannel channel;

    private View playIcon;
    private TextView tvTitle;
    private TextView tvDetail;
    private TextView tvTime;
    private ViewGroup badgeContainer;
    private ImageView ivBroadcast;
    private EpgProgressBar epgProgressBar;
    private CFFeatureMatrix featureMatrix;

    private Context mContext;

    private ImageLoader bitmapLoader;

    public EpgChannelDetailListView(Context context) {
        super(context);

        epgDateFormat = new SimpleDateFormat("HH:mm", Locale.GERMAN);
        init(context);
    }

    public EpgChannelDetailListView(Context context, AttributeSet attrs) {
        super(context, attrs);

        epgDateFormat = new SimpleDateFormat("HH:mm", Locale.GERMAN);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        bitmapLoader = ImageLoader.getInstance();

        final LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View v = inflater.inflate(R.layout.epg_channel_detail_list_cell, this, true);

        tvTitle = (TextView) v.findViewById(R.id.broadcastName);
        tvDetail = (TextView) v.findViewById(R.id.broadcastDetail);
        tvTime = (TextView) v.findViewById(R.id.broadcastTimeSmall);
        ivBroadcast = (ImageView) v.findViewById(R.id.broadcastImage);
        epgProgressBar = (EpgProgressBar) v.findViewById(R.id.broadcastTimeProgress);
        playIcon = v.findViewById(R.id.play_icon);
        badgeContainer = (ViewGroup) v.findViewById(R.id.badge_container);

        //we want only the small epg time TextView
        View big = v.findViewById(R.id.broadcastTimeBig);
        big.setVisibility(View.INVISIBLE);
    }

    public void setData(CFBroadcastModel e, CFChannelModel c, boolean enableBadge) {

        this.setData(e, c);

        // A badge is added only while the container holds fewer than two children, so binding the
        // same cell again stops adding badges once that count is reached. The new badge goes
        // first, at index 0, with a 5 dp right margin; when enableBadge is false nothing here
        // changes.
        if (badgeContainer.getChildCount() < 2 && enableBadge == true) {

            final LiveStreamBadge badge = new LiveStreamBadge(getContext());
            final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(0, 0, (int) CFUtils.convertDpToPixel(5.0F, getContext()), 0);
            badge.setLayoutParams(layoutParams);

            badgeContainer.addView(badge, 0);

            // channel was just set by the two-argument setData above, so that call must come first
            // for the badge to show the newly bound channel.
            badge.setData(channel);
        }

    }

    public void setData(final CFBroadcastModel e, final CFChannelModel c) {

        // Both models are unwrapped with getData and kept in fields, because updateLiveTvLink and
        // the click listeners read them later.
        broadcast = e.getData();
        channel = c.getData();

        tvTitle.setText(broadcast.getTitle());
        tvDetail.setText(broadcast.getDescription());

        String timeString = "";
        // Any exception while formatting is swallowed and leaves the time label empty; otherwise
        // the string resource receives start and end, such as 20:15 and 21:45.
        try {
            timeString = String.format(mContext.getResources()
                    .getString(R.string.epg_cell_item_broadcast_time_string),
                    epgDateFormat.format(broadcast.getStarttime()),
                    epgDateFormat.format(broadcast.getEndtime()));
        } catch (Exception ex) {
        }
        tvTime.setText(timeString);

        epgProgressBar.setProgress(broadcast.getRunningBroadcastPercentage());

        final String imageUrl = broadcast.getBestAvailableShowImage();

        // With no image URL, any pending load for this ImageView is cancelled so an image
        // requested by an earlier binding cannot land in the reused cell, and the empty drawable
        // is shown instead.
        if (null != imageUrl) {
            bitmapLoader.displayImage(imageUrl, ivBroadcast);
        } else {
            bitmapLoader.cancelDisplayTask(ivBroadcast);
            ivBroadcast.setImageResource(R.drawable.empty);
        }

        // A new listener replaces the old one on each binding and reports the model passed in now,
        // not one from an earlier binding.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                EpgBroadcastManager.getInstance(getContext())
                        .notifyBroadcastClick(e);
            }
        });

        // this is the case if the view is rebound, so we reset the playIcon, if it not meets
        // the requirements
        playIcon.setVisibility(View.GONE);
        // The image area also loses its click handler and clickability, so a rebound cell carries
        // no live link until updateLiveTvLink grants one again.
        final View rlImage = findViewById(R.id.rlImage);
        rlImage.setOnClickListener(null);
        rlImage.setClickable(false);

        updateLiveTvLink();
    }

    /**
     * The feature matrix may arrive after setData, so the link check runs again to let the play
     * icon appear once both are present.
     */
    public void setFeatureMatrix(final CFFeatureMatrix cfFeatureMatrix) {
        this.featureMatrix = cfFeatureMatrix;

        updateLiveTvLink();
    }

    private void updateLiveTvLink() {

        // All conditions must hold: broadcast, channel and feature matrix are set, DateHelper
        // reports the broadcast as RUNNING, and the channel has a free or pro stream. If any fails
        // nothing changes here, so the reset done in setData stands.
        if (null != broadcast
                && null != channel
                && null != featureMatrix
                && DateHelper.getShowBroadcastStatus(new CFBroadcastModel(
                broadcast)) == DateHelper.BroadcastStatus.RUNNING
                && (true == channel.hasFreeTvStream() || true == channel.hasProTvStream())) {
            // we set the playIcon only if the broadcast is now,
            // and of course if we've got a valid stream
            playIcon.setVisibility(View.VISIBLE);

            final View rlImage = findViewById(R.id.rlImage);
            // The click builds the intent from LiveStreamPlayerActivity with the channel and the
            // feature matrix's livetv pro flag, both read from the fields at click time.
            rlImage.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // start the livetv activity
                    getContext().startActivity(
                            LiveStreamPlayerActivity.getStartOrIapIntent(getContext(),
                                    channel,
                                    featureMatrix.isLivetvpro_enabled()));
                }
            });
        }

    }
}
