/*
 * Loads the broadcasts of one or more TV channels for a time interval, first from the local
 * database and then from the API for any ranges the database lacks. Each request becomes a
 * runnable on one static single-thread executor, which also runs the database save tasks for API
 * results. The runnable resolves a deferred whose promise the public methods return. The
 * multi-channel path sends one API call for the span covering every gap, then removes duplicates,
 * drops broadcasts outside the interval and sorts. The one-channel path sends one call per gap and
 * waits for all of them. getCurrentBroadcasts builds on the multi-channel path, and
 * getCurrentBroadcast builds on that.
 */
package de.cyreno.android.libs.clientbackend.shiny.models.adapters;

import de.cyreno.android.libs.clientbackend.core.backend.JSONUtils;
import de.cyreno.android.libs.clientbackend.core.data.CFBroadcast;
import de.cyreno.android.libs.clientbackend.shiny.api.ApiHttpResponse;
import de.cyreno.android.libs.clientbackend.shiny.api.calls.ChannelBroadcastsCall;
import de.cyreno.android.libs.clientbackend.shiny.api.calls.ChannelsBroadcastsCall;
import de.cyreno.android.libs.clientbackend.shiny.database.models.DBBroadcastModel;
import de.cyreno.android.libs.clientbackend.shiny.database.stream.StreamIntervalData;
import de.cyreno.android.libs.clientbackend.shiny.database.stream.impl.DBChannelBroadcastsLoader;
import de.cyreno.android.libs.clientbackend.shiny.helper.deferreds.FailDelegation;
import de.cyreno.android.libs.clientbackend.shiny.models.models.CFBroadcastModel;
import de.cyreno.android.libs.clientbackend.shiny.models.models.CFChannelModel;
import de.cyreno.android.libs.clientbackend.shiny.models.models.errors.NotFoundException;
import de.cyreno.android.libs.clientbackend.util.KeyValuePair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.jdeferred.Deferred;
import org.jdeferred.DoneCallback;
import org.jdeferred.FailCallback;
import org.jdeferred.Promise;
import org.jdeferred.impl.DefaultDeferredManager;
import org.jdeferred.impl.DeferredObject;
import org.jdeferred.multiple.MultipleResults;
import org.jdeferred.multiple.OneReject;
import org.joda.time.DateTime;
import org.joda.time.Interval;

public class CFChannelBroadcastAdapter extends AbstractCFModelAdapter<CFChannelModel> {

	/**
	 * Loader bound to this adapter's channel; getBroadcasts(Interval) passes it to its runnable,
	 * and that runnable's save tasks reuse it.
	 */
	private DBChannelBroadcastsLoader dbChannelBroadcastsLoader;
	/**
	 * Static, so every adapter instance shares one worker thread: retrievals and database saves
	 * run one at a time in submission order.
	 */
	private static ExecutorService broadcastRetrievalService = Executors.newSingleThreadExecutor();
	
	public CFChannelBroadcastAdapter(CFChannelModel model){
		super(model);
			
		this.dbChannelBroadcastsLoader = new DBChannelBroadcastsLoader(model);
	}
	
	/**
	 * Wraps the static multi-channel lookup with a single-element list. getCurrentBroadcasts adds
	 * a pair with a null value when the channel has nothing running, so this promise can resolve
	 * to null.
	 */
	public Promise<CFBroadcastModel, Exception, Void> getCurrentBroadcast(){
		final Deferred<CFBroadcastModel, Exception, Void> dfd = new DeferredObject<CFBroadcastModel, Exception, Void>();
		final List<CFChannelModel> channelModels = new ArrayList<>();
		channelModels.add(this.getModel());
		CFChannelBroadcastAdapter.getCurrentBroadcasts(channelModels).done(new DoneCallback<List<KeyValuePair<CFChannelModel, CFBroadcastModel>>>() {
			@Override
			public void onDone(List<KeyValuePair<CFChannelModel, CFBroadcastModel>> channelBroadcastPairs) {
				if(channelBroadcastPairs.isEmpty()) dfd.reject(new NotFoundException());
				else dfd.resolve(channelBroadcastPairs.get(0).getValue());
			}
		}).fail(new FailDelegation<>(dfd));
		return dfd.promise();
	}
	
