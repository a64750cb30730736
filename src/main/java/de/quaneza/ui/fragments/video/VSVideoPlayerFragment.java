/*
 * Shows a video's preview image and, when the action button is tapped, may show a preroll video ad
 * once before it plays the video's content URL in a VideoView. The data-load step is handed to the
 * video ad delegate, and the button only gets its click handler when doFillView reports that data
 * loaded. A SimpleDeferred joins the ad path and the no-ad path, so playback and the single
 * view-count post run after either one. The params bundle carries the playback position across
 * saved instance state, and the ad-shown flag is saved beside it, so a recreated fragment resumes
 * at that position and skips a second ad.
 */
package de.quaneza.ui.fragments.video;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.google.android.youtube.player.YouTubePlayer;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.cyreno.android.libs.clientbackend.core.advertisement.settings_manager.AdvertisementSettingsManager;
import de.cyreno.android.libs.clientbackend.shiny.api.calls.VideoViewCall;
import de.cyreno.android.libs.clientbackend.shiny.helper.CFBundleHelper;
import de.cyreno.android.libs.clientbackend.shiny.helper.deferreds.SimpleDeferred;
import de.cyreno.android.libs.clientbackend.shiny.helper.deferreds.UIDoneCallback;
import de.cyreno.android.libs.clientbackend.shiny.models.models.CFVideoModel;
import de.cyreno.android.libs.clientbackend.tracking.CFTrackingHub;
import de.cyreno.android.libs.common_ui.ui.advertisement.VideoAdDelegate;
import de.cyreno.android.libs.common_ui.ui.smart.AutoLoadingDataFragmentDelegate;
import de.cyreno.android.libs.common_ui.ui.smart.DataFragment;
import de.cyreno.android.libs.common_ui.ui.smart.DataFragmentDelegate;
import de.quaneza.R;
import de.quaneza.ui.view.AdvancedMediaController;

import java.util.HashMap;

import org.jdeferred.AlwaysCallback;
import org.jdeferred.Promise;

public class VSVideoPlayerFragment extends DataFragment
{
	/**
	 * Flipped by the media controller's fullscreen button and passed to the fullscreen listener if
	 * one is set.
	 */
	private boolean fullscreen = false;
	private boolean didSendPlayEvent = false;
	/**
	 * Saved and restored under IS_DID_SHOW_VIDEO_AD, so the preroll is shown at most once, even
	 * after the fragment is recreated.
	 */
	private boolean didShowVideoAd = false;

	/**
	 * Holds "video_position" in milliseconds, which onSaveInstanceState writes and the onPrepared
	 * handler reads back to seek.
	 */
	private Bundle params;
	private VideoView videoView;
	private ImageView ivPlay;
	private ImageView ivVideo;
	private RelativeLayout rlProgress;
	private View btnAction;

    private ImageLoader bitmapLoader;

	private YouTubePlayer.OnFullscreenListener fullscreenListener;
	private String videoUrl;
	private CFVideoModel videoModel;

	private VideoAdDelegate videoAdDelegate;

	private static final String IS_DID_SHOW_VIDEO_AD = "did_show_video_ad";

	public VSVideoPlayerFragment()
	{
		// Each fragment instance gets its own ad delegate for the video-player ad type.
		videoAdDelegate = new VideoAdDelegate(AdvertisementSettingsManager.AD_TYPE.VIDEOPLAYER_VIDEO, R.string.dfp_preroll_video_mediation_id);
	}

	/**
	 * The model is kept only in a field and not in the fragment's arguments, so it must be set
	 * before onViewCreated reads it.
	 */
	public static VSVideoPlayerFragment newInstance(CFVideoModel videoModel)
	{
		VSVideoPlayerFragment fragment = new VSVideoPlayerFragment();
		fragment.setCFVideoModel(videoModel);
		return fragment;
	}
	
	public void setCFVideoModel(CFVideoModel model)
	{
		this.videoModel = model;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Read before super.onCreate, and read again in onViewCreated.
		this.params = CFBundleHelper.getParamsFromSavedInstanceState(savedInstanceState, this);
		super.onCreate(savedInstanceState);

        bitmapLoader = ImageLoader.getInstance();

		getActivity().setTitle("");
	}

