/*
 * Runs a live TV player inside a swipeable channel pager. When a swipe settles, that channel is
 * selected and the first player adapter able to render one of its stream types is attached. A
 * later play request event may show a video ad first, then fetches the stream URL and starts
 * playback. Stream state changes go out as sticky StreamStateChangeEvents, and this class's
 * handler for them tracks start and stop, retries after playback errors and refreshes the arrow
 * controls. The latestPlayRequest counter drops stale fetches, and requestingAd blocks playback
 * while an ad decision is pending.
 */
package de.cyreno.android.libs.common_ui.livetv.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import de.cyreno.android.libs.clientbackend.core.advertisement.settings_manager.AdvertisementSettingsManager;
import de.cyreno.android.libs.clientbackend.core.data.CFBroadcast;
import de.cyreno.android.libs.clientbackend.core.data.CFChannel;
import de.cyreno.android.libs.clientbackend.shiny.errors.LiveStreamTemporarilyUnavailableException;
import de.cyreno.android.libs.clientbackend.shiny.helper.deferreds.FailDelegation;
import de.cyreno.android.libs.clientbackend.shiny.helper.deferreds.UIAlwaysCallback;
import de.cyreno.android.libs.clientbackend.shiny.helper.deferreds.UIDoneCallback;
import de.cyreno.android.libs.clientbackend.shiny.helper.deferreds.UIFailCallback;
import de.cyreno.android.libs.clientbackend.shiny.models.adapters.CFChannelLiveStreamAdapter;
import de.cyreno.android.libs.clientbackend.shiny.models.models.CFChannelModel;
import de.cyreno.android.libs.clientbackend.shiny.models.models.CFLiveStreamModel;
import de.cyreno.android.libs.clientbackend.tracking.CFTrackingHub;
import de.cyreno.android.libs.clientbackend.util.ListUtils;
import de.cyreno.android.libs.common_ui.R;
import de.cyreno.android.libs.common_ui.livetv.LiveStreamEvents;
import de.cyreno.android.libs.common_ui.livetv.LiveStreamSessionHandler;
import de.cyreno.android.libs.common_ui.livetv.LiveStreamState;
import de.cyreno.android.libs.common_ui.livetv.adapter.LiveStreamChannelAdapter;
import de.cyreno.android.libs.common_ui.livetv.player.DashPlayerAdapter;
import de.cyreno.android.libs.common_ui.livetv.player.HlsPlayerAdapter;
import de.cyreno.android.libs.common_ui.livetv.player.PlayerAdapter;
import de.cyreno.android.libs.common_ui.ui.advertisement.VideoAdDelegate;
import de.cyreno.android.libs.common_ui.ui.interfaces.OnFollowPageListener;
import de.cyreno.android.libs.common_ui.ui.listeners.FollowPageOnPageChangeListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jdeferred.Deferred;
import org.jdeferred.DoneCallback;
import org.jdeferred.Promise;
import org.jdeferred.impl.DeferredObject;

public class LiveStreamPlayerFragment extends LiveStreamChannelsFragment implements LiveStreamSessionHandler.OnSessionEventsListener {

    /**
     * Parameter key holding a parcelable CFChannel; initView moves the pager to the channel with
     * the same id and then removes the key.
     */
    public static final String PARAM_KEY_SELECTED_CHANNEL = "selected_channel";

    /**
     * A playback error after PLAYING or BUFFERING increments the counter before comparing. The
     * first error gives 1 < 3 and restarts, the second gives 2 < 3 and restarts, the third gives 3
     * and shows the error.
     */
    private static final int MAX_STREAM_START_ATTEMPTS = 3;
    /**
     * 120000 ms is two minutes. A new ad is skipped when the last shown ad was on the same channel
     * within this window.
     */
    private static final long AD_DISPLAY_COOLDOWN = 120000L;
    private ViewGroup playerContainer;
    private View leftChannelContainer;
    private ImageView leftChannelImageView;
    private View rightChannelContainer;
    private ImageView rightChannelImageView;

    private ViewPager channelPager;

    private ImageLoader imageLoader;

