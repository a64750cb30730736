/*
 * Keeps a sorted list of broadcasts per channel id, filled from a request helper, and tracks the
 * time span that all loaded channels cover. setChannels must run first because it creates the
 * helper. setBroadcastsToTime clears the lists and loads data around a time. onPageChangedByInput
 * either slides the pager inside the loaded span or requests three more hours in the past or
 * future. Every response is merged by BroadcastRequestDoneCallback, which widens the span. Pager
 * and time updates go through EpgBroadcastManager, and the list fragment shows a loading overlay
 * until each request settles.
 */
package de.cyreno.android.libs.common_ui.ui_epg.controller;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import de.cyreno.android.libs.clientbackend.api.helper.ChannelsBroadcastsRequestHelper;
import de.cyreno.android.libs.clientbackend.core.data.CFBroadcast;
import de.cyreno.android.libs.clientbackend.shiny.models.models.CFBroadcastModel;
import de.cyreno.android.libs.clientbackend.shiny.models.models.CFChannelModel;
import de.cyreno.android.libs.common_ui.R;
import de.cyreno.android.libs.common_ui.ui_epg.fragments.AEpgListFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jdeferred.AlwaysCallback;
import org.jdeferred.DoneCallback;
import org.jdeferred.Promise;

public class BroadcastsLoadingController 
{
	/**
	 * 3*60*60*1000 = 10,800,000 ms, three hours: the length of the extra window requested beyond
	 * either edge of the loaded span.
	 */
	private final static int RELATIVE_BROADCAST_LOAD_TIME = 3*60*60*1000;
	
	private Context context = null;
	private AEpgListFragment listFragment = null;
	private ChannelsBroadcastsRequestHelper broadcastsRequestHelper = null;
	
	/**
	 * Keys follow the last setChannels list; the done callback keeps each list sorted and without
	 * duplicates.
	 */
	private Map<String,List<CFBroadcastModel>> channelBroadcasts = new HashMap<String,List<CFBroadcastModel>>();
	
	/**
	 * Span start: the latest first-broadcast start across channels. Reset to Long.MAX_VALUE, so
	 * the span is empty until a response arrives.
	 */
	private long largest_first_broadcast_starttime;
	/**
	 * Span end: the earliest last-broadcast end across channels, reset to 0.
	 */
	private long smallest_last_broadcast_endtime;
	
	/**
	 * Time last loaded or paged to; the paging done callback reads it after the response arrives.
	 */
	private long current_time = 0;
	
	public BroadcastsLoadingController(Context context, AEpgListFragment listFragment) 
	{
		this.context = context;
		this.listFragment = listFragment;
	}
	
	public void setChannels(List<CFChannelModel> channels) 
	{
		// Kept channels reuse their list, cleared in place, so a list returned earlier by
		// getBroadcastStream stays the same object.
		for(CFChannelModel channel : channels) {
			String channelId = channel.getId();
			if(channelBroadcasts.keySet().contains(channelId)) {
				channelBroadcasts.get(channelId).clear();
			} else {
				channelBroadcasts.put(channelId, new ArrayList<CFBroadcastModel>());
			}
		}
		
		// Drops ids whose channel is no longer listed; a match depends on channels.contains
		// accepting a model that holds only the id.
		Iterator<String> iterator = channelBroadcasts.keySet().iterator();
		while(iterator.hasNext()) {
			CFChannelModel fakeChannel = new CFChannelModel();
			fakeChannel.setId(iterator.next());
			if(!channels.contains(fakeChannel)) {
				iterator.remove();
			}
		}
		
		// The helper must exist before any load, because both request paths dereference it.
		this.broadcastsRequestHelper = new ChannelsBroadcastsRequestHelper(channels);
		
		invalidateCommonTime();
		EpgBroadcastManager.getInstance(this.context).notifyEpgInit();
	}
	

	/**
	 * Returns null for an unknown channel id.
	 */
	public List<CFBroadcastModel> getBroadcastStream(String channelId) {
		return channelBroadcasts.get(channelId);
	}
	
	public long getCurrent_time() {
		return current_time;
	}
	
	public void setBroadcastsToTime(final long time) {
		current_time = time;
		
		// Lists and span are cleared before the request, so the response is merged into empty
		// lists, and the time update goes out without waiting for it.
		clearBroadcastStreams();
		
		executeBroadcastRequest(time);
		sendTimeBroadcast();
	}

