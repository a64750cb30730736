/*
 * Adds live-TV features to the show details screen. After the parent's data loads, it also fetches
 * client settings and the feature matrix. When the shown broadcast is absent or not running, it
 * also fetches the channel's current broadcast. Its own promise resolves only once all of these
 * finish. When the live-TV setting is on and the channel has a free or pro stream, the image
 * slider gets layouts with a reminder button. A callback built in onCreate sets that button up as
 * a watch-now entry during the broadcast or as a reminder toggle before it. fillViewWithInfo and
 * fillShowImages read clientSettings, so they expect the load to have resolved.
 */
package de.cyreno.android.libs.common_ui.ui.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.nostra13.universalimageloader.core.ImageLoader;

import de.cyreno.android.libs.clientbackend.core.backend.DateHelper;
import de.cyreno.android.libs.clientbackend.core.data.CFBroadcast;
import de.cyreno.android.libs.clientbackend.shiny.cache.CacheController;
import de.cyreno.android.libs.clientbackend.shiny.helper.data.FeatureMatrixManager;
import de.cyreno.android.libs.clientbackend.shiny.helper.deferreds.FailDelegation;
import de.cyreno.android.libs.clientbackend.shiny.helper.deferreds.GenericFailDelegation;
import de.cyreno.android.libs.clientbackend.shiny.helper.deferreds.SimpleDeferred;
import de.cyreno.android.libs.clientbackend.shiny.helper.deferreds.UIDoneCallback;
import de.cyreno.android.libs.clientbackend.shiny.helper.deferreds.UIFailCallback;
import de.cyreno.android.libs.clientbackend.shiny.models.models.CFChannelModel;
import de.cyreno.android.libs.clientbackend.shiny.models.models.CFClientSettingsModel;
import de.cyreno.android.libs.clientbackend.shiny.models.models.CFFeatureMatrixModel;
import de.cyreno.android.libs.clientbackend.shiny.models.wrappers.CFCurrentChannelBroadcasts;
import de.cyreno.android.libs.clientbackend.shiny.reminder.LiveStreamReminder;
import de.cyreno.android.libs.common_ui.R;
import de.cyreno.android.libs.common_ui.livetv.activities.LiveStreamPlayerActivity;
import de.cyreno.android.libs.common_ui.livetv.views.LiveStreamBadge;
import de.cyreno.android.libs.common_ui.ui.listadapter.ScalingImageListAdapter;
import de.cyreno.android.libs.common_ui.ui.views.ImageSliderContainer;

import java.util.ArrayList;
import java.util.List;

import org.jdeferred.DoneCallback;
import org.jdeferred.Promise;
import org.jdeferred.impl.DefaultDeferredManager;
import org.jdeferred.multiple.MultipleResults;

/**
 * See {@link TVShowDetailsFragment}
 *
 */
public class LiveTvAwareShowDetailsFragment extends TVShowDetailsFragment {

	/**
	 * Lets the static slider adapters pass each reminder button they build back to the fragment,
	 * which holds the broadcast, channel and reminder state.
	 */
	public interface OnButtonCreationListener {
		public void onReminderButtonCreated(View button);
	}