	@Override
	protected DataFragmentDelegate createDataFragmentDelegate()
	{
		return new AutoLoadingDataFragmentDelegate(this);
	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState)
	{
		super.onViewStateRestored(savedInstanceState);

		// This is null on first creation, so the ad flag keeps its default of false.
		if(savedInstanceState != null)
		{
			this.didShowVideoAd = savedInstanceState.getBoolean(IS_DID_SHOW_VIDEO_AD, false);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.fragment_video_player, container, false);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		this.params = CFBundleHelper.getParamsFromSavedInstanceState(savedInstanceState, this);
		// This needs a non-null model with at least one image, because the first image is used as
		// the preview.
		videoUrl = videoModel.getData().getContent_url();
		String videoImageUrl = videoModel.getData().getImages()[0];
		this.videoView = (VideoView) view.findViewById(R.id.video);
		this.ivPlay = (ImageView) view.findViewById(R.id.iv_play);
		this.ivVideo = (ImageView) view.findViewById(R.id.iv_video);
		this.rlProgress = (RelativeLayout) view.findViewById(R.id.rlProgress);
		this.btnAction = view.findViewById(R.id.btn_action);

        if (ivVideo!=null && videoImageUrl != null)
        {
            bitmapLoader.displayImage(videoImageUrl, ivVideo);
        }
		
		// Starting state: progress is hidden and the play icon and preview are shown until
		// playVideo swaps them.
		rlProgress.setVisibility(View.INVISIBLE);
		ivPlay.setVisibility(View.VISIBLE);
		ivVideo.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Shows the progress view while the URI prepares; onPrepared then hides it and either starts
	 * playback or seeks first.
	 */
	private void playVideo()
	{
		this.rlProgress.setVisibility(View.VISIBLE);
		this.ivPlay.setVisibility(View.INVISIBLE);
		this.ivVideo.setVisibility(View.INVISIBLE);
		
		videoView.setVideoURI(Uri.parse(videoUrl));
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
		{
			@Override
			public void onPrepared(MediaPlayer mediaPlayer)
			{
				rlProgress.setVisibility(View.INVISIBLE);
				ivPlay.setVisibility(View.INVISIBLE);
				ivVideo.setVisibility(View.INVISIBLE);

				// -1 means no saved position; for example, a saved value of 42000 seeks to 42 s.
				int seekPosition = params.getInt("video_position", -1);

				if (seekPosition != -1)
				{
					videoView.seekTo(seekPosition);

					// Playback starts only once the seek has finished, so the video does not begin
					// from zero.
					mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener()
					{
						@Override
						public void onSeekComplete(MediaPlayer mediaPlayer)
						{
							videoView.start();
						}
					});
				}
				else
				{
					videoView.start();
				}
			}
		});
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
		{
			@Override
			public void onCompletion(MediaPlayer videoModel)
			{
				// Reloads the same URI, which prepares the player again and runs the onPrepared
				// handler above.
				videoView.setVideoURI(Uri.parse(videoUrl));
			}
		});
        // A new controller is attached on every playVideo call.
        AdvancedMediaController mediaController = new AdvancedMediaController(getActivity());
		videoView.setMediaController(mediaController);
		mediaController.setOnFullscreenClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				fullscreen = !fullscreen;
				if(fullscreenListener!=null)
				{
					fullscreenListener.onFullscreen(fullscreen);
				}
			}
		});
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		if(videoView!=null)
		{
			// Stores the current position in milliseconds. params must already be set, which
			// onCreate does.
			params.putInt("video_position", videoView.getCurrentPosition());
		}
		outState.putBundle("params", params);
		outState.putBoolean(IS_DID_SHOW_VIDEO_AD, didShowVideoAd);

		super.onSaveInstanceState(outState);
	}
	
	public void setFullscreenListener(YouTubePlayer.OnFullscreenListener fullscreenListener)
	{
		this.fullscreenListener = fullscreenListener;
	}

	@Override
	public Promise<?, Exception, ?> doLoadData()
	{
		// Loading the fragment's data means loading the ad delegate's data;
		// AutoLoadingDataFragmentDelegate acts on this promise.
		return videoAdDelegate.doLoadData();
	}

	@Override
	public void doFillView(boolean didLoadData)
	{
		// Without loaded data, the button has no click handler at all.
		if (didLoadData)
		{
			btnAction.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					// The button toggles playback: while playing it pauses and stays visible,
					// otherwise it hides and goes through the ad gate.
					if (videoView.isPlaying())
					{
						btnAction.setVisibility(View.VISIBLE);
						videoView.pause();
					}
					else
					{
						btnAction.setVisibility(View.GONE);

						// Resolved on both paths, so the done callback below always runs playVideo
						// after the ad step.
						final SimpleDeferred videoAdDfd = new SimpleDeferred();

						if (!didShowVideoAd && videoAdDelegate.isVideoAdEnabled())
						{
							final HashMap<String, String> trackingParams = new HashMap<String, String>();
							trackingParams.put("publisher_id", videoModel.getData().getPublisher_id());
							trackingParams.put("video_id", videoModel.getData().getId());

							// The request is logged before the ad is shown, and the impression is
							// logged only if the ad was actually shown.
							CFTrackingHub.logEvent(getActivity(), R.array.tracking_preroll_ad_request, trackingParams);

							videoAdDelegate.showAdvertisement(getActivity()).always(new AlwaysCallback<Boolean, Exception>()
							{
								@Override
								public void onAlways(Promise.State state, Boolean adShown, Exception rejected)
								{
									// adShown can be null when the promise was rejected, and the
									// deferred is still resolved, so a failed ad does not block
									// playback.
									if (adShown!=null && adShown)
									{
										didShowVideoAd = true;
										CFTrackingHub.logEvent(getActivity(), R.array.tracking_preroll_ad_impression, trackingParams);
									}

									videoAdDfd.resolve();
								}
							});
						}
						else
						{
							videoAdDfd.resolve();
						}

						videoAdDfd.done(new UIDoneCallback<Void>(getActivity()) {
							@Override
							public void done(Void result)
							{
								playVideo();

								// Posts the view call only once per fragment instance.
								if (!didSendPlayEvent)
								{
									new VideoViewCall(videoModel).post();
									didSendPlayEvent = true;
								}
							}
                        });
					}
				}
			});
		}
	}

	@Override
	public void onDataFailedToLoad(Exception e)
	{
	}

	@Override
	public long getTTL()
	{
		// 86400000 ms is 24 hours.
		return 86400000;
	}
}