	private void executeBroadcastRequest(final long time) {
		Promise<Map<String, List<CFBroadcastModel>>, Exception, Void> broadcast_request = this.broadcastsRequestHelper.getBroadcasts(time);
		// The done callback merges the data first, then posts an unanimated slide flagged as
		// changed data to the UI thread.
		broadcast_request.done(new BroadcastRequestDoneCallback() {
			@Override
			public void onDone(Map<String, List<CFBroadcastModel>> response) {
				super.onDone(response);
				if(BroadcastsLoadingController.this.context != null) {
					((Activity) BroadcastsLoadingController.this.context).runOnUiThread(new Runnable() {
						@Override public void run() {
							setTimeOnBroadcastStreams(time, false, true);
							EpgBroadcastManager.getInstance(BroadcastsLoadingController.this.context).notifyFixedBroadcastsSet();
						}
					});				
				}
			}
		});
		
		showMessageOverlay(R.string.epg_loading_overlay_label);
		// always runs after both resolve and reject, so the overlay is hidden even when the
		// request fails.
		broadcast_request.always(new AlwaysCallback<Map<String,List<CFBroadcastModel>>, Exception>(){
			@Override
			public void onAlways(Promise.State state, Map<String, List<CFBroadcastModel>> resolved, Exception rejected) {
				hideMessageOverlay();
			}
		});
	}

	private void sendTimeBroadcast() {
		EpgBroadcastManager.getInstance(this.context).notifyTimeUpdate(current_time);
	}

	private void clearBroadcastStreams() {
		for(List<CFBroadcastModel> broadcasts : channelBroadcasts.values()) {
			broadcasts.clear();
		}
		invalidateCommonTime();
	}

	private void setTimeOnBroadcastStreams(final long time, final boolean animate, final boolean data_changed) {
		setTimeOnBroadcastStreams(time, animate, data_changed, null);
	}
	
	private void setTimeOnBroadcastStreams(final long time, final boolean animate, final boolean data_changed, String initiatingChannelId) {
		EpgBroadcastManager.getInstance(this.context).triggerBroadcastPagerSlide(time, animate, data_changed, initiatingChannelId);
	}
	
	private boolean isTimeAvailable(long time) {
		// The span is half-open, start inclusive and end exclusive; with the reset values
		// (MAX_VALUE, 0) this is false for every time.
		return time >= largest_first_broadcast_starttime && time < smallest_last_broadcast_endtime;
	}
	
	private void invalidateCommonTime() {
		largest_first_broadcast_starttime = Long.MAX_VALUE;
		smallest_last_broadcast_endtime = 0;
	}
	
	private void showMessageOverlay(int msg_resource_id) {

		listFragment.showLoadingOverlay(msg_resource_id);
	}

	private void hideMessageOverlay() {
		listFragment.hideLoadingOverlay();
	}
	
