package de.cyreno.android.libs.clientbackend.core.advertisement.video;

import android.content.Context;
import android.media.MediaPlayer;
import android.widget.VideoView;

import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;

import java.util.ArrayList;
import java.util.List;

/**
 * A VideoView that reports playback to the IMA player callbacks (play, pause, resume, end,
 * error) and tells the CompleteCallback when the video has played to its end.
 */
public class GoogleImaTrackingVideoView extends VideoView implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

	/**
	 * Told when the video has played to its end.
	 */
	public interface CompleteCallback {
		void onComplete();
	}

	private enum PlaybackState {
		STOPPED, PAUSED, PLAYING
	}

	private final List<VideoAdPlayer.VideoAdPlayerCallback> adCallbacks = new ArrayList<VideoAdPlayer.VideoAdPlayerCallback>(1);
	private CompleteCallback completeCallback;
	private PlaybackState state = PlaybackState.STOPPED;

	public GoogleImaTrackingVideoView(Context context) {
		super(context);
		super.setOnCompletionListener(this);
		super.setOnErrorListener(this);
	}

	public void setCompleteCallback(CompleteCallback callback) {
		this.completeCallback = callback;
	}

	public void addCallback(VideoAdPlayer.VideoAdPlayerCallback callback) {
		adCallbacks.add(callback);
	}

	public void removeCallback(VideoAdPlayer.VideoAdPlayerCallback callback) {
		adCallbacks.remove(callback);
	}

	/**
	 * Starting from STOPPED is a play, from PAUSED a resume; while playing nothing is reported.
	 */
	@Override
	public void start() {
		super.start();
		PlaybackState previous = state;
		state = PlaybackState.PLAYING;
		for (VideoAdPlayer.VideoAdPlayerCallback callback : adCallbacks) {
			if (previous == PlaybackState.STOPPED) {
				callback.onPlay();
			} else if (previous == PlaybackState.PAUSED) {
				callback.onResume();
			}
		}
	}

	@Override
	public void pause() {
		super.pause();
		state = PlaybackState.PAUSED;
		for (VideoAdPlayer.VideoAdPlayerCallback callback : adCallbacks) {
			callback.onPause();
		}
	}

	@Override
	public void stopPlayback() {
		super.stopPlayback();
		state = PlaybackState.STOPPED;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		state = PlaybackState.STOPPED;
		for (VideoAdPlayer.VideoAdPlayerCallback callback : adCallbacks) {
			callback.onEnded();
		}
		if (completeCallback != null) {
			completeCallback.onComplete();
		}
	}

	/**
	 * Returns true, so the VideoView shows no error dialog of its own; IMA reports the error.
	 */
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		state = PlaybackState.STOPPED;
		for (VideoAdPlayer.VideoAdPlayerCallback callback : adCallbacks) {
			callback.onError();
		}
		return true;
	}
}