	/**
	 * Created in onCreate and handed to the adapters built in fillShowImages, so it exists before
	 * any slider layout is filled.
	 */
	private OnButtonCreationListener creationListener;
	private CFClientSettingsModel clientSettings;
	/**
	 * Stays null unless the current-broadcast lookup ran and its map held this channel's id, which
	 * suppresses the channel call-to-action.
	 */
	private CFBroadcast currentBroadcast;
	private CFFeatureMatrixModel featureMatrixModel;
	/**
	 * Rebuilt each time the button is set up for an upcoming broadcast and read later by the
	 * toggle click handler.
	 */
	private LiveStreamReminder liveStreamReminder;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The callback can run several times for the same screen, from slider layouts and from
		// every getView call for position 0, so it rewires listeners each time. Once the
		// broadcast's end time has passed it changes nothing.
		creationListener = new OnButtonCreationListener() {
			@Override
			public void onReminderButtonCreated(View button) {
				/* For an upcoming broadcast the container is only shown once
				 * the result of reminderManager.isReminderSet is known.
				 */
				if (dataContainer.getBroadcast().getData().getEndtime().getTime() > System.currentTimeMillis()) {
					final View liveStreamStart = button.findViewById(R.id.liveStreamStart);
					final ToggleButton remindLivestreamText = (ToggleButton) button.findViewById(R.id.liveStreamReminder);

					// While the broadcast is on air the badge and player launch replace the
					// reminder toggle, and the button is shown at once.
					if (dataContainer.getBroadcast().getData().runsDuringTime(System.currentTimeMillis())) {
						liveStreamStart.setVisibility(View.VISIBLE);
						final LiveStreamBadge liveStreamBadge = (LiveStreamBadge) liveStreamStart.findViewById(R.id.livetv_badge);
						liveStreamBadge.setData(channel.getData());
						remindLivestreamText.setVisibility(View.GONE);
						liveStreamStart.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								startActivity(getLiveStreamPlayerIntent());
							}
						});
						button.setVisibility(View.VISIBLE);
					} else {
						// Before the broadcast starts, both toggle labels carry the formatted
						// start date. The button stays hidden until the reminder state is known.
						liveStreamStart.setVisibility(View.GONE);
						remindLivestreamText.setVisibility(View.VISIBLE);
						String dateString = DateHelper.getFormattedStartDate(dataContainer.getBroadcast().getData().getStarttime(), getActivity());
						remindLivestreamText.setTextOff(
								String.format(getString(R.string.livetv_notification_button_off), dateString));
						remindLivestreamText.setTextOn(
								String.format(getString(R.string.livetv_notification_button_on), dateString));
						liveStreamReminder = new LiveStreamReminder(dataContainer.getBroadcast());

						// The stored reminder state is queried asynchronously, and the toggle is
						// checked to match before the button is revealed.
						reminderManager.isReminderSet(liveStreamReminder).done(new UIDoneCallback<Boolean>(getActivity()) {
							@Override
							public void done(Boolean result) {
								remindLivestreamText.setChecked(result);
								remindLivestreamText.invalidate();
								button.setVisibility(View.VISIBLE);
							}
						});
						remindLivestreamText.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(final View view) {
								/* toggle reminder should be the same as initial state */
								final boolean initialState = ((ToggleButton) view).isChecked();
								// A ToggleButton flips its checked state before its click listener
								// runs, so initialState is the state the user asked for. If the
								// manager resolves with a different state, the button is set to
								// what was actually stored.
								reminderManager.toggleReminder(liveStreamReminder, getActivity()).done(new UIDoneCallback<Boolean>(getActivity()) {
									@Override
									public void done(Boolean result) {
										if (result != initialState) {
											/* toggling was not successful */
											((ToggleButton) view).setChecked(result);
										}
									}
								}).fail(new UIFailCallback<Exception>() {
									@Override
									public void fail(Exception result) {
										// On failure the toggle goes back to its state before the
										// click.
										remindLivestreamText.setChecked(!initialState);
									}
								});
							}
						});
					}
				}
			}
		};
	}

	/**
	 * The pro flag from the feature matrix loaded in doLoadData is passed to the player activity
	 * together with the channel.
	 */
	private Intent getLiveStreamPlayerIntent() {
		return LiveStreamPlayerActivity.getStartOrIapIntent(
				getActivity(),
				channel.getData(),
				featureMatrixModel.getData().isLivetvpro_enabled());
	}

	@Override
	public Promise<?, Exception, ?> doLoadData() {
		// This deferred is what callers wait on. It resolves only after the parent load and every
		// live-TV load succeed, and a failure of either is forwarded to it.
		final SimpleDeferred dataLoadDeferred = new SimpleDeferred();

		final Promise<?, Exception, ?> parentData = super.doLoadData();
		parentData.done(new DoneCallback() {
			@Override
			public void onDone(Object result) {
				final List<Promise> livetvData = new ArrayList<>();
				livetvData.add(CacheController.getInstance().get(CFClientSettingsModel.class)
						.done(new DoneCallback<CFClientSettingsModel>() {
							@Override
							public void onDone(CFClientSettingsModel result) {
								clientSettings = result;
							}
						}));

				livetvData.add(FeatureMatrixManager.getFeatureMatrix(getActivity()).done(new DoneCallback<CFFeatureMatrixModel>() {
					@Override
					public void onDone(CFFeatureMatrixModel result) {
						featureMatrixModel = result;
					}
				}));

				// The current broadcast is needed only for the channel call-to-action, so it is
				// fetched when a channel exists and the shown broadcast is missing or not running.
				// The cache id is built from a one-element channel list.
				if (channel != null &&
						(broadcast == null || DateHelper.getShowBroadcastStatus(broadcast) != DateHelper.BroadcastStatus.RUNNING)) {
					/* We need the current broadcasts in order to display the now running show */
					final List<CFChannelModel> channelModels = new ArrayList<>();
					channelModels.add(channel);
					livetvData.add(CacheController.getInstance().get(CFCurrentChannelBroadcasts.class, CFCurrentChannelBroadcasts.makeCacheId(channelModels))
							.done(new DoneCallback<CFCurrentChannelBroadcasts>() {
								@Override
								public void onDone(CFCurrentChannelBroadcasts result) {
									if (result.getChannelBroadcastMap().containsKey(channel.getId())) {
										currentBroadcast = result.getChannelBroadcastMap().get(channel.getId());
									}
								}
							}));
				}

				// Waits on two or three promises, depending on whether the current broadcast was
				// requested. Any rejection rejects dataLoadDeferred through GenericFailDelegation.
				new DefaultDeferredManager()
						.when(livetvData.toArray(new Promise[livetvData.size()]))
						.done(new DoneCallback<MultipleResults>() {
							@Override
							public void onDone(MultipleResults result) {
								dataLoadDeferred.resolve();
							}
						})
						.fail(new GenericFailDelegation(dataLoadDeferred));
			}
		}).fail(new FailDelegation<>(dataLoadDeferred));

		return dataLoadDeferred.promise();
	}

	@Override
	public void fillViewWithInfo() {
		/* call the super for all the generic work, like setting the texts*/
		super.fillViewWithInfo();
		// With the live-TV setting missing or false, only the parent's content is shown.
		if (!clientSettings.getData().getSetting(getString(R.string.settings_key_livetv_feature_enabled), false)) {
			return;
		}
		/* add the channel_livestream_cta button, if
		 * - the channel has a free or pro stream
		 * - show is not running
		 * - currentBroadcast is available (needed to load image)
		 */
		if (channel != null &&
				broadcast != null &&
				currentBroadcast != null &&
				DateHelper.getShowBroadcastStatus(broadcast) != DateHelper.BroadcastStatus.RUNNING &&
				(channel.getData().hasFreeTvStream() || channel.getData().hasProTvStream())) {

			// The layout may lack btn_channel, in which case the call-to-action is skipped
			// silently.
			final View channelLivestreamCtaView = getView().findViewById(R.id.btn_channel);
			if (channelLivestreamCtaView != null) {
				getView().findViewById(R.id.btn_channel).setVisibility(View.VISIBLE);
				// The image comes from currentBroadcast, the show now on air, not from the show
				// being detailed.
				ImageLoader.getInstance().displayImage(
						currentBroadcast.getBestAvailableShowImage(true, true),
						(ImageView) channelLivestreamCtaView.findViewById(R.id.broadcastImage));
				((TextView) channelLivestreamCtaView.findViewById(R.id.channel_livestream_cta))
						.setText(getString(R.string.channel_livestream_cta, channel.getData().getName()));
				((TextView) channelLivestreamCtaView.findViewById(R.id.broadcast_title))
						.setText(currentBroadcast.getFullTitle());
				final LiveStreamBadge liveStreamBadge = (LiveStreamBadge) channelLivestreamCtaView.findViewById(R.id.livetv_badge);
				liveStreamBadge.setData(channel.getData());

				channelLivestreamCtaView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivity(getLiveStreamPlayerIntent());
					}
				});
			}
		}
	}

	@Override
	protected void fillShowImages(View v, String[] imgs) {
		// Falls back to the parent's plain image slider unless the live-TV setting is on, a
		// broadcast exists, and the channel has a free or pro stream.
		if (!clientSettings.getData().getSetting(getString(R.string.settings_key_livetv_feature_enabled), false) ||
				dataContainer.getBroadcast() == null ||
				channel == null ||
				(!channel.getData().hasFreeTvStream() && !channel.getData().hasProTvStream())) {
			super.fillShowImages(v, imgs);
		} else {
			ImageSliderContainer imgContainer = (ImageSliderContainer) v.findViewById(R.id.show_image_container);
			imgContainer.setImages(imgs, new LiveTvReminderContainerAdapter(getActivity(), creationListener));
		}
	}

	/**
	 * Replaces the empty-slider and single-image layouts with variants that contain a reminder
	 * button and reports each filled layout to the fragment's callback.
	 */
	private static class LiveTvReminderContainerAdapter extends ImageSliderContainer.ContainerAdapter {
		private final OnButtonCreationListener creationListener;

		public LiveTvReminderContainerAdapter(Context context, OnButtonCreationListener creationListener) {
			super(context);
			this.creationListener = creationListener;
		}

		@Override
		protected ArrayAdapter<String> getImageListAdapter() {
			return new ScalingImagesWithReminderAdapter(getContext(), creationListener);
		}

		@Override
		protected int getEmptyLayout() {
			return R.layout.image_slider_empty_livetv_reminder;
		}

		@Override
		protected int getSingleLayout() {
			return R.layout.image_slider_single_livetv_reminder;
		}

		@Override
		protected void fillEmptyLayout(View layout) {
			super.fillEmptyLayout(layout);
			notifyButtonCreation(layout);
		}

		@Override
		protected void fillSingleLayout(View layout, String imgUrl) {
			super.fillSingleLayout(layout, imgUrl);
			notifyButtonCreation(layout);
		}

		/**
		 * The callback fires only when the filled layout actually contains btn_livetv_reminder.
		 */
		private void notifyButtonCreation(View layout) {
			View button = layout.findViewById(R.id.btn_livetv_reminder);
			if (button != null) {
				creationListener.onReminderButtonCreated(button);
			}
		}
	}

	/**
	 * A ListAdapter which uses a layout with a reminder button for the first entry.
	 */
	private static class ScalingImagesWithReminderAdapter extends ScalingImageListAdapter {
		private final OnButtonCreationListener creationListener;

		public ScalingImagesWithReminderAdapter(Context context, OnButtonCreationListener creationListener) {
			super(context);
			this.creationListener = creationListener;
		}

		/**
		 * Two view types keep list recycling from handing position 0's reminder layout to another
		 * position, or a plain image view to position 0.
		 */
		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			return position == 0 ? 0 : 1;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new view for position 0 is inflated from the reminder layout and tagged with a
			// ViewHolder before super.getView fills its image. The callback then runs on every
			// call, recycled views included.
			if (position == 0) {
				if (convertView == null) {
					convertView = LayoutInflater.from(getContext()).inflate(R.layout.image_slider_item_livetv_reminder, parent, false);
					final ViewHolder holder = new ViewHolder();
					holder.imageView = (ImageView) convertView.findViewById(R.id.image);
					convertView.setTag(holder);
					convertView = super.getView(position, convertView, parent);
				}
				final View reminderButton = convertView.findViewById(R.id.btn_livetv_reminder);
				if (reminderButton != null) {
					//If the reminder button is present call callback to configure the UI
					creationListener.onReminderButtonCreated(reminderButton);
				}
				return convertView;
			} else {
				return super.getView(position, convertView, parent);
			}
		}

	}
}