    private PlayerAdapter currentPlayerAdapter;
    /**
     * Adapter classes in the order selectPlayerAdapter tries them; onCreate fills it with HLS
     * before DASH, so the first class reporting a renderable type wins.
     */
    private List<Class<? extends PlayerAdapter>> playerAdapterPriority;
    /**
     * Replaced by channel selection and by play requests, and read later inside asynchronous ad
     * and tracking callbacks.
     */
    private volatile CFChannel currentChannel;
    private String currentStreamType;
    private View errorContainer;
    private TextView errorMessage;
    /**
     * A value of -1 means the position is unknown, and the next onPageScrolled adopts the pager's
     * position. initView resets any out-of-range value to 0.
     */
    private int currentPagerPosition;
    private LiveStreamSessionHandler sessionHandler;
    private VideoAdDelegate videoAdDelegate;
    /**
     * True from a play request until its ad flow completes; while set, further ad requests are
     * skipped and playChannel refuses to run.
     */
    private volatile boolean requestingAd = false;
    /**
     * Incremented by each playChannel call so that stream fetch callbacks can tell whether a newer
     * request has replaced theirs.
     */
    private volatile int latestPlayRequest = 0;
    private boolean controlsVisibility = true;
    private boolean arrowsVisibility = true;
    /**
     * Reset to 0 whenever the stream reaches PLAYING and after the retry limit is used up.
     */
    private int currentStreamStartAttempts = 0;
    private long userLeftViewTime = 0L;
    private PAGER_STATE pagerState = PAGER_STATE.IDLE;
    /**
     * Start time in milliseconds, used by trackStreamStop to compute the playback duration.
     */
    private long lastVideoStreamStart;
    /**
     * Local copy of the last state delivered by the StreamStateChangeEvent handler.
     * notifyStreamStateChange does not change it directly.
     */
    private LiveStreamState streamState = LiveStreamState.IDLE;
    /**
     * Together with lastAdDisplayTime, this feeds the cooldown check in shouldDisplayAd. Both are
     * set only after an ad was actually displayed.
     */
    private String lastAdDisplayChannelId;
    private long lastAdDisplayTime;
    private View loadingIndicator;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imageLoader = ImageLoader.getInstance();
        sessionHandler = new LiveStreamSessionHandler();
        sessionHandler.setOnSessionEventsListener(this);

        // On a fresh start the ad fields keep their defaults of null and 0, so the cooldown check
        // in shouldDisplayAd fails and the ad data is loaded.
        if (savedInstanceState == null) {
            currentPagerPosition = 0;
        } else {
            currentPagerPosition = savedInstanceState.getInt(SIS_PAGER_POSITION);
            lastAdDisplayChannelId = savedInstanceState.getString(SIS_AD_DISPLAY_CHANNEL);
            lastAdDisplayTime = savedInstanceState.getLong(SIS_AD_DISPLAY_TIME);
        }

        // The delegate is created once per fragment and is reused for every play request.
        videoAdDelegate = new VideoAdDelegate(AdvertisementSettingsManager.AD_TYPE.VIDEOPLAYER_VIDEO, R.string.preroll_video_ad_id);

        // The order of this list decides which adapter wins when a channel offers types both
        // adapters can render.
        playerAdapterPriority = new ArrayList<>();
        playerAdapterPriority.add(HlsPlayerAdapter.class);
        playerAdapterPriority.add(DashPlayerAdapter.class);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_live_stream, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        playerContainer = (ViewGroup) view.findViewById(R.id.playerContainer);
        channelPager = (ViewPager) view.findViewById(R.id.channelPager);
        leftChannelContainer = view.findViewById(R.id.left_channel_layout);
        leftChannelImageView = (ImageView) view.findViewById(R.id.left_channel_image_view);
        rightChannelContainer = view.findViewById(R.id.right_channel_layout);
        rightChannelImageView = (ImageView) view.findViewById(R.id.right_channel_image_view);
        errorContainer = view.findViewById(R.id.errorContainer);
        errorMessage = (TextView) view.findViewById(R.id.errorMessage);
        loadingIndicator = view.findViewById(R.id.loading_indicator);


        // The wrapping listener passes two callbacks: a position value that shifts the player
        // container horizontally, and the usual page change events.
        FollowPageOnPageChangeListener pageChangeListener = new FollowPageOnPageChangeListener();
        pageChangeListener.setOnFollowPageListener(new OnFollowPageListener() {
            @Override
            public void onPositionChanged(int position) {
                playerContainer.setTranslationX(position);
            }
        });