	public static Promise<List<KeyValuePair<CFChannelModel, CFBroadcastModel>>, Exception, Void> getCurrentBroadcasts(final List<CFChannelModel> channelModels){
		final Deferred<List<KeyValuePair<CFChannelModel, CFBroadcastModel>>, Exception, Void> dfd = new DeferredObject<List<KeyValuePair<CFChannelModel, CFBroadcastModel>>, Exception, Void>(); 
		DateTime now = new DateTime();
		// A one-second interval starting now selects the broadcasts running at this moment; the
		// first of the sorted list is taken as the current one.
		getBroadcasts(channelModels, new Interval(now, now.plusSeconds(1))).done(new DoneCallback<Map<CFChannelModel, List<CFBroadcastModel>>>() {
			@Override
			public void onDone(Map<CFChannelModel, List<CFBroadcastModel>> cfChannelModelListMap) {
				List<KeyValuePair<CFChannelModel, CFBroadcastModel>> channelBroadcastPairs = new ArrayList<>();
				for(CFChannelModel channelModel : cfChannelModelListMap.keySet()){
					CFBroadcastModel broadcastModel;
					// A channel with no broadcast in the window still gets a pair, with a null
					// value, so callers see every requested channel.
					if(cfChannelModelListMap.get(channelModel).isEmpty()) broadcastModel = null;
					else{
						broadcastModel = cfChannelModelListMap.get(channelModel).get(0);
					}
					
					channelBroadcastPairs.add(new KeyValuePair<CFChannelModel, CFBroadcastModel>(channelModel, broadcastModel));
				}
				dfd.resolve(channelBroadcastPairs);
			}
		}).fail(new FailDelegation<>(dfd));
		return dfd.promise();
	}
	
	/**
	 * The resolved map has one entry per given channel, keyed by the model instances from the
	 * list.
	 */
	public static Promise<Map<CFChannelModel, List<CFBroadcastModel>>, Exception, Void> getBroadcasts(final List<CFChannelModel> channelModels, final Interval interval){
		final Deferred<Map<CFChannelModel, List<CFBroadcastModel>>, Exception, Void> root_dfd = new DeferredObject<Map<CFChannelModel, List<CFBroadcastModel>>, Exception, Void>();
		CFChannelBroadcastAdapter.broadcastRetrievalService.submit(new ChannelsBroadcastsRetrievalRunnable(channelModels, interval, root_dfd));
		return root_dfd.promise();
	}
	
	public Promise<List<CFBroadcastModel>, Exception, Void> getBroadcasts(final Interval interval){
		final Deferred<List<CFBroadcastModel>, Exception, Void> root_dfd = new DeferredObject<List<CFBroadcastModel>, Exception, Void>();
		CFChannelBroadcastAdapter.broadcastRetrievalService.submit(new BroadcastRetrievalRunnable(this.getModel(), interval, this.dbChannelBroadcastsLoader, root_dfd));
		return root_dfd.promise();
	}
	
	/**
	 * Multi-channel retrieval: reads each channel's cached data, then fills all gaps with a single
	 * API call over their combined span.
	 */
	private static class ChannelsBroadcastsRetrievalRunnable implements Runnable{
		private final List<CFChannelModel> channelModels;
		private final Interval interval;
		private final Deferred<Map<CFChannelModel, List<CFBroadcastModel>>, Exception, Void> root_dfd;
		/**
		 * Routes broadcasts from the API response back to their channel by id; if two models share
		 * an id, the later one in the list wins.
		 */
		private final Map<String, CFChannelModel> channelIdChannelMap;
		
		public ChannelsBroadcastsRetrievalRunnable(List<CFChannelModel> channelModels, Interval interval, Deferred<Map<CFChannelModel, List<CFBroadcastModel>>, Exception, Void> root_dfd){
			this.channelModels = channelModels;
			this.interval = interval;
			this.root_dfd = root_dfd;
			
			this.channelIdChannelMap = new HashMap<>();
			for(CFChannelModel channelModel : channelModels) this.channelIdChannelMap.put(channelModel.getId(), channelModel);
		}
		