	public void onPageChangedByInput(CFBroadcastModel broadcastModel, final String initiatingChannelId) {
		// A null model means paging found nothing further; only a toast is shown and no time
		// update is sent.
		if(broadcastModel == null) {
			Toast.makeText(context, context.getResources().getString(R.string.txt_no_more_broadcasts_available), Toast.LENGTH_SHORT).show();
			return;
		}
		
		CFBroadcast broadcast = broadcastModel.getData();
		
		long next_time = broadcast.getStarttime().getTime();
		
		// Left edge if the target starts at or before the span start; right edge if it ends at or
		// after the span end.
		boolean left_edge = broadcast.getStarttime().getTime() <= largest_first_broadcast_starttime; 
		boolean right_edge = broadcast.getEndtime().getTime() >= smallest_last_broadcast_endtime;
		
		current_time = next_time; 
		
		// An edge found by the scan replaces both flags and moves next_time to that edge
		// broadcast's start or end.
		EdgeTimeCheckResult edgeTimeCheckResult = isTimeAnEdge(next_time);
		
		if( edgeTimeCheckResult.isEdge() ) {
			left_edge = edgeTimeCheckResult.isLeftEdge(); 
			right_edge = edgeTimeCheckResult.isRightEdge(); 
			next_time = edgeTimeCheckResult.getEdgeTime();
		}
		
		// Inside the span and on neither edge, the pager only slides, animated, with no reload.
		if( isTimeAvailable(next_time) && !left_edge && !right_edge ) {
			setTimeOnBroadcastStreams(next_time, true, false, initiatingChannelId);
		} 
		else {
			int message_resource_id;
			
			Date starttime;
			Date endtime;
			 
			// Example: span end 20:00 loads 20:00–23:00 ahead. Otherwise, with span start 18:00,
			// it loads 15:00–18:01, one minute past the start.
			if( right_edge || next_time > smallest_last_broadcast_endtime ) {
				starttime = new Date(smallest_last_broadcast_endtime);
				endtime = new Date(smallest_last_broadcast_endtime + RELATIVE_BROADCAST_LOAD_TIME);				
				message_resource_id = R.string.epg_loading_overlay_label_future;
			} else {
				starttime = new Date(largest_first_broadcast_starttime - RELATIVE_BROADCAST_LOAD_TIME);
				endtime = new Date(largest_first_broadcast_starttime + 60*1000);							
				message_resource_id = R.string.epg_loading_overlay_label_past;
			}
			
			Promise<Map<String, List<CFBroadcastModel>>, Exception, Void> broadcast_request = this.broadcastsRequestHelper.getBroadcasts(starttime, endtime);
			broadcast_request.done(new BroadcastRequestDoneCallback() {
				@Override
				public void onDone(Map<String, List<CFBroadcastModel>> response) {
					super.onDone(response);
					
					// This checks current_time, the broadcast start set above, not the
					// edge-adjusted next_time; the slide happens only if the widened span now
					// covers it.
					if(isTimeAvailable(current_time)) {
						((Activity) BroadcastsLoadingController.this.context).runOnUiThread(new Runnable() { 
							@Override public void run() {
								setTimeOnBroadcastStreams(current_time, true, true, initiatingChannelId);								
							}
						});
					} else {
						Toast.makeText(context, context.getResources().getString(R.string.txt_no_more_broadcasts_available), Toast.LENGTH_SHORT).show();
					}
				}
			});
			
			showMessageOverlay(message_resource_id);
			broadcast_request.always(new AlwaysCallback<Map<String,List<CFBroadcastModel>>, Exception>() {
				@Override
				public void onAlways(Promise.State state, Map<String, List<CFBroadcastModel>> resolved, Exception rejected) {
					hideMessageOverlay();
				}
			});
		}
		
		// Sent for every non-null input, before any reload completes.
		sendTimeBroadcast();
		
	}
	
	/**
	 * Looks only at each channel's first and last broadcast. The left edge is the
	 * earliest-starting first broadcast that ends after the time. The right edge is the
	 * latest-ending last broadcast that starts before it. Left wins when both exist. Example: time
	 * 10:30 and a first broadcast 10:00–11:00 give a left edge at 10:00.
	 */
	private EdgeTimeCheckResult isTimeAnEdge(long time_to_check) {
		
		CFBroadcast leftEdgeBroadcast = null;
		CFBroadcast rightEdgeBroadcast = null;
		
		for(List<CFBroadcastModel> broadcasts : channelBroadcasts.values()) {
			if(broadcasts.size() == 0) continue;
			
			CFBroadcast broadcastToCheck = broadcasts.get(0).getData();
			if( time_to_check < broadcastToCheck.getEndtime().getTime() && ( leftEdgeBroadcast == null || leftEdgeBroadcast.getStarttime().getTime() > broadcastToCheck.getStarttime().getTime() ) ) {
				leftEdgeBroadcast = broadcastToCheck;
			}
			
			broadcastToCheck = broadcasts.get(broadcasts.size() -1).getData();
			if( time_to_check > broadcastToCheck.getStarttime().getTime() && ( rightEdgeBroadcast == null || rightEdgeBroadcast.getEndtime().getTime() < broadcastToCheck.getEndtime().getTime() ) ) {
				rightEdgeBroadcast = broadcastToCheck;
			}
		}

		return ( leftEdgeBroadcast != null ) ? EdgeTimeCheckResult.createLeftEdge(leftEdgeBroadcast) : ( ( rightEdgeBroadcast != null) ? EdgeTimeCheckResult.createRightEdge(rightEdgeBroadcast) : new EdgeTimeCheckResult(null, false, false) );
	}

