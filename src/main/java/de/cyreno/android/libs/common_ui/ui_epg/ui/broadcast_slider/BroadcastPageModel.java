/*
 * Binds one broadcast model into a slider page and routes clicks on that page to
 * EpgBroadcastManager. fillViewWithContent caches the child lookups in a ViewHolder stored as the
 * view's tag. While the model is null it shows only a progress area; otherwise it fills in the
 * title, progress, time range, tip marker and image. The channel passed to setChannel decides
 * whether a click on the image starts live playback or reports a broadcast click, so it must be
 * set before a non-null model is bound. The tip ids are one static set shared by every page model.
 */
package de.cyreno.android.libs.common_ui.ui_epg.ui.broadcast_slider;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import de.cyreno.android.libs.clientbackend.core.backend.DateHelper;
import de.cyreno.android.libs.clientbackend.core.data.CFBroadcast;
import de.cyreno.android.libs.clientbackend.core.data.CFChannel;
import de.cyreno.android.libs.clientbackend.shiny.models.models.CFBroadcastModel;
import de.cyreno.android.libs.common_ui.R;
import de.cyreno.android.libs.common_ui.ui.InfiniteViewPager;
import de.cyreno.android.libs.common_ui.ui_epg.controller.EpgBroadcastManager;
import de.cyreno.android.libs.common_ui.ui_epg.ui.EpgProgressBar;

import java.text.SimpleDateFormat;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class BroadcastPageModel extends InfiniteViewPager.PageModel<CFBroadcastModel> implements View.OnClickListener {
	/**
	 * Shared by all instances; a broadcast whose uid is in this set shows the tip label.
	 * setTippIds replaces the reference itself, so later changes to the caller's set are seen
	 * here.
	 */
	private static Set<String> tippIds = new HashSet<String>();

	public static void setTippIds(Set<String> tippIds) {
		BroadcastPageModel.tippIds = tippIds;
	}
	
	/**
	 * Formats start and end as 24-hour hour:minute, e.g. a 20:15 to 21:45 broadcast gives "20:15"
	 * and "21:45" for the time string.
	 */
	private final SimpleDateFormat epgDateFormat = new SimpleDateFormat("HH:mm", Locale.GERMAN);
	private ImageLoader imageLoader;
	private Context context;
	private CFChannel channel;
	
	public void setChannel(CFChannel channel){
		this.channel = channel;
	}
	
	public static class ViewHolder{
		String broadcast_id = "";
		TextView broadcastName;
        TextView broadcastTime;
        TextView tippLabel;
        TextView broadcastDetail;
        ImageView broadcastImage;
        EpgProgressBar progressBar;
        View playIcon;
        View rlProgress;
        View rlContent;
        /**
         * The bound broadcast is kept here so that BroadcastViewPager's touch transformer can find
         * the current page by reference.
         */
        CFBroadcast broadcast;
    }
	
	public BroadcastPageModel(Context context) {
		this.context = context;
		this.imageLoader = ImageLoader.getInstance();
	}

	@Override
	public void fillViewWithContent(View view) {
		// Look up the holder
		ViewHolder viewHolder = (ViewHolder)view.getTag();
		// Lookups and the page click listener are set up only once per view; a reused view gets
		// its existing holder back from the tag.
		if (viewHolder == null) {
			viewHolder = new ViewHolder();
			viewHolder.broadcastName = (TextView) view.findViewById(R.id.broadcastName);
			viewHolder.progressBar = (EpgProgressBar)view.findViewById(R.id.broadcastTimeProgress);
			viewHolder.broadcastTime = (TextView) view.findViewById(R.id.broadcastTime);
			viewHolder.tippLabel = (TextView) view.findViewById(R.id.isTvTipp);
			viewHolder.broadcastImage =(ImageView)view.findViewById(R.id.broadcastImage);
			viewHolder.broadcastDetail = (TextView) view.findViewById(R.id.broadcastDetail);
			viewHolder.rlContent = view.findViewById(R.id.rlContent);
			viewHolder.rlProgress = view.findViewById(R.id.rlProgress);
			viewHolder.playIcon = view.findViewById(R.id.play_icon);
			view.setOnClickListener(this);
			view.setTag(viewHolder);
		}
		
		CFBroadcastModel broadcastModel = getData();
		// Without a model, only the progress area is visible and the remaining fields are left
		// untouched.
		if(broadcastModel == null){
			viewHolder.rlContent.setVisibility(View.GONE);
			viewHolder.rlProgress.setVisibility(View.VISIBLE);			
		}
		else{
			viewHolder.rlProgress.setVisibility(View.GONE);
			viewHolder.rlContent.setVisibility(View.VISIBLE);
			CFBroadcast broadcast = broadcastModel.getData();
			viewHolder.broadcast = broadcast;
			viewHolder.broadcast_id = broadcast.getId();
			viewHolder.broadcastName.setText(broadcast.getTitle());
			viewHolder.progressBar.setProgress(broadcast.getRunningBroadcastPercentage());
			// broadcastDetail may be absent from the layout, so it is null-checked; the other
			// views are dereferenced directly.
			if (viewHolder.broadcastDetail != null) {
				viewHolder.broadcastDetail.setText(broadcast.getDescription());
			}
			viewHolder.tippLabel.setVisibility(tippIds.contains(broadcast.getUid()) ? View.VISIBLE : View.GONE);
			String broadcastTimeStr = "";
			// Any failure while building the range, such as a null start or end time, leaves the
			// time text empty instead of aborting the bind.
			try {
				broadcastTimeStr = String.format(context.getResources().getString(R.string.epg_cell_item_broadcast_time_string), epgDateFormat.format(broadcast.getStarttime()), epgDateFormat.format(broadcast.getEndtime()));
			} catch (Exception e) {
				// ignore
			}
			viewHolder.broadcastTime.setText(broadcastTimeStr);
			String image_url = broadcast.getBestAvailableShowImage(true, true);
			// Cancelling a pending load and resetting to the empty drawable first stops a reused
			// view from showing, or later receiving, the previous broadcast's image.
			imageLoader.cancelDisplayTask(viewHolder.broadcastImage);
			viewHolder.broadcastImage.setImageResource(R.drawable.empty);
			if (image_url != null) {
				imageLoader.displayImage(image_url, viewHolder.broadcastImage);
			}
			// Live play is offered only when the channel has a free or pro stream and the
			// broadcast is running now. The image listener is reassigned on every bind, so a
			// reused view does not keep the previous choice.
			if((channel.hasFreeTvStream() || channel.hasProTvStream()) && DateHelper.BroadcastStatus.RUNNING == DateHelper.getShowBroadcastStatus(broadcastModel)){
				viewHolder.playIcon.setVisibility(View.VISIBLE);
				viewHolder.broadcastImage.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						EpgBroadcastManager.getInstance(context).notifyLiveTvPlayClick(channel);
					}
				});
			} else {
				viewHolder.playIcon.setVisibility(View.GONE);
				viewHolder.broadcastImage.setOnClickListener(this);
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		// Reports whatever model is bound at click time.
		EpgBroadcastManager.getInstance(context).notifyBroadcastClick(getData());
	}
}
