/*
 * Implements the IMA VideoAdPlayer interface by handing each playback command to one tracking
 * video view. It also exposes an overlay layout for the SDK's ad UI. Both play and resume start
 * the view. Progress is reported from the view's position and duration.
 */
package de.cyreno.android.libs.clientbackend.core.advertisement.video;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;

import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate;

public class GoogleImaVideoPlayer extends RelativeLayout implements VideoAdPlayer {
	private GoogleImaTrackingVideoView video;
	private FrameLayout adUiContainer;

	public GoogleImaVideoPlayer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public GoogleImaVideoPlayer(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public GoogleImaVideoPlayer(Context context) {
		super(context);
		init();
	}

	private void init() {

		MediaController mediaController = new MediaController(getContext());
		mediaController.setAnchorView(this);

		// The video fills the layout and is centred within it.
		LayoutParams videoLayouyParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		videoLayouyParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		videoLayouyParams.addRule(RelativeLayout.CENTER_IN_PARENT);

		// Added first, so it is drawn beneath the ad UI container added afterwards.
		this.video = new GoogleImaTrackingVideoView(getContext());

		addView(video, videoLayouyParams);

		this.adUiContainer = new FrameLayout(getContext());

		// The container is appended at the end and fills this layout, covering the video.
		addView(adUiContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public ViewGroup getUiContainer() {
		return adUiContainer;
	}

	/**
	 * The callback fires when the video finishes; GoogleImaVideoAdRequest uses it to tell its
	 * loader the content is complete.
	 */
	public void setCompletionCallback(GoogleImaTrackingVideoView.CompleteCallback callback) {
		video.setCompleteCallback(callback);
	}

	public void play() {
		video.start();
	}

	/**
	 * VideoAdPlayer Section
	 **/

	@Override
	public void playAd() {
		video.start();
	}

	@Override
	public void stopAd() {
		video.stopPlayback();
	}

	@Override
	public void loadAd(String url) {
		video.setVideoPath(url);
	}

	@Override
	public void pauseAd() {
		video.pause();
	}

	@Override
	public void resumeAd() {
		video.start();
	}

	@Override
	public void addCallback(VideoAdPlayerCallback callback) {
		// The SDK's callbacks are registered on the video view, not on this layout.
		video.addCallback(callback);
	}

	@Override
	public void removeCallback(VideoAdPlayerCallback callback) {
		video.removeCallback(callback);
	}

	@Override
	public VideoProgressUpdate getAdProgress() {
		// A duration of zero or less means the media is not ready, so the SDK gets
		// VIDEO_TIME_NOT_READY; otherwise, for example, position 5000 with duration 30000 reports
		// 5 of 30 seconds.
		int durationMs = video.getDuration();
		VideoProgressUpdate vpu;
		if (durationMs <= 0) {
			vpu = VideoProgressUpdate.VIDEO_TIME_NOT_READY;
		} else {
			vpu = new VideoProgressUpdate(video.getCurrentPosition(), durationMs);
			Log.i("PLAYER", vpu.toString());
		}
		return vpu;
	}
}
