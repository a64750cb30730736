/*
 * Defines a dedicated event bus for live-TV components and the event types they exchange: channel
 * selection, aspect ratio changes, play requests, stream state changes, control visibility and
 * feature update requests. Only subscribers registered on this bus receive these events, and the
 * data service posts its sticky data containers here as well. Each event type is a small holder of
 * the values given to its constructor.
 */
package de.cyreno.android.libs.common_ui.livetv;

import de.cyreno.android.libs.clientbackend.core.data.CFChannel;
import de.greenrobot.event.EventBus;

public final class LiveStreamEvents {
	/**
	 * A separate EventBus instance, so these events stay apart from any other bus.
	 */
	public static final EventBus EVENT_BUS = new EventBus();

	private LiveStreamEvents() { }

	public static class SelectedChannelEvent {
		private CFChannel selectedChannel;
		public SelectedChannelEvent(CFChannel selectedChannel) {
			this.selectedChannel = selectedChannel;
		}

		public CFChannel getSelectedChannel() {
			return selectedChannel;
		}
	}

	public static class AspectRatioChangedEvent {
		private float aspectRatio;
		public AspectRatioChangedEvent( float aspectRatio) {
			this.aspectRatio = aspectRatio;
		}

		public float getAspectRatio() {
			return aspectRatio;
		}
	}

	public static class PlayRequestEvent {
		private CFChannel channel;

		public PlayRequestEvent(CFChannel channel) {
			this.channel = channel;
		}

		public CFChannel getChannel() {
			return channel;
		}
	}

	/**
	 * Carries a new stream state and an optional extra value, which is null when the one-argument
	 * constructor is used.
	 */
	public static class StreamStateChangeEvent {
		private final LiveStreamState streamState;
		private final Object extra;

		public StreamStateChangeEvent(LiveStreamState streamState) {
			this(streamState, null);
		}

		public StreamStateChangeEvent(LiveStreamState streamState, Object extra) {
			this.streamState = streamState;
			this.extra = extra;
		}

		public LiveStreamState getStreamState() {
			return streamState;
		}

		public Object getExtra() {
			return extra;
		}
	}

	public static class ControlsVisibilityChangeEvent {
		private boolean infoVisible;
		private boolean arrowsVisible;

		/**
		 * With one argument, the info controls and the arrows share the same visibility.
		 */
		public ControlsVisibilityChangeEvent(boolean infoVisible) {
			this.infoVisible = infoVisible;
			this.arrowsVisible = infoVisible;
		}

		public ControlsVisibilityChangeEvent(boolean infoVisible, boolean arrowsVisible) {
			this.infoVisible = infoVisible;
			this.arrowsVisible = arrowsVisible;
		}

		public boolean isInfoVisible() {
			return infoVisible;
		}

		public boolean isArrowsVisible() {
			return arrowsVisible;
		}
	}

	/**
	 * Carries no data; posting it makes the data service reload the feature matrix and rebuild its
	 * container.
	 */
	public static class RequestFeatureUpdateEvent {
	}

}
