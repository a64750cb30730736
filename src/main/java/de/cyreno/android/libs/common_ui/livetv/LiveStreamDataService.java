/*
 * Bound Android service that assembles live-TV data and publishes it as a sticky
 * LiveStreamDataContainer on LiveStreamEvents.EVENT_BUS. On creation it starts three cache or
 * manager requests (channels chained to their current broadcasts, the feature matrix and the
 * client settings). When all three resolve it builds the container and schedules a refresh shortly
 * after the earliest broadcast ends. Each refresh refetches broadcasts, republishes the container
 * and schedules the next one. A login state change reloads the feature matrix and rebuilds the
 * container. The fields hold the latest results and are shared by every callback and the refresh
 * runnable.
 */
package de.cyreno.android.libs.common_ui.livetv;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import de.cyreno.android.libs.clientbackend.core.CFApplication;
import de.cyreno.android.libs.clientbackend.core.data.CFBroadcast;
import de.cyreno.android.libs.clientbackend.core.data.CFChannel;
import de.cyreno.android.libs.clientbackend.shiny.cache.CacheController;
import de.cyreno.android.libs.clientbackend.shiny.helper.data.FeatureMatrixManager;
import de.cyreno.android.libs.clientbackend.shiny.helper.deferreds.SimpleDeferred;
import de.cyreno.android.libs.clientbackend.shiny.models.models.CFChannelModel;
import de.cyreno.android.libs.clientbackend.shiny.models.models.CFClientSettingsModel;
import de.cyreno.android.libs.clientbackend.shiny.models.models.CFFeatureMatrixModel;
import de.cyreno.android.libs.clientbackend.shiny.models.wrappers.CFCurrentChannelBroadcasts;
import de.cyreno.android.libs.clientbackend.shiny.models.wrappers.CFLiveTvChannels;
import de.cyreno.android.libs.clientbackend.shiny.user.CFActingUser;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.jdeferred.DoneCallback;
import org.jdeferred.Promise;
import org.jdeferred.impl.DefaultDeferredManager;
import org.jdeferred.multiple.MultipleResults;

public class LiveStreamDataService extends Service
{
	private final IBinder binder = new LocalBinder();
	private LiveStreamDataContainer data;
	private CFCurrentChannelBroadcasts broadcasts;
	private CFFeatureMatrixModel featureMatrix;
	private CFClientSettingsModel clientSettings;
	private List<CFChannelModel> channelModels;
	/**
	 * Single thread that runs the broadcast refresh; onDestroy shuts it down.
	 */
	private ScheduledExecutorService timeoutExecutorService;
	/**
	 * Cleared in onDestroy so callbacks still in flight stop posting containers.
	 */
	private boolean running = false;

	public LiveStreamDataService() {
	}

	@Override
	public void onCreate() {
		super.onCreate();

		timeoutExecutorService = Executors.newSingleThreadScheduledExecutor();

		// Registers on both buses before loading, so feature update and login events are handled
		// from the start.
		LiveStreamEvents.EVENT_BUS.register(this);
		CFActingUser.EVENT_BUS.register(this);
		this.running = true;

		Log.d("livestream service", "onCreate");

		// Resolved by hand only after the chained broadcast lookup finishes, so waiting on it
		// covers both the channel and the broadcast requests.
		SimpleDeferred tvDataRequest = new SimpleDeferred();
		CacheController.getInstance().get(CFLiveTvChannels.class).done(new DoneCallback<CFLiveTvChannels>() {
			@Override
			public void onDone(CFLiveTvChannels channels) {
				channelModels = channels.getChannels();
				// The broadcast cache id is derived from the loaded channel list, so this request
				// can only start once the channels are known.
				CacheController.getInstance()
							   .get(CFCurrentChannelBroadcasts.class, CFCurrentChannelBroadcasts.makeCacheId(channelModels))
							   .done(new DoneCallback<CFCurrentChannelBroadcasts>()
							   {
								   @Override
								   public void onDone(CFCurrentChannelBroadcasts cfCurrentChannelBroadcasts) {
									   broadcasts = cfCurrentChannelBroadcasts;
									   tvDataRequest.resolve();
								   }
							   });
			}
		});

		Promise<CFFeatureMatrixModel, Exception, Void> featureRequest = loadFeatureMatrix();

		// The done callback only stores the result in the field; the promise it returns is what
		// the combined wait below uses.
		Promise<CFClientSettingsModel, Exception, Void> clientSettingsRequest =
				CacheController.getInstance().get(CFClientSettingsModel.class).done(new DoneCallback<CFClientSettingsModel>() {
					@Override
					public void onDone(CFClientSettingsModel result) {
						clientSettings = result;
					}
				});

		// Waits for all three requests, then builds the container from the fields their callbacks
		// stored and starts the refresh cycle.
		new DefaultDeferredManager().when(tvDataRequest, featureRequest, clientSettingsRequest).done(new DoneCallback<MultipleResults>() {
			@Override
			public void onDone(MultipleResults multipleResults) {
				createDataContainer(broadcasts, channelModels, featureMatrix, clientSettings);
				startUpdateLoop();
			}
		});
	}