		@Override
		public void run() {
			final Map<CFChannelModel, List<CFBroadcastModel>> resultMap = new HashMap<>();
			final List<Interval> gaps = new ArrayList<>();
			StreamIntervalData<DBBroadcastModel> intervalData;
			
			//first go through all given channels 
			for(CFChannelModel channelModel : this.channelModels){
				// A new loader is created per channel; getIntervalData returns the stored
				// broadcasts plus the sub-intervals with no stored data.
				intervalData = new DBChannelBroadcastsLoader(channelModel).getIntervalData(this.interval);
				List<CFBroadcastModel> broadcastModels = new ArrayList<>();
				for(DBBroadcastModel dbBroadcastModel : intervalData.getData()) broadcastModels.add(dbBroadcastModel.getDataModel(CFBroadcastModel.class));
				resultMap.put(channelModel, broadcastModels);
				// Gaps of all channels are pooled, because they are filled by one request for all
				// channels.
				gaps.addAll(intervalData.getGaps());
			}
			
			//if we have all broadcasts stop here
			if(gaps.isEmpty()){
				this.distinctAndSortAndResolve(resultMap);
			}else{
				//if not just repeat the complete request for to little data broadcasts and filter them out later
				Interval spanningGap = gaps.get(0);
				// Builds the smallest interval holding every gap, e.g. gaps 10:00–11:00 (channel
				// A) and 12:00–13:00 (channel B) give 10:00–13:00. The call may return broadcasts
				// already loaded from the database, or ones outside the wanted interval;
				// distinctAndSortAndResolve removes both.
				for(int i = 1; i < gaps.size(); i++){
					Interval currentGap = gaps.get(i);
					if(currentGap.getStartMillis() < spanningGap.getStartMillis()) spanningGap = spanningGap.withStart(currentGap.getStart());
					if(currentGap.getEndMillis() > spanningGap.getEndMillis()) spanningGap = spanningGap.withEnd(currentGap.getEnd());
				}
				final Interval finalSpanningGap = spanningGap;
				
				ChannelsBroadcastsCall channelsBroadcastsCall = new ChannelsBroadcastsCall(this.channelModels, spanningGap);
				
				channelsBroadcastsCall.get().done(new DoneCallback<ApiHttpResponse>() {
					@Override
					public void onDone(ApiHttpResponse response) {
						// A failed API call rejects the root deferred through FailDelegation; on
						// success the response is merged into the database results.
						ChannelsBroadcastsRetrievalRunnable.this.handleApiResponse(response, resultMap, finalSpanningGap);
					}
				}).fail(new FailDelegation<>(this.root_dfd));
			}
		}
		
		private void handleApiResponse(ApiHttpResponse response, Map<CFChannelModel, List<CFBroadcastModel>> resultMap, final Interval requestInterval){
			Map<CFChannelModel, List<CFBroadcastModel>> responseMap = new HashMap<>();
			
			//split into multiple broadcasts arrays for all channels
			List<CFBroadcastModel> broadcastModels = CFBroadcastModel.getModelListOfDataList(CFBroadcastModel.class, JSONUtils.parseJsonArray(response.getContent(), CFBroadcast.class));
			for(CFBroadcastModel broadcastModel : broadcastModels){
				// Groups the flat response list by the channel_id each broadcast carries.
				CFChannelModel channelModel = this.channelIdChannelMap.get(broadcastModel.getData().getChannel_id());
				if(!responseMap.containsKey(channelModel)) responseMap.put(channelModel, new ArrayList<CFBroadcastModel>());
				responseMap.get(channelModel).add(broadcastModel);
			}
			
			//for each channel/broadcast list:
			for(CFChannelModel channelModel : responseMap.keySet()){
				//write the list to database and add the data to the result
				List<CFBroadcastModel> responseBroadcasts = responseMap.get(channelModel);
				Interval effectiveInterval = requestInterval.withStart(requestInterval.getStart());
				if(!responseBroadcasts.isEmpty()){
					// Takes the first broadcast's start and the last one's end as the range the
					// response covers, so it relies on the response being ordered by time.
					long lowBroadcastEdge = responseBroadcasts.get(0).getData().getStarttime().getTime();
					long highBroadcastEdge = responseBroadcasts.get(responseBroadcasts.size()-1).getData().getEndtime().getTime();
					
					// Widens the saved interval to cover the returned broadcasts, e.g. request
					// 10:00–13:00 with broadcasts 09:30–13:15 gives 09:30–13:15. The loader then
					// records that whole range as covered.
					if(effectiveInterval.getStartMillis() > lowBroadcastEdge) effectiveInterval = effectiveInterval.withStartMillis(lowBroadcastEdge);
					if(effectiveInterval.getEndMillis() < highBroadcastEdge) effectiveInterval = effectiveInterval.withEndMillis(highBroadcastEdge);
				}
				// Queued on the same single thread, so the save runs only after the current task
				// has finished.
				CFChannelBroadcastAdapter.broadcastRetrievalService.execute(new DatabaseSaveTask(channelModel, effectiveInterval, responseBroadcasts));
				
				resultMap.get(channelModel).addAll(responseBroadcasts);
			}
			this.distinctAndSortAndResolve(resultMap);
		}
		
