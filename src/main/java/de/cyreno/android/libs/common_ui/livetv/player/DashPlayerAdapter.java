/*
 * Adapts a CyrenoPlayer to the PlayerAdapter contract for "dash" streams and turns the player's
 * callbacks into LiveStreamEvents bus posts. createPlayerView must run first: it builds the player
 * and registers this object as its error, info and status listener. Until then, and after
 * destroyPlayerView, the playback methods do nothing because the player is null.
 * onPlayerStatusChanged stores the latest status in currentState, and setBitrateLimit reads it to
 * decide whether to apply a new limit at once; otherwise the stored flag is applied the next time
 * the player reports PLAYING.
 */
package de.cyreno.android.libs.common_ui.livetv.player;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.Log;
import android.util.Pair;
import android.view.ViewGroup;

import cyreno.exoplayer.sdk.enums.PlaybackStatus;
import cyreno.exoplayer.sdk.interfaces.IPlayerErrorListener;
import cyreno.exoplayer.sdk.interfaces.IPlayerInfoListener;
import cyreno.exoplayer.sdk.interfaces.IPlayerStatusListener;
import cyreno.exoplayer.sdk.player.CyrenoPlayer;

import de.cyreno.android.libs.clientbackend.shiny.data.CFLiveStream;
import de.cyreno.android.libs.clientbackend.util.list_operations.ArrayListOperations;
import de.cyreno.android.libs.clientbackend.util.list_operations.ListFilter;
import de.cyreno.android.libs.clientbackend.util.list_operations.ListMapper;
import de.cyreno.android.libs.common_ui.livetv.LiveStreamEvents;
import de.cyreno.android.libs.common_ui.livetv.LiveStreamState;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class DashPlayerAdapter implements PlayerAdapter,IPlayerErrorListener, IPlayerInfoListener, IPlayerStatusListener
{
    /**
     * Null before createPlayerView and after destroyPlayerView; the null checks below depend on
     * this.
     */
    private CyrenoPlayer player;
    /**
     * Last value passed to setBitrateLimit, applied again on every PLAYING status.
     */
    private boolean bitrateLimitEnabled;
    /**
     * Last status seen in onPlayerStatusChanged; null until the first callback.
     */
    private PlaybackStatus currentState;

    private static final String STREAM_TYPE = "dash";

    @Override
    public void createPlayerView(ViewGroup container, Context context)
    {
        player = CyrenoPlayer.initialize(context);
        player.setSurfacePlaceholder(container);

        player.setPlayerErrorListener(this);
        player.setPlayerInfoListener(this);
        player.setPlayerStatusListener(this);
    }

    @Override
    public void destroyPlayerView()
    {
        if (player != null)
        {
            player.releasePlayer();
            // Clearing the reference turns later calls into no-ops and lets createPlayerView build
            // a fresh player.
            player = null;
        }
    }

    @Override
    public boolean canRenderStreamType(String queryType)
    {
        // Calling equals on the constant means a null query returns false instead of throwing.
        return STREAM_TYPE.equals(queryType);
    }

    @Nullable
    @Override
    public String canRenderStreamTypes(List<String> streamTypes)
    {
        // Returns the matching list entry, or null when no entry equals "dash"; the list itself
        // must not be null.
        int idx = streamTypes.indexOf(STREAM_TYPE);
        return idx != -1 ? streamTypes.get(idx) : null;
    }

    @Override
    public void stopPlayback()
    {
        if (player != null)
        {
            PlaybackStatus status = player.getPlaybackStatus();
            // stop is only called while the player is preparing, loading or playing; a player in
            // any other state is left alone.
            if (status == PlaybackStatus.PLAYING || status == PlaybackStatus.PREPARING || status == PlaybackStatus.LOADING)
                player.stop();
        }
    }

    @Override
    public void playChannelStream(CFLiveStream liveStream)
    {
        if (player != null)
        {
            player.prepareContentPlayback(liveStream.getLive_stream_url(), liveStream.getLicense_server_url(), true);
        }
    }

    @Override
    public void setBitrateLimit(boolean limitEnabled)
    {
        bitrateLimitEnabled = limitEnabled;

        // The limit takes effect at once only while playing; otherwise it waits for the next
        // PLAYING callback, which calls limitBitrate with the stored flag.
        if ((player != null) && (currentState == PlaybackStatus.PLAYING))
            limitBitrate(bitrateLimitEnabled);
    }

    /**
     * When enabled, selects the video track with the lowest positive numeric label. For example,
     * track labels ["x", "800000", "300000"] become pairs (0,0), (1,800000), (2,300000). The zero
     * pair is dropped, sorting gives (2,300000), (1,800000), and track 2 is selected. If
     * getVideoTracks returns null or no label parses to a non-zero number, the selection is left
     * unchanged.
     */
    private void limitBitrate(boolean limitEnabled)
    {
        if (limitEnabled)
        {
            String[] videoTracks = player.getVideoTracks();
            if (videoTracks != null)
            {
                List<Pair<Integer, Integer>> bitrates = new ArrayListOperations<>(Arrays.asList(videoTracks))
                        .map(new ListMapper<String, Pair<Integer, Integer>>()
                        {
                            @Override
                            public Pair<Integer, Integer> map(String item, int index)
                            {
                                // Labels that are not integers get bitrate 0, so the filter below
                                // removes them together with tracks whose label is really zero.
                                Integer bitrate;
                                try
                                {
                                    bitrate = Integer.parseInt(item);
                                }
                                catch (NumberFormatException e)
                                {
                                    bitrate = 0;
                                }
                                return new Pair<>(index, bitrate);
                            }
                        })
                        .filter(new ListFilter<Pair<Integer, Integer>>()
                        {
                            @Override
                            public boolean filter(Pair<Integer, Integer> item)
                            {
                                return (item.second != 0);
                            }
                        })
                        .sort(new Comparator<Pair<Integer, Integer>>()
                        {
                            @Override
                            public int compare(Pair<Integer, Integer> lhs, Pair<Integer, Integer> rhs)
                            {
                                // Integer.compareTo sorts ascending without the overflow risk of
                                // subtracting the two values.
                                return lhs.second.compareTo(rhs.second);
                            }
                        })
                        .finish();
                if (!bitrates.isEmpty())
                {
                    Log.d("dash bitrate", "setting bitrate to " + bitrates.get(0).second);
                    player.setSelectedVideoTrack(bitrates.get(0).first); // first track is always lowest bitrate
                }
            }
        }
        else
        {
            Log.d("dash bitrate", "setting bitrate to auto");
            // Turning the limit off selects index 0 of the player's track list, whatever that
            // track's label is.
            player.setSelectedVideoTrack(0);
        }
    }

    // -----------------------------------------------------------------------------------------------------------------
    // Player handling
    // -----------------------------------------------------------------------------------------------------------------
    @Override
    public void onPlayerError(String errorMessage)
    {
        // Posted without sticky, so only subscribers registered at this moment see the error,
        // unlike the sticky state events below.
        LiveStreamEvents.EVENT_BUS.post(new LiveStreamEvents.StreamStateChangeEvent(LiveStreamState.ERROR, errorMessage));
    }

    @Override
    public void onSubtitleUpdate(String subtitleText)
    {
    }

    @Override
    public void onVideoSizeChanged(float width, float height)
    {
        // Sticky, so aspect-ratio views that attach later still receive the latest ratio; for
        // example, 1280 by 720 posts 1.777….
        LiveStreamEvents.EVENT_BUS.postSticky(new LiveStreamEvents.AspectRatioChangedEvent(width / height));
    }

    @Override
    public void onPlayerStatusChanged(PlaybackStatus playerStatus)
    {
        LiveStreamState streamState;
        switch (playerStatus)
        {
            case STOPPED:
                streamState = LiveStreamState.STOPPED;
                break;

            case PREPARING:
            case LOADING:
                streamState = LiveStreamState.BUFFERING;
                break;

            case PLAYING:
                streamState = LiveStreamState.PLAYING;
                // Reapplying on each PLAYING report lets a limit set before playback, or before a
                // restart, take effect once tracks are available.
                limitBitrate(bitrateLimitEnabled);
                break;

            default:
                // Any status other than STOPPED, PREPARING, LOADING or PLAYING is reported as
                // IDLE.
                streamState = LiveStreamState.IDLE;
        }
        // Stored only after limitBitrate has run, so during that call currentState still holds the
        // previous status.
        currentState = playerStatus;
        LiveStreamEvents.EVENT_BUS.postSticky(new LiveStreamEvents.StreamStateChangeEvent(streamState));
    }

    @Override
    public void onPlayerDidFinish()
    {
        // Reports STOPPED without touching currentState, which keeps whatever the status callback
        // last set.
        LiveStreamEvents.EVENT_BUS.postSticky(new LiveStreamEvents.StreamStateChangeEvent(LiveStreamState.STOPPED));
    }
}