	/**
	 * Stores the matrix in the field as a side effect and returns the promise, so callers can
	 * chain a rebuild once it has loaded.
	 */
	private Promise loadFeatureMatrix() {
		return FeatureMatrixManager.getFeatureMatrix(LiveStreamDataService.this).done(
						new DoneCallback<CFFeatureMatrixModel>() {
							@Override
							public void onDone(CFFeatureMatrixModel result) {
								featureMatrix = result;
							}
						});
	}

	private void createDataContainer(CFCurrentChannelBroadcasts channelBroadcasts,
	                                 List<CFChannelModel> channelModels,
	                                 CFFeatureMatrixModel featureMatrix,
	                                 CFClientSettingsModel clientSettingsModel)
	{
		// Unwraps each channel model to its data object before building the container.
		Map<String, CFBroadcast> broadcastMap = channelBroadcasts.getChannelBroadcastMap();
		List<CFChannel> channels = new ArrayList<CFChannel>();
		for (CFChannelModel channelModel : channelModels)
		{
			channels.add(channelModel.getData());
		}
		this.data = new LiveStreamDataContainer(channels, broadcastMap, featureMatrix.getData(), clientSettingsModel);
		// Sticky posting lets subscribers that register later still receive the latest container;
		// nothing is posted after destruction.
		if (running)
			LiveStreamEvents.EVENT_BUS.postSticky(data);
	}

	private void startUpdateLoop() {
		// Stops the cycle once onDestroy has shut the executor down.
		if (timeoutExecutorService.isShutdown())
			return;
		// Finds the earliest end time among the current broadcasts.
		long endtime = Long.MAX_VALUE;
		for(CFBroadcast broadcast : data.getBroadcastMap().values())
			endtime = Math.min(endtime, broadcast.getEndtime().getTime());

		Log.d("livestream service", "closest endtime is " + new Date(endtime).toString());

		// The refresh runs 30 seconds plus the device delay after the earliest end: an end at time
		// T gives T + 30000 ms + delay. If that moment has already passed, the negative delay
		// makes the executor run it immediately.
		endtime = endtime + 30 * 1000 + CFApplication.getDeviceDelay();

		timeoutExecutorService.schedule(new UpdateBroadcastsRunnable(), endtime - System.currentTimeMillis(),
										TimeUnit.MILLISECONDS);
	}

	/**
	 * EventBus calls this by its onEvent name. It reloads the matrix and rebuilds the container
	 * only if one already exists.
	 */
	public void onEvent(final LiveStreamEvents.RequestFeatureUpdateEvent event) {
		loadFeatureMatrix().done(new DoneCallback() {
			@Override
			public void onDone(Object result) {
				// Before the first container exists, the initial load builds it with this matrix.
				if (data != null)
					createDataContainer(broadcasts, channelModels, featureMatrix, clientSettings);
			}
		});
	}

	/**
	 * Turns a login state change into a feature update request, which the onEvent handler above
	 * receives on the same bus.
	 */
	public void onEvent(final CFActingUser.UserLoginStateEvent event) {
		LiveStreamEvents.EVENT_BUS.post(new LiveStreamEvents.RequestFeatureUpdateEvent());
	}

	@Override
	public void onDestroy() {
		Log.d("livestream service", "onDestroy");

		// shutdownNow drops the pending refresh.
		timeoutExecutorService.shutdownNow();
		LiveStreamEvents.EVENT_BUS.unregister(this);
		CFActingUser.EVENT_BUS.unregister(this);
		running = false;

		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	/**
	 * Gives clients in the same process direct access to the service instance.
	 */
	public class LocalBinder extends Binder
	{
		LiveStreamDataService getService() {
			return LiveStreamDataService.this;
		}
	}

	/**
	 * One refresh round: rebuild the channel models from the current container, refetch their
	 * broadcasts, then rebuild and republish the container with the stored matrix and settings,
	 * and schedule the next round.
	 */
	private class UpdateBroadcastsRunnable implements Runnable
	{
		@Override
		public void run() {
			// Channels are taken from the last published container, so a refresh reuses the
			// channel set that was originally loaded.
			final List<CFChannelModel> channelModels = CFChannelModel.getModelListOfDataList(CFChannelModel.class, LiveStreamDataService.this.data.getChannels());
			CacheController.getInstance().get(CFCurrentChannelBroadcasts.class, CFCurrentChannelBroadcasts.makeCacheId(channelModels)).done(new DoneCallback<CFCurrentChannelBroadcasts>() {
				@Override
				public void onDone(CFCurrentChannelBroadcasts result) {
					broadcasts = result;
					createDataContainer(result, channelModels, featureMatrix, clientSettings);
					startUpdateLoop();
				}
			});
		}
	}
}