        pageChangeListener.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Adopts the pager's position only when it is unknown; once set, the position
                // changes only through onPageSelected.
                if (currentPagerPosition == -1) {
                    currentPagerPosition = position;
                }
            }

            @Override
            public void onPageSelected(int position) {
                currentPagerPosition = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // only swap to the selected page, when the user paged currently (a state-change to idle afterwards)
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    // Selecting only on the idle state means one switch per settled swipe.
                    // selectChannel returns early when the page did not change, so a swipe that
                    // snaps back does not restart the channel.
                    if (currentPagerPosition >= 0) {
                        selectChannel(currentPagerPosition);
                    }

                    // The pager state drives updateControlsUi, which hides both arrows while a
                    // drag is in progress.
                    setPagerState(PAGER_STATE.IDLE);
                } else {
                    setPagerState(PAGER_STATE.DRAGGING);
                }
            }
        });

        channelPager.setOnPageChangeListener(pageChangeListener);
    }

    @Override
    protected void initView() {
        super.initView();

        // The feature check below reads a client setting that defaults to false, so a missing
        // setting counts as disabled. Dismissing the dialog finishes the activity, and the early
        // return leaves the pager without an adapter.
        loadingIndicator.setVisibility(View.GONE);

        if (!getData().getClientSettings().getSetting(getString(R.string.settings_key_livetv_feature_enabled), false)) {
            // livetv not available, show message
            final AlertDialog alertDialog =
                    new AlertDialog.Builder(getActivity())
                            .setTitle(R.string.livetv_title)
                            .setMessage(R.string.livetv_not_available)
                            .setPositiveButton(R.string.generic_ok, null)
                            .setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    getActivity().finish();
                                }
                            })
                            .create();
            alertDialog.show();
            return;
        }

        ArrayList<CFChannel> channels = getChannelsData();
        // Each call builds a new pager adapter from the current channel list and broadcast map.
        channelPager.setAdapter(new LiveStreamChannelAdapter(getChildFragmentManager(), channels, getData().getBroadcastMap()));

        // check if an initial channel was selected
        if (params.containsKey(PARAM_KEY_SELECTED_CHANNEL)) {
            // The channel is matched by id. If no channel matches, currentPagerPosition is left
            // unchanged. The parameter is removed afterwards so a later initView keeps the
            // position the user has paged to.
            CFChannel selectedChannel = params.getParcelable(PARAM_KEY_SELECTED_CHANNEL);
            String selectedChannelId = selectedChannel.getId();

            for (int i = 0; i < channels.size(); i++) {
                if (channels.get(i).getId().equals(selectedChannelId)) {
                    currentPagerPosition = i;
                    break;
                }
            }

            params.remove(PARAM_KEY_SELECTED_CHANNEL);
        }

        // This guards stale saved positions; for example, a restored position of 5 with only 3
        // channels falls back to 0.
        if (currentPagerPosition < 0 || currentPagerPosition >= getChannelsData().size()) {
            currentPagerPosition = 0;
        }

        // With no channels, nothing is selected and no adapter or playback is started.
        if (!getChannelsData().isEmpty()) {
            // The pager jumps without animation. selectChannel is called directly here rather than
            // left to the pager's idle callback.
            if (currentPagerPosition != channelPager.getCurrentItem()) {
                channelPager.setCurrentItem(currentPagerPosition, false);
            }

            selectChannel(currentPagerPosition);
        }
    }

    @Override
    protected void updateView(boolean updateModelData) {
        super.updateView(updateModelData);

        // This applies after playback was stopped, for example by onPause. selectChannel returns
        // early when the channel at this position is already current, so it only takes effect when
        // the position and currentChannel disagree.
        if (!updateModelData && streamState == LiveStreamState.STOPPED) {
            selectChannel(currentPagerPosition);
        }
    }

    public void onEventMainThread(LiveStreamEvents.PlayRequestEvent event) {
        // A repeated request for the channel that is already PLAYING is ignored. Any other state,
        // including BUFFERING, goes through the whole ad and play flow again.
        if (streamState == LiveStreamState.PLAYING && currentChannel != null && currentChannel.getId().equals(event.getChannel().getId())) {
            // already playing the same channel, do nothing
            return;
        }

        // The channel is replaced even when an ad flow is pending; that flow later plays
        // currentChannel, so the newest request decides what plays.
        currentChannel = event.getChannel();
        notifyStreamStateChange(LiveStreamState.PLAYBACK_REQUESTED);

        if (requestingAd) {
            return; // already requesting an ad
        }
        requestingAd = true;

        Log.d("livestream", "onEventMainThread() called with: event = [" + event + "]");
        // The always callback handles both outcomes. A rejected ad decision is treated like "no
        // ad", and playback starts directly.
        shouldDisplayAd()
                .always(new UIAlwaysCallback<Boolean, Exception>(getActivity()) {
                    @Override
                    public void always(Promise.State state, Boolean shouldDisplayAd, Exception e) {
                        // A fragment that is no longer resumed only releases the ad flag and does
                        // not start playback.
                        if (isResumed()) {
                            if (state == Promise.State.RESOLVED && shouldDisplayAd) {
                                // Locks the requested orientation to the current rotation for the
                                // ad's duration; unlockScreenOrientation releases it when the ad
                                // flow ends.
                                lockScreenOrientation();

                                // make sure the player holds no relicts from past playbacks
                                playerContainer.setVisibility(View.GONE);
                                // Forces a redraw and relayout of the hidden container before the
                                // ad is shown.
                                playerContainer.invalidate();
                                playerContainer.requestLayout();

                                // stopPlayback maps AD_REQUESTED to STOPPED, so pausing during an
                                // ad leaves a stopped state behind.
                                notifyStreamStateChange(LiveStreamState.AD_REQUESTED);
                                videoAdDelegate.showAdvertisement(getActivity())
                                        .always(new UIAlwaysCallback<Boolean, Exception>(getActivity()) {
                                            @Override
                                            public void always(Promise.State state, Boolean adDisplayed, Exception e) {
                                                Log.d("livestream", "ads finished");
                                                unlockScreenOrientation();
                                                // The flag is cleared before the resumed check so a
                                                // fragment paused during the ad does not stay
                                                // blocked. playChannel refuses to run while the flag
                                                // is set, so this must happen before it is called.
                                                requestingAd = false;
                                                if (isResumed()) {
                                                    if (state == Promise.State.RESOLVED && adDisplayed) {
                                                        Log.d("livestream ad", "ad successfull");
                                                        // Only a displayed ad starts the cooldown; a failed
                                                        // or skipped ad leaves the previous values in place.
                                                        lastAdDisplayTime = System.currentTimeMillis();
                                                        lastAdDisplayChannelId = currentChannel.getId();
                                                    }
                                                    requestingAd = false;
                                                    // This plays currentChannel, which a newer play
                                                    // request may have replaced while the ad ran.
                                                    playChannel(currentChannel);
                                                }
                                            }
                                        });
                            } else {
                                Log.d("livestream", "no ads");
                                // This branch covers both a false decision and a rejected decision
                                // promise.
                                requestingAd = false;
                                playChannel(currentChannel);
                            }
                        } else {
                            requestingAd = false;
                        }
                    }
                });
    }

    public void onEventMainThread(LiveStreamEvents.StreamStateChangeEvent event) {

        // Every state change is routed through this handler. streamState is updated before any
        // side effects, so any ERROR that displayError re-posts here finds the state unchanged and
        // is ignored.
        final LiveStreamState newStreamState = event.getStreamState();
        LiveStreamState oldStreamState = streamState;
        streamState = newStreamState;
        // Requests a redraw of the fragment view.
        getView().invalidate();

        // Posting the same state twice has no effect; only real transitions run the cleanup and
        // setup steps below.
        if (oldStreamState != newStreamState) {
            // clean up after old stream state
            switch(oldStreamState) {
                // Leaving PLAYING for any state other than BUFFERING logs a stop event with the
                // duration since lastVideoStreamStart.
                case PLAYING:
                    if (newStreamState != LiveStreamState.BUFFERING) {
                        trackStreamStop();
                    }
                    break;
                case ERROR:
                    // The error view is hidden whenever the state leaves ERROR, for example when
                    // selectChannel posts IDLE.
                    errorContainer.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }

            // prepare for new stream state
            switch(newStreamState) {
                case PLAYING:
                    // Reaching PLAYING resets the retry budget and logs a start event, which also
                    // resets lastVideoStreamStart.
                    currentStreamStartAttempts = 0;
                    trackStreamStart();
                    break;
                case ERROR:
                    // Only errors that happen after playback began are retried. An error from IDLE
                    // or PLAYBACK_REQUESTED is shown at once and leaves the counter at 0.
                    if ((oldStreamState == LiveStreamState.PLAYING || oldStreamState == LiveStreamState.BUFFERING) && ++currentStreamStartAttempts < MAX_STREAM_START_ATTEMPTS) {
                        // still have attempts left, try again
                        HashMap<String, String> params = new HashMap<>();
                        // The event extra is logged as the error label for the tracking event.
                        params.put("ga_custom_event", "");
                        params.put("ga_action", "livetv_media_error");
                        params.put("ga_label", String.valueOf(event.getExtra()));

                        Log.d("livestream error", "restarting after error");
                        CFTrackingHub.logEvent(getActivity(), R.array.tracking_livetv_media_error, params);
                        // The restart reuses the current channel and stream type. playChannel
                        // refuses it if an ad request is pending.
                        playChannel(currentChannel);
                    } else {
                        // used all attempts or error happened while not playing, display the error
                        currentStreamStartAttempts = 0;

                        // Only a String extra is passed to displayError; other extras leave the
                        // error text unchanged.
                        if (event.getExtra() instanceof String) {
                            displayError((String) event.getExtra());
                        }
                    }
                    break;
                default:
                    break;
            }

            updateControlsUi();
        }
    }

    /*
    * LiveStreamSessionHandler
    *
     */

    @Override
    public void onSessionIdChanged() {
        // if this event occurs, it means that the user started playback on another client while we're still running
        stopPlayback();

        // Playback stops before the dialog appears. The OK button has no listener of its own, but
        // it still dismisses the dialog, and dismissing finishes the activity.
        AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.livetv_error_parallel_streams_title)
                .setMessage(R.string.livetv_error_parallel_streams)
                .setPositiveButton(R.string.generic_ok, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        getActivity().finish();
                    }
                })
                .create();
        alertDialog.show();
    }

    @Override
    public void onSessionResponseFailed() {
        // This is handled the same way as a session id change: stop, explain, and finish the
        // activity when the dialog is dismissed.
        stopPlayback();

        AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.livetv_error_connection_failed_title)
                .setMessage(R.string.livetv_error_connection_failed)
                .setPositiveButton(R.string.generic_ok, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        getActivity().finish();
                    }
                })
                .create();
        alertDialog.show();
    }

    private void lockScreenOrientation() {
        // lock the requested orientation to the current display rotation
        int rotation = getActivity().getWindowManager().getDefaultDisplay().getRotation();
        // Maps each of the four display rotations to the matching fixed orientation; for example,
        // ROTATION_90 locks to landscape and rotation 3 locks to reverse landscape.
        switch (rotation) {
            case Surface.ROTATION_90:
                //noinspection ResourceType
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
            case 3: // Surface.ROTATION_270
                //noinspection ResourceType
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                break;
            case Surface.ROTATION_0:
                //noinspection ResourceType
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            case Surface.ROTATION_180:
                //noinspection ResourceType
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                break;
        }
    }

    private void unlockScreenOrientation() {
        // Full-sensor orientation allows all four rotations again; it does not restore whatever
        // orientation was requested before the lock.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
    }

    /**
     * The info flag gates the neighbour channel previews in updateChannelButtons. The arrows flag
     * only takes effect while the stream is PLAYING.
     */
    public void onEventMainThread(LiveStreamEvents.ControlsVisibilityChangeEvent event) {
        controlsVisibility = event.isInfoVisible();
        arrowsVisibility = event.isArrowsVisible();
        updateControlsUi();
    }

    /*
    *
    * Lifecycle
    *
    */

    @Override
    public void onPause() {
        // stopPlayback posts STOPPED, which lets updateView reselect the channel when the view is
        // updated later.
        userLeftViewTime = System.currentTimeMillis();
        stopPlayback();
        super.onPause();
    }

    private static final String SIS_AD_DISPLAY_CHANNEL = "ad_display_channel";
    private static final String SIS_USER_LEFT_VIEW_TIME = "user_left_view_time";
    private static final String SIS_PAGER_POSITION = "pager_position";
    private static final String SIS_AD_DISPLAY_TIME = "ad_display_time";

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Position and ad cooldown data are read back in onCreate.
        outState.putLong(SIS_USER_LEFT_VIEW_TIME, userLeftViewTime);
        outState.putInt(SIS_PAGER_POSITION, currentPagerPosition);
        outState.putLong(SIS_AD_DISPLAY_TIME, lastAdDisplayTime);
        outState.putString(SIS_AD_DISPLAY_CHANNEL, lastAdDisplayChannelId);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        // invalidate events
        LiveStreamEvents.EVENT_BUS.removeAllStickyEvents();

        // Called after the sticky events are cleared, so a new fragment instance does not pick up
        // the old selection or stream state.
        sessionHandler.destroy();

        super.onDestroy();
    }

    /*
    * Playback and selection
    *
     */

    private void selectChannel(int pagerPosition) {
        // Precondition: pagerPosition must be a valid index into the channel list. Callers check
        // for negative values or reset the position to 0 beforehand.
        CFChannel newChannel = getChannelsData().get(pagerPosition);

        // Reselecting the current channel does nothing, which keeps an idle pager callback from
        // interrupting playback.
        if (currentChannel != null && currentChannel.getId().equals(newChannel.getId())) {
            return;
        }

        if (streamState == LiveStreamState.ERROR) {
            // clear error before changing channel
            notifyStreamStateChange(LiveStreamState.IDLE);
        }
        // The error view is hidden even when the state was not ERROR.
        errorContainer.setVisibility(View.GONE);

        // Stops the old stream before currentChannel changes.
        if (currentPlayerAdapter != null) {
            stopPlayback();
        }
        currentChannel = newChannel;

        // The sticky post lets other listeners learn the selected channel even if they register
        // later. Playback itself waits for a PlayRequestEvent.
        LiveStreamEvents.EVENT_BUS.postSticky(new LiveStreamEvents.SelectedChannelEvent(newChannel));

        // If no adapter can render the channel, an error is shown and the neighbour previews are
        // not refreshed.
        if (!selectPlayerAdapter()) {
            displayError(getString(R.string.livetv_stream_unsupported_message));
            return;
        }

        updateChannelButtons(pagerPosition);
    }

    private boolean selectPlayerAdapter() {
        // Pro stream types come first when pro TV is enabled, then the regular ones. The filter
        // keeps that order. For example, pro ["dash"], regular ["hls","dash"] and supported
        // ["hls"] give ["hls"].
        List<String> streamTypes = new ArrayList<>();
        if (getData().isProTvEnabled()) {
            streamTypes.addAll(Arrays.asList(currentChannel.getLive_pro_stream_types()));
        }
        streamTypes.addAll(Arrays.asList(currentChannel.getLive_stream_types()));
        final List<String> supportedTypes = Arrays.asList(getResources().getStringArray(R.array.livetv_supported_stream_types));
        streamTypes = ListUtils.filter(streamTypes, new ListUtils.ListFilter<String>() {
            @Override
            public boolean filter(String item) {
                return supportedTypes.contains(item);
            }
        });

        // iterate through possible player adapters since we don't know yet which one supports the required stream typs
        String supportedStreamType = null;
        // The current adapter instance is reused when its class comes up. Other classes are
        // created by reflection, and a class that cannot be created is skipped.
        for (Class<? extends PlayerAdapter> playerAdapterClass: playerAdapterPriority) {
            PlayerAdapter playerAdapter = null;
            if (currentPlayerAdapter != null && currentPlayerAdapter.getClass() == playerAdapterClass) {
                playerAdapter = currentPlayerAdapter;
            } else {
                try{
                    playerAdapter = playerAdapterClass.newInstance();
                } catch (Exception e) {
                    continue;
                }
            }

            // The adapter returns the type it will play, or null when it can render none of the
            // list.
            supportedStreamType = playerAdapter.canRenderStreamTypes(streamTypes);
            if (supportedStreamType == null) {
                continue;
            }

            // Switching adapters destroys the old player view before the new one builds its view
            // inside playerContainer.
            if (currentPlayerAdapter != playerAdapter) {
                if (currentPlayerAdapter != null) {
                    currentPlayerAdapter.destroyPlayerView();
                }
                currentPlayerAdapter = playerAdapter;
                currentPlayerAdapter.createPlayerView(playerContainer, getActivity());
            }
            break;
        }

        // When no adapter matches, currentStreamType becomes null, while currentPlayerAdapter
        // keeps its previous instance.
        currentStreamType = supportedStreamType;
        return (supportedStreamType != null);
    }

    /**
     * Posts a sticky event; streamState changes only when the handler above receives it.
     */
    private void notifyStreamStateChange(LiveStreamState streamState) {
        LiveStreamEvents.EVENT_BUS.postSticky(new LiveStreamEvents.StreamStateChangeEvent(streamState));
    }

    private enum PAGER_STATE { DRAGGING, IDLE; }

    /**
     * Repeated drag or idle notifications are ignored unless the state actually changes.
     */
    public void setPagerState(PAGER_STATE state) {
        if (pagerState != state) {
            pagerState = state;
            updateControlsUi();
        }
    }

    /**
     * Shows preview images of the channels next to newPosition. For example, position 0 of 3 gives
     * left index -1, so that side is hidden, and right index 1, so its image loads. Both images
     * are cleared first so an old image does not show while the new one loads.
     */
    private void updateChannelButtons(int newPosition) {

        final int leftChannelIndex = newPosition - 1;
        final int rightChannelIndex = newPosition + 1;
        final ArrayList<CFChannel> channels = getChannelsData();
        // When the info controls are hidden, neighbour containers that exist are hidden as well.
        final int channelImageVisibility = controlsVisibility ? View.VISIBLE : View.GONE;

        leftChannelImageView.setImageDrawable(null);
        if (leftChannelIndex >= 0 && leftChannelIndex < channels.size()) {
            leftChannelContainer.setVisibility(channelImageVisibility);
            imageLoader.displayImage(channels.get(leftChannelIndex).getBestAvailableImage(CFChannel.CHANNEL_IMAGE_SIZE.MEDIUM), leftChannelImageView);
        } else {
            leftChannelContainer.setVisibility(View.GONE);
        }

        rightChannelImageView.setImageDrawable(null);
        if (rightChannelIndex >= 0 && rightChannelIndex < channels.size()) {
            rightChannelContainer.setVisibility(channelImageVisibility);
            imageLoader.displayImage(channels.get(rightChannelIndex).getBestAvailableImage(CFChannel.CHANNEL_IMAGE_SIZE.MEDIUM), rightChannelImageView);
        } else{
            rightChannelContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the arrow containers' visibility, overriding what updateChannelButtons set. Dragging
     * hides both arrows. When the pager is idle they are shown, unless the stream is PLAYING, in
     * which case arrowsVisibility decides. The first and last pages hide the outward arrow.
     */
    private void updateControlsUi() {
        int leftChannelButtonVisibility = View.GONE;
        int rightChannelButtonVisibility = View.GONE;

        switch (pagerState) {
            case DRAGGING:
                leftChannelButtonVisibility = View.GONE;
                rightChannelButtonVisibility = View.GONE;
                break;
            case IDLE:
                int visibility;
                if (streamState == LiveStreamState.PLAYING) {
                    visibility = arrowsVisibility ? View.VISIBLE : View.GONE;
                } else {
                    visibility = View.VISIBLE;
                }
                leftChannelButtonVisibility = visibility;
                rightChannelButtonVisibility = visibility;
                break;
        }

        if (currentPagerPosition == 0) {
            leftChannelButtonVisibility = View.GONE;
        }
        // With a single channel, position 0 is both first and last, so both arrows are hidden.
        // With an empty list, size - 1 is -1 and never matches.
        if (currentPagerPosition == getChannelsData().size() - 1) {
            rightChannelButtonVisibility = View.GONE;
        }

        leftChannelContainer.setVisibility(leftChannelButtonVisibility);
        rightChannelContainer.setVisibility(rightChannelButtonVisibility);
    }

    /*
    * Advertisement
    */

    private Promise<Boolean, Exception, Void> shouldDisplayAd() {
        // Returns false without loading when the last ad ran on the same channel within the
        // cooldown. For example, with an ad at time t, a request at t+90 s gives 90000 <= 120000
        // and returns false, while t+150 s loads the ad data. Any other channel always loads it.
        // currentChannel must not be null.
        final Deferred<Boolean, Exception, Void> adDfd = new DeferredObject<>();

        if (lastAdDisplayChannelId != null && lastAdDisplayChannelId.equals(currentChannel.getId()) && System.currentTimeMillis() - lastAdDisplayTime <= AD_DISPLAY_COOLDOWN) {
            adDfd.resolve(false);
        } else {
            videoAdDelegate.doLoadData()
                    .done(new DoneCallback<Void>() {
                        @Override
                        public void onDone(Void aVoid) {
                            // After loading, the delegate's enabled flag decides; a load failure
                            // is forwarded through FailDelegation as a rejection.
                            adDfd.resolve(videoAdDelegate.isVideoAdEnabled());
                        }
                    })
                    .fail(new FailDelegation<Void>(adDfd));
        }

        return adDfd.promise();
    }

    /*
    * Stream playback
    */

    private void playChannel(CFChannel channel) {
        // Precondition: currentPlayerAdapter and currentStreamType were set by selectChannel for
        // this channel.
        Log.d("livestream", "playChannel() called with: channel = [" + channel + "]");

        // This guards against starting playback while the ad decision or the ad itself is still
        // pending.
        if (requestingAd) {
            Log.w("livestream", "playChannel called while requesting ad! \n" + Arrays.toString(Thread.currentThread().getStackTrace()));
            return;
        }

        // Makes the container visible again after the ad flow hid it.
        playerContainer.setVisibility(View.VISIBLE);

        stopPlayback();

        // Each call captures its own number. If calls 1 and 2 happen quickly and call 1's result
        // arrives last, its callbacks see 1 != 2 and drop the result.
        final int thisPlayRequest = ++latestPlayRequest;

        // The pro and pro-TV flags are passed to the stream fetch together with the chosen stream
        // type.
        boolean iapAuth = getData().isProEnabled();
        final boolean proTv = getData().isProTvEnabled();

        // fetch live-stream url associated with channel and assign it to the player
        CFChannelLiveStreamAdapter listAdapter = new CFChannelLiveStreamAdapter(new CFChannelModel(channel));
        listAdapter.fetchReferencedModel(iapAuth, proTv, currentStreamType)
                .done(new UIDoneCallback<CFLiveStreamModel>() {
                          @Override
                          public void done(CFLiveStreamModel result) {
                              // A result is used only if no newer request exists and the fragment
                              // is still resumed.
                              if (thisPlayRequest == latestPlayRequest && isResumed()) {
                                  currentPlayerAdapter.playChannelStream(result.getData());
                                  // The bitrate limit is turned on when pro TV is not enabled.
                                  currentPlayerAdapter.setBitrateLimit(!proTv);
                              }
                          }
                      }
                )
                .fail(new UIFailCallback<Exception>() {
                          @Override
                          public void fail(Exception result) {
                              // Superseded failures are dropped so they cannot overwrite the state
                              // of a newer request.
                              if (thisPlayRequest != latestPlayRequest) {
                                  return;
                              }
                              String useMessage = null;
                              // A temporarily-unavailable error can carry its own user message;
                              // when it has none, or for any other failure, the generic stream
                              // error text is used.
                              if (result instanceof LiveStreamTemporarilyUnavailableException) {
                                  useMessage = ((LiveStreamTemporarilyUnavailableException) result).getUserMessage();
                              }
                              if (useMessage != null) {
                                  displayError(useMessage);
                              } else {
                                  displayError(getString(R.string.livetv_stream_error_message));
                              }
                          }
                      }
                );
    }

    /**
     * PLAYING logs a stop and falls through to post STOPPED, as BUFFERING and AD_REQUESTED do. In
     * any other state, such as IDLE or ERROR, no event is posted.
     */
    private void stopPlayback() {
        if (currentPlayerAdapter!= null) {
            currentPlayerAdapter.stopPlayback();
        }

        switch (streamState) {
            case PLAYING:
                trackStreamStop();
            case BUFFERING:
            case AD_REQUESTED:
                notifyStreamStateChange(LiveStreamState.STOPPED);
                break;
        }
    }

    private void displayError(String message) {
        // ERROR is posted before the text is rewritten, and the container is shown at the end.
        notifyStreamStateChange(LiveStreamState.ERROR);
        try {
            // try to cleanup some common error messages
            Map<Pattern, String> customPatterns = new HashMap<>();
            // Both patterns map to the same text, so the map's unspecified iteration order does
            // not change the result.
            customPatterns.put(Pattern.compile("(SSLProtocolException|SSLException):\\sRead\\sError:\\sRead\\serror"), "CDN-Verbindungsfehler");
            customPatterns.put(Pattern.compile("Unable to connect to http"), "CDN-Verbindungsfehler");

            boolean match = false;
            for (Pattern pattern: customPatterns.keySet()) {
                match = pattern.matcher(message).find();
                if (match) {
                    message = customPatterns.get(pattern);
                    break;
                }
            }

            if (!match) {
                // When no pattern matched, the text before the first parenthesised part is kept;
                // for example, "Error (code 5)" becomes "Error ".
                Pattern p = Pattern.compile("(.+?)\\(.+?\\)");
                Matcher m = p.matcher(message);
                if (m.find()) {
                    message = m.group(1);
                }

                // Only the last two colon-separated segments are kept; for example, "x:y:z"
                // becomes "y: z". A message with two or fewer segments is left unchanged.
                String[] lines = TextUtils.split(message, ":");

                if (lines.length > 2) {
                    message = String.format("%s: %s", lines[lines.length-2], lines[lines.length-1]);
                }
            }

        } catch (Exception ex) {
            // ignore
        }

        // Any exception in the rewriting above is swallowed, so the message shown is whatever the
        // rewrite had reached by then.
        errorMessage.setText(message);
        errorContainer.setVisibility(View.VISIBLE);

    }

    /*
    * Tracking
     */

    private void trackStreamStart() {
        // Records the start time that trackStreamStop subtracts.
        lastVideoStreamStart = System.currentTimeMillis();
        HashMap<String, String> event = getTrackingParams();
        CFTrackingHub.logEvent(getActivity(), R.array.livetv_start_playing, event);
    }

    private void trackStreamStop() {
        HashMap<String, String> event = getTrackingParams();
        // Whole seconds by integer division; for example, 95500 ms becomes "95".
        event.put("duration", String.valueOf((System.currentTimeMillis() - lastVideoStreamStart) / 1000));
        CFTrackingHub.logEvent(getActivity(), R.array.livetv_stop_playing, event);
    }

    private HashMap<String, String> getTrackingParams() {
        HashMap<String, String> param = new HashMap<>();
        // currentChannel must not be null. Show and broadcast ids are added only when the
        // broadcast map has an entry for this channel.
        param.put("channel_id", currentChannel.getId());
        param.put("stream_type", currentStreamType);

        Map<String, CFBroadcast> broadcastMap = getData().getBroadcastMap();
        if (broadcastMap.containsKey(currentChannel.getId())) {
            CFBroadcast currentBroadcast = broadcastMap.get(currentChannel.getId());
            param.put("show_id", currentBroadcast.getShow_id());
            param.put("broadcast_id", currentBroadcast.getId());
        }

        return param;
    }
}
