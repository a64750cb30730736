/*
 * Plays "hls" streams in a VideoView inflated into the given container and reports playback
 * through LiveStreamEvents. createPlayerView must be called before the other methods:
 * stopPlayback, playChannelStream and destroyPlayerView use videoView or container without null
 * checks. Setting a URI makes the VideoView prepare the stream. The prepared listener then posts
 * the aspect ratio and PLAYING as sticky events before it starts playback. Errors are logged to
 * tracking and posted as ERROR, and buffering info is mapped to BUFFERING and PLAYING.
 */
package de.cyreno.android.libs.common_ui.livetv.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import de.cyreno.android.libs.clientbackend.shiny.data.CFLiveStream;
import de.cyreno.android.libs.clientbackend.tracking.CFTrackingHub;
import de.cyreno.android.libs.common_ui.R;
import de.cyreno.android.libs.common_ui.livetv.LiveStreamEvents;
import de.cyreno.android.libs.common_ui.livetv.LiveStreamState;

import java.util.HashMap;
import java.util.List;

public class HlsPlayerAdapter implements PlayerAdapter
{
    private VideoView videoView;
    /**
     * Kept so destroyPlayerView can remove the inflated views again.
     */
    private ViewGroup container;

    private static final String STREAM_TYPE = "hls";

    @Override
    public void createPlayerView(ViewGroup container, final Context context)
    {
        this.container = container;
        LayoutInflater.from(context).inflate(R.layout.media_player_hls, container);
        videoView = (VideoView) this.container.findViewById(R.id.videoView);

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
        {
            @Override
            public void onPrepared(MediaPlayer mp)
            {
                // Each dimension is clamped separately: a stream reporting 0 by 0 gives 16/9 ≈
                // 1.78, while 1280 by 720 passes through unchanged at the same ratio.
                int w = Math.max(mp.getVideoWidth(), 16);
                int h = Math.max(mp.getVideoHeight(), 9);
                LiveStreamEvents.EVENT_BUS.postSticky(new LiveStreamEvents.AspectRatioChangedEvent((float)w / (float)h));
                LiveStreamEvents.EVENT_BUS.postSticky(new LiveStreamEvents.StreamStateChangeEvent(LiveStreamState.PLAYING));
                // Playback starts only here, after the ratio and PLAYING state have been posted.
                videoView.start();
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener()
        {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra)
            {
                HashMap<String, String> fields = new HashMap<>();
                fields.put("ga_custom_event", "");
                fields.put("ga_action", "livetv_media_error");
                // The label joins both codes, e.g. what 1 and extra -110 give "1 (-110)"; the same
                // two codes fill the user-facing message below.
                fields.put("ga_label", String.format("%d (%d)", what, extra));

                CFTrackingHub.logEvent(context, R.array.tracking_livetv_media_error, fields);
                LiveStreamEvents.EVENT_BUS.post(new LiveStreamEvents.StreamStateChangeEvent(LiveStreamState.ERROR, context.getString(R.string.livetv_media_error_message, what, extra)));
                // Returning true tells MediaPlayer the error was handled, so the completion
                // listener is not called afterwards.
                return true;
            }
        });
        videoView.setOnInfoListener(new MediaPlayer.OnInfoListener()
        {
            @Override
            public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra)
            {
                // Only buffering start and end are mapped; any other info code posts nothing and
                // returns false, i.e. not handled.
                LiveStreamState streamState = null;

                switch (what)
                {
                    case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                        streamState = LiveStreamState.BUFFERING;
                        break;
                    case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                        streamState = LiveStreamState.PLAYING;
                        break;
                }
                if (streamState != null)
                    LiveStreamEvents.EVENT_BUS.post(new LiveStreamEvents.StreamStateChangeEvent(streamState));
                return streamState != null;
            }
        });
    }

    @Override
    public void destroyPlayerView()
    {
        // Removes every child of the container, not only the inflated player layout; the container
        // reference itself is kept.
        container.removeAllViews();
        videoView = null;
    }

    @Override
    public boolean canRenderStreamType(String queryType)
    {
        // queryType must be non-null, since equals is called on it.
        return queryType.equals(STREAM_TYPE);
    }

    @Nullable
    @Override
    public String canRenderStreamTypes(List<String> streamTypes)
    {
        int idx = streamTypes.indexOf(STREAM_TYPE);
        return idx == -1 ? null : streamTypes.get(idx);
    }

    @Override
    public void stopPlayback()
    {
        videoView.stopPlayback();

        // clear the video source so the last frame is not kept
        videoView.setVideoURI(null);

        // hide and show the view again so the surface gets redrawn
        videoView.setBackgroundResource(0);
        videoView.setVisibility(View.GONE);
        videoView.setVisibility(View.VISIBLE);
        videoView.invalidate();
        videoView.requestLayout();
    }

    @Override
    public void playChannelStream(CFLiveStream liveStream)
    {
        // Only the stream URL is used; the license server URL is ignored here. Playback begins
        // later from the prepared listener.
        videoView.setVideoURI(Uri.parse(liveStream.getLive_stream_url()));
    }

    @Override
    public void setBitrateLimit(boolean limitEnabled)
    {
    }
}