		/**
		 * Runs on both the cache-only path and the API path, and is the only place the root
		 * deferred resolves on success.
		 */
		private void distinctAndSortAndResolve(Map<CFChannelModel, List<CFBroadcastModel>> resultMap){
			Map<CFChannelModel, List<CFBroadcastModel>> resolveMap = new HashMap<>();
			//all the broadcasts for the different intervals maybe intersect, so remove double ones first
			for(CFChannelModel channelModel : resultMap.keySet()){
				// Duplicates come from the span covering several gaps overlapping data already
				// read from the database; removal depends on CFBroadcastModel's equals and
				// hashCode.
				Set<CFBroadcastModel> distinctBroadcastModels = new HashSet<CFBroadcastModel>(resultMap.get(channelModel));
				List<CFBroadcastModel> broadcastModels = new ArrayList<CFBroadcastModel>(distinctBroadcastModels);
				
				//remove all the broadcasts which do not run during the wanted time span
				Iterator<CFBroadcastModel> broadcastIterator = broadcastModels.iterator();
				while(broadcastIterator.hasNext()){
					CFBroadcastModel broadcastModel = broadcastIterator.next();
					// Filters against the originally requested interval, not the widened gap span.
					if(!broadcastModel.getData().runsDuringInterval(this.interval)) broadcastIterator.remove();
				}
				
				//now sort them
				Collections.sort(broadcastModels);
				resolveMap.put(channelModel, broadcastModels);
			}
			
			//now it's time to resolve
			this.root_dfd.resolve(resolveMap);
		}
	}
	
	
	
	/**
	 * One-channel retrieval: one API call per gap, with all results collected into one shared list
	 * before sorting.
	 */
	private static class BroadcastRetrievalRunnable implements Runnable{

		private DBChannelBroadcastsLoader dbChannelBroadcastsLoader;
		private final Interval interval;
		private final CFChannelModel channelModel;
		private final Deferred<List<CFBroadcastModel>, Exception, Void> root_dfd;
		
		public BroadcastRetrievalRunnable(CFChannelModel channelModel, Interval interval, DBChannelBroadcastsLoader dbChannelBroadcastsLoader, Deferred<List<CFBroadcastModel>, Exception, Void> root_dfd){
			this.channelModel = channelModel;
			this.interval = interval;
			this.dbChannelBroadcastsLoader = dbChannelBroadcastsLoader;
			this.root_dfd = root_dfd;
		}
		
		@Override
		public void run() {
			StreamIntervalData<DBBroadcastModel> streamIntervalData = this.dbChannelBroadcastsLoader.getIntervalData(this.interval);
			final List<CFBroadcastModel> result = new ArrayList<CFBroadcastModel>();
			for(DBBroadcastModel dbBroadcastModel : streamIntervalData.getData()) result.add(dbBroadcastModel.getDataModel(CFBroadcastModel.class));
			
			if(streamIntervalData.getGaps().isEmpty()){
				this.sortBroadcastsAndResolve(result);
			}else{
				ChannelBroadcastsCall gapRequest;
				// Raw Promise type so the list can be handed to DefaultDeferredManager.when as an
				// array.
				List<Promise> gaps_requests = new ArrayList<>();
				
				//create gap requests
				for(final Interval gap : streamIntervalData.getGaps()){
					gapRequest = new ChannelBroadcastsCall(this.channelModel, gap);
					
					Promise<ApiHttpResponse,Exception,Void> broadcast_request = gapRequest.get();
					broadcast_request.done(new DoneCallback<ApiHttpResponse>() {
						@Override
						public void onDone(ApiHttpResponse response) {
							// Each gap response is added to the shared result list as it arrives;
							// its save task is queued in handleGapRequestResponse.
							result.addAll(BroadcastRetrievalRunnable.this.handleGapRequestResponse(gap, response));
						}
					});
					gaps_requests.add(broadcast_request);
				}
				// when resolves only after every gap call succeeds and rejects on the first
				// failure. The rejection value is cast to Exception because the calls' failure
				// type is Exception.
				new DefaultDeferredManager().when(gaps_requests.toArray(new Promise[gaps_requests.size()])).done(new DoneCallback<MultipleResults>() {
					@Override
					public void onDone(MultipleResults multipleResults) {
						BroadcastRetrievalRunnable.this.sortBroadcastsAndResolve(result);
					}
				}).fail(new FailCallback<OneReject>() {
					@Override
					public void onFail(OneReject oneReject) {
						root_dfd.reject((Exception)oneReject.getReject());
					}
				});
			}
		}
		