	/**
	 * NOTE: NOT sorted as the channels!
	 * @param time_to_check the time to query broadcasts for
	 * @return a List (one for each channel) of {@link CFBroadcastModel}s.
	 */
	public List<CFBroadcastModel> getBroadcastsForTime(long time_to_check) {
		// Each channel adds at most its first matching broadcast in sorted order; channels with
		// none add nothing.
		List<CFBroadcastModel> broadcasts = new ArrayList<CFBroadcastModel>();
		
		for(List<CFBroadcastModel> channelBroadcasts : this.channelBroadcasts.values()) {
			for(CFBroadcastModel broadcast : channelBroadcasts) {
				if(broadcast.getData().runsDuringTime(time_to_check)) {
					broadcasts.add(broadcast);
					break;
				}
			}
		}
		
		return broadcasts;
	}
	
	
	/**
	 * edge is true exactly when one side flag is set; the no-edge result carries a null broadcast.
	 */
	private static class EdgeTimeCheckResult {
		
		private boolean edge = false;
		private boolean leftEdge = false;
		private boolean rightEdge = false;
		private CFBroadcast edgeBroadcast = null;
		
		private EdgeTimeCheckResult(CFBroadcast edgeBc, boolean l, boolean r) {
			leftEdge = l; rightEdge = r;
			edgeBroadcast = edgeBc;
			edge = leftEdge || rightEdge;
		}
		
		private static EdgeTimeCheckResult createLeftEdge(CFBroadcast edgeCfBroadcast) {
			return new EdgeTimeCheckResult(edgeCfBroadcast, true, false);
		}

		private static EdgeTimeCheckResult createRightEdge(CFBroadcast edgeCfBroadcast) {
			return new EdgeTimeCheckResult(edgeCfBroadcast, false, true);
		}
		
		public boolean isEdge() { return edge; }
		
		public boolean isLeftEdge() { return leftEdge; }
		
		public boolean isRightEdge() { return rightEdge; }
		
		/**
		 * Only valid when isEdge is true; for the no-edge result edgeBroadcast is null.
		 */
		public long getEdgeTime() { 
			return isLeftEdge() ? edgeBroadcast.getStarttime().getTime() : edgeBroadcast.getEndtime().getTime();
		}
		
	}
	
	/**
	 * Merges a response into the per-channel lists and widens the shared span; it runs on the
	 * promise's callback thread.
	 */
	private class BroadcastRequestDoneCallback implements DoneCallback<Map<String, List<CFBroadcastModel>>>
	{		
		@Override
		public void onDone(Map<String, List<CFBroadcastModel>> response) 
		{							
			long batch_smallest_endtime = Long.MAX_VALUE;
			long batch_largest_starttime = 0L;
			
			for(String channelId : response.keySet()) {
				
				// Ids not set by setChannels are ignored.
				List<CFBroadcastModel> channel_broadcast_stream = BroadcastsLoadingController.this.channelBroadcasts.get(channelId);
				
				if(channel_broadcast_stream != null)
				{
					List<CFBroadcastModel> response_broadcast_list = response.get(channelId);
					
					for(CFBroadcastModel broadcast : response_broadcast_list) {
						// Already-held broadcasts are skipped by equality, and the list is then
						// sorted by CFBroadcastModel's natural order.
						if(!channel_broadcast_stream.contains(broadcast)) {
							channel_broadcast_stream.add(broadcast);						
						}					
					}
					
					if(channel_broadcast_stream.size() > 0)
						Collections.sort(channel_broadcast_stream);
					
					if(channel_broadcast_stream.size() > 0) {
						// Bounds come from whole merged lists, not only the new items, so data
						// loaded earlier still counts.
						batch_smallest_endtime = Math.min(batch_smallest_endtime, channel_broadcast_stream.get(channel_broadcast_stream.size()-1).getData().getEndtime().getTime());
						batch_largest_starttime = Math.max(batch_largest_starttime, channel_broadcast_stream.get(0).getData().getStarttime().getTime());
					}
					
				}
			}
			
			// Bounds only widen: the start moves earlier and the end later. The sentinel values
			// mean no non-empty list and are skipped. Example: span 18:00–20:00 with batch
			// 15:00/20:00 becomes 15:00–20:00.
			if( batch_largest_starttime != 0L && batch_largest_starttime < BroadcastsLoadingController.this.largest_first_broadcast_starttime ) {
				BroadcastsLoadingController.this.largest_first_broadcast_starttime = batch_largest_starttime;
			} 
			if( batch_smallest_endtime != Long.MAX_VALUE  && batch_smallest_endtime > BroadcastsLoadingController.this.smallest_last_broadcast_endtime ) {
				BroadcastsLoadingController.this.smallest_last_broadcast_endtime = batch_smallest_endtime;
			}
		}
	}
}