		/**
		 * Widens the gap to the returned broadcasts' range, as in handleApiResponse, queues the
		 * save and returns the parsed models. An empty response still saves the gap, recording it
		 * as having no broadcasts.
		 */
		private List<CFBroadcastModel> handleGapRequestResponse(Interval gap, ApiHttpResponse response){
			//get models from data response
			List<CFBroadcastModel> broadcastModels = CFBroadcastModel.getModelListOfDataList(CFBroadcastModel.class, JSONUtils.parseJsonArray(response.getContent(), CFBroadcast.class));
			if(!broadcastModels.isEmpty()){
				//get actual data range
				long lowBroadcastEdge = broadcastModels.get(0).getData().getStarttime().getTime();
				long highBroadcastEdge = broadcastModels.get(broadcastModels.size()-1).getData().getEndtime().getTime();
				
				//increase interval to real data intervals if it envelopes them
				if(gap.getStartMillis() > lowBroadcastEdge) gap = gap.withStartMillis(lowBroadcastEdge);
				if(gap.getEndMillis() < highBroadcastEdge) gap = gap.withEndMillis(highBroadcastEdge);
			}
			
			//submit new task for writing them to database
			CFChannelBroadcastAdapter.broadcastRetrievalService.submit(new DatabaseSaveTask(this.dbChannelBroadcastsLoader, gap, broadcastModels));
			return broadcastModels;
		}
		
		/**
		 * Unlike the multi-channel path, no interval filter is applied here, so every broadcast
		 * returned for a gap is kept.
		 */
		private void sortBroadcastsAndResolve(List<CFBroadcastModel> result){
			//filter out the same broadcasts with different intervals
			Set<CFBroadcastModel> distinctBroadcastModels = new HashSet<CFBroadcastModel>(result);
			List<CFBroadcastModel> broadcastModels = new ArrayList<CFBroadcastModel>(distinctBroadcastModels);
			
			//sort the broadcasts
			Collections.sort(broadcastModels);
			
			this.root_dfd.resolve(broadcastModels);
		}
	}
	
	/**
	 * Writes one response and the interval it covers through a loader; runs on the shared
	 * executor.
	 */
	private static class DatabaseSaveTask implements Runnable{
		private DBChannelBroadcastsLoader dbChannelBroadcastsLoader;
		private final Interval gap;
		private final List<CFBroadcastModel> broadcastModels;
		
		public DatabaseSaveTask(DBChannelBroadcastsLoader dbChannelBroadcastsLoader, Interval gap, List<CFBroadcastModel> broadcastModels) {
			this.dbChannelBroadcastsLoader = dbChannelBroadcastsLoader;
			this.gap = gap;
			this.broadcastModels = broadcastModels;
		}

		/**
		 * Creates its own loader for the channel, for the multi-channel path, which holds no
		 * loader.
		 */
		public DatabaseSaveTask(CFChannelModel channelModel, Interval effectiveInterval, List<CFBroadcastModel> responseBroadcasts) {
			this.gap = effectiveInterval;
			this.broadcastModels = responseBroadcasts;
			this.dbChannelBroadcastsLoader = new DBChannelBroadcastsLoader(channelModel);
		}

		@Override
		public void run() {
			this.dbChannelBroadcastsLoader.saveRequestData(this.gap, this.broadcastModels);
		}
	}

}
