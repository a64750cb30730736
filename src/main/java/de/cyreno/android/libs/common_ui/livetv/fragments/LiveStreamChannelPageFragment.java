/*
 * Shows one page per channel with the channel logo and current broadcast, and turns touches and a
 * timer into play requests. It talks to the rest of the live TV screen only through
 * LiveStreamEvents.EVENT_BUS. While resumed it receives channel selection, stream state changes,
 * play requests and fresh data, and it posts play requests and controls-visibility events. When
 * its channel becomes selected, a 3-second auto-play countdown starts and is shown on the progress
 * circle. updateUi maps the pair of page selection and stream state to the visibility of the info
 * panel, broadcast image, channel logo and spinner.
 */
package de.cyreno.android.libs.common_ui.livetv.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import de.cyreno.android.libs.clientbackend.core.data.CFBroadcast;
import de.cyreno.android.libs.clientbackend.core.data.CFChannel;
import de.cyreno.android.libs.common_ui.R;
import de.cyreno.android.libs.common_ui.livetv.LiveStreamDataContainer;
import de.cyreno.android.libs.common_ui.livetv.LiveStreamEvents;
import de.cyreno.android.libs.common_ui.livetv.LiveStreamState;
import de.cyreno.android.libs.common_ui.ui.fragments.CFParamFragment;
import de.cyreno.android.libs.common_ui.ui.views.BroadcastTimeView;
import de.cyreno.android.libs.common_ui.ui.views.ProgressCircle;

import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class LiveStreamChannelPageFragment extends CFParamFragment {
    private final static String PARAM_CHANNEL = "channel";
    private final static String PARAM_BROADCAST = "broadcast";
    private final static String SIS_UI_STATE = "ui_state";
    /**
     * Delay in milliseconds before a selected page requests playback on its own.
     */
    private static final long AUTOPLAY_TIMEOUT = 3000L;
    /**
     * Delay in milliseconds after a tap shows the info panel during playback before the panel
     * hides again.
     */
    private static final long AUTOHIDE_TIMEOUT = 4000L;

    /**
     * Whether this page is the one currently selected; saved under SIS_UI_STATE so it survives
     * recreation.
     */
    private enum PAGE_SELECTION {
        SELECTED, UNSELECTED
    }

    private PAGE_SELECTION pageSelection;

    private View displayContainer;
    private View broadcastImageContainer;
    private ProgressBar loadingSpinner;
    private ProgressCircle progressCircle;

    private ImageLoader imageViewLoader;

    private BroadcastTimeView broadcastTime;
    private ImageView broadcastImageView;
    private TextView broadcastTitle;
    private ImageView channelImageView;

    /**
     * broadcast may be null when the channel had no entry in the broadcast map, and it is replaced
     * when data with a newer broadcast arrives.
     */
    private CFChannel channel;
    private CFBroadcast broadcast;

    /**
     * Channel of the most recent play request seen on the bus, possibly another page's channel; it
     * decides whether PLAYING refers to this page.
     */
    private CFChannel currentChannel;
    private LiveStreamState streamState = LiveStreamState.IDLE;
    private LiveStreamState previousStreamState = LiveStreamState.IDLE;
    /**
     * Set once playback has been requested for the current selection and reset when the page is
     * selected again, so requestPlay posts one PlayRequestEvent per selection.
     */
    private boolean didRequestPlay = false;
    /**
     * Whether the info panel shows during playback; updateUi forces it back to true whenever the
     * page is not both selected and playing.
     */
    private boolean infoVisible = true;

    /**
     * Two single-thread schedulers let the auto-play and auto-hide timers run independently; both
     * are shut down in onDestroy.
     */
    private ScheduledExecutorService autoPlayExecutorService;
    private ScheduledExecutorService autoHideExecutorService;
    private ScheduledFuture autoPlayTimeout;
    private ScheduledFuture autoHideTimeout;

    private GestureDetector gestureDetector;

    /**
     * Both objects go into the arguments bundle as Parcelables, so a page the pager destroyed can
     * be recreated with the same channel and broadcast.
     */
    public static Fragment newInstance(final CFChannel channel, final CFBroadcast broadcast) {
        final Bundle params = new Bundle();
        params.putParcelable(PARAM_CHANNEL, channel);
        params.putParcelable(PARAM_BROADCAST, broadcast);
        final Fragment fragment = new LiveStreamChannelPageFragment();
        fragment.setArguments(params);
        return fragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        channel = params.getParcelable(PARAM_CHANNEL);
        broadcast = params.getParcelable(PARAM_BROADCAST);

        // A new page starts unselected; a recreated page takes back the enum name saved in
        // onSaveInstanceState.
        if (savedInstanceState == null) {
            pageSelection = PAGE_SELECTION.UNSELECTED;
        } else {
            pageSelection = PAGE_SELECTION.valueOf(savedInstanceState.getString(SIS_UI_STATE));
        }

        imageViewLoader = ImageLoader.getInstance();

        // Each page owns its two timer threads, created here and shut down in onDestroy.
        autoPlayExecutorService = Executors.newSingleThreadScheduledExecutor();
        autoHideExecutorService = Executors.newSingleThreadScheduledExecutor();
    }

    @Override
    @Nullable
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_live_stream_channel_page, container, false);
    }

    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        broadcastImageView = (ImageView) view.findViewById(R.id.broadcast_image_view);
        broadcastImageContainer = view.findViewById(R.id.broadcast_image_container);

        broadcastTitle = (TextView) view.findViewById(R.id.broadcast_title);

        channelImageView = (ImageView) view.findViewById(R.id.channel_image_view);

        loadingSpinner = (ProgressBar) view.findViewById(R.id.progress_bar);

        progressCircle = (ProgressCircle) view.findViewById(R.id.progress_circle);

        broadcastTime = (BroadcastTimeView) view.findViewById(R.id.broadcast_time);

        displayContainer = view.findViewById(R.id.displayContainer);

        final View rootLayout = view.findViewById(R.id.root);

        // The logo is loaded once per view; only the broadcast info is refreshed later, through
        // fillBroadcastInfo.
        imageViewLoader.displayImage(channel.getBestAvailableImage(CFChannel.CHANNEL_IMAGE_SIZE.LARGE), channelImageView);

        fillBroadcastInfo();

        // Any touch-down cancels the auto-play countdown and shows the arrows. On the selected
        // page, a tap requests play if no request was made yet. While playing, a tap toggles the
        // info panel and arms auto-hide only when the panel becomes visible. On an unselected
        // page, or in other stream states, a tap does nothing beyond onDown.
        gestureDetector = new GestureDetector(getActivity(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(final MotionEvent e) {
                cancelAutoPlayTimeout();
                toggleArrowVisibility(true);
            	// Returning true from onDown makes GestureDetector keep handling the rest of the
            	// gesture, including onSingleTapUp.
            	return true;
            }

            @Override
            public boolean onSingleTapUp(final MotionEvent e) {
                if (pageSelection == PAGE_SELECTION.SELECTED) {
                    if (!didRequestPlay) {
                        requestPlay();
                    } else if (streamState == LiveStreamState.PLAYING) {
                        toggleInfoVisibility();
                        if (infoVisible) {
                            startAutoHideTimeout();
                        } else {
                            cancelAutoHideTimeout();
                        }
                    }
                }
            	return true;
            }
        });

        rootLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View v, final MotionEvent event) {
                final boolean capturedEvent = gestureDetector.onTouchEvent(event);
                // A tap's ACTION_UP is consumed by onSingleTapUp, so this branch runs when a
                // non-tap gesture such as a drag ends. It hides the arrows and, if no play was
                // requested, restarts the countdown.
                if (!capturedEvent && event.getActionMasked() == MotionEvent.ACTION_UP) {
                    toggleArrowVisibility(false);
                    if (!didRequestPlay) {
                        startAutoPlayTimeout();
                    }
                }
                // onDown always returns true, so the touch stream is consumed from its first
                // ACTION_DOWN.
                return capturedEvent;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sticky registration immediately delivers the last posted event of each type. A page
        // resumed after being swiped into view therefore learns the current selection, stream
        // state and data.
        LiveStreamEvents.EVENT_BUS.registerSticky(this);
    }

    /**
     * A null broadcast clears the title, time and image, so a reused view shows nothing stale.
     */
    private void fillBroadcastInfo() {
        if (broadcast != null) {
            broadcastTitle.setText(broadcast.getFullTitle());
            broadcastTime.setBroadcast(broadcast);
            imageViewLoader.displayImage(broadcast.getBestAvailableShowImage(true), broadcastImageView);
        } else {
            broadcastTitle.setText("");
            broadcastTime.setBroadcast(null);
            broadcastImageView.setImageDrawable(null);
        }
    }

    public void onEventMainThread(final LiveStreamEvents.SelectedChannelEvent event) {
        // Every page receives each selection event. The matching page resets didRequestPlay and
        // starts its countdown; every other page unselects and cancels its own countdown.
        if (event.getSelectedChannel().getId().equals(channel.getId())) {
            didRequestPlay = false;
            setPageSelection(PAGE_SELECTION.SELECTED);
            startAutoPlayTimeout();
        } else {
            setPageSelection(PAGE_SELECTION.UNSELECTED);
            cancelAutoPlayTimeout();
        }
    }

    public void onEventMainThread(final LiveStreamEvents.StreamStateChangeEvent event) {
        final LiveStreamState newState = event.getStreamState();
        // A repeated identical state is ignored, and previousStreamState keeps the state before
        // the last change for updateUi. Entering PLAYING hides the info panel through
        // toggleInfoVisibility, which redraws only if the panel was visible; other states redraw
        // directly.
        if (newState != streamState) {
            previousStreamState = streamState;
            streamState = newState;
            if (newState == LiveStreamState.PLAYING) {
                toggleInfoVisibility(false);
            } else {
                updateUi();
            }

            // An error stops both timers, so no automatic play request or hide fires afterwards.
            if (newState == LiveStreamState.ERROR) {
                cancelAutoPlayTimeout();
                cancelAutoHideTimeout();
            }
        }
    }

    public void onEventMainThread(final LiveStreamEvents.PlayRequestEvent event) {
        final CFChannel requestedChannel = event.getChannel();
        // The UI is refreshed only when the requested channel differs from the last one seen, for
        // example when a request for another page's channel is followed by one for this channel.
        if (currentChannel == null || !currentChannel.getId().equals(requestedChannel.getId())) {
            currentChannel = event.getChannel();
            updateUi();
        }
    }

    /**
     * Only this page's own entry matters. A broadcast with a different id, or any broadcast when
     * none was set, replaces the current one, is stored in params and redraws the info. A missing
     * map entry keeps the old broadcast.
     */
    public void onEventMainThread(final LiveStreamDataContainer data) {
        final String channelId = channel.getId();
        for (final CFChannel dataChannel : data.getChannels()) {
            if (dataChannel.getId().equals(channelId)) {
                final Map<String, CFBroadcast> broadcasts = data.getBroadcastMap();
                if (broadcasts.containsKey(channelId)) {
                    final CFBroadcast dataBroadcast = data.getBroadcastMap().get(channelId);
                    if (broadcast == null || !dataBroadcast.getId().equals(broadcast.getId())) {
                        broadcast = dataBroadcast;
                        params.putParcelable(PARAM_BROADCAST, broadcast);
                        fillBroadcastInfo();
                    }
                }
                // The search stops at the first channel whose id matches.
                break;
            }
        }
    }

    @Override
    public void onPause() {
        // Unregistering here pairs with registerSticky in onResume; the auto-play countdown is
        // also cancelled so it cannot fire while the page is paused.
        LiveStreamEvents.EVENT_BUS.unregister(this);
        cancelAutoPlayTimeout();
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        outState.putString(SIS_UI_STATE, pageSelection.name());
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        // shutdownNow drops any timer still queued on either executor.
        autoPlayExecutorService.shutdownNow();
        autoHideExecutorService.shutdownNow();
        super.onDestroy();
    }

    /**
     * Any earlier countdown is cancelled first, so only one is pending. The circle spins during
     * the wait, and after 3000 ms requestPlay runs on the executor thread.
     */
    private void startAutoPlayTimeout() {
        cancelAutoPlayTimeout();
        progressCircle.spin();
        autoPlayTimeout = autoPlayExecutorService.schedule(new Runnable() {
            @Override
            public void run() {
                requestPlay();
            }
        }, AUTOPLAY_TIMEOUT, TimeUnit.MILLISECONDS);
    }

    private void cancelAutoPlayTimeout() {
        // The circle is reversed even when no countdown is pending. cancel(false) does not
        // interrupt a requestPlay that has already started.
        progressCircle.reverse();
        if (autoPlayTimeout != null) {
            autoPlayTimeout.cancel(false);
        }
    }

    /**
     * The hide runs after 4000 ms and is posted back to the UI thread because toggleInfoVisibility
     * changes views.
     */
    private void startAutoHideTimeout() {
        cancelAutoHideTimeout();
        autoHideTimeout = autoHideExecutorService.schedule(new Runnable() {
            @Override
            public void run() {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        toggleInfoVisibility(false);
                    }
                });
            }
        }, AUTOHIDE_TIMEOUT, TimeUnit.MILLISECONDS);
    }

    private void cancelAutoHideTimeout() {
        if (autoHideTimeout != null) {
            autoHideTimeout.cancel(false);
            // Clearing the reference means a later cancel does nothing until a new hide is
            // scheduled.
            autoHideTimeout = null;
        }
    }

    /**
     * Only a real change is stored, and the views are redrawn only while the fragment is resumed.
     */
    public void setPageSelection(final PAGE_SELECTION pageSelection) {
        if (this.pageSelection != pageSelection) {
            this.pageSelection = pageSelection;
            if (isResumed()) {
                updateUi();
            }
        }
    }

    /**
     * Example: when the page is selected and PLAYING for this channel with infoVisible false, only
     * the logo is visible. When it is selected and PLAYING for another channel, the page looks as
     * it does when unselected.
     */
    private void updateUi() {
        // Outside selected-and-playing the panel is reset to visible, so each new playback starts
        // with the info shown.
        if (pageSelection == PAGE_SELECTION.UNSELECTED || streamState != LiveStreamState.PLAYING) {
            infoVisible = true;
        }
        switch (pageSelection) {
            case UNSELECTED:
                displayContainer.setVisibility(View.VISIBLE);

                broadcastImageContainer.setVisibility(View.VISIBLE);

                loadingSpinner.setVisibility(View.GONE);

                channelImageView.setVisibility(View.VISIBLE);
                break;
            case SELECTED:
                switch (streamState) {
                    case IDLE:
                    case STOPPED:
                        displayContainer.setVisibility(View.VISIBLE);

                        // After a detour through ERROR or BUFFERING, the broadcast image stays
                        // hidden on the return to IDLE or STOPPED; otherwise it is shown.
                        broadcastImageContainer.setVisibility(previousStreamState != LiveStreamState.ERROR
                                && previousStreamState != LiveStreamState.BUFFERING ? View.VISIBLE : View.GONE);

                        channelImageView.setVisibility(View.VISIBLE);

                        loadingSpinner.setVisibility(View.GONE);
                        break;
                    case PLAYBACK_REQUESTED:
                    case AD_REQUESTED:
                    case AD_SHOWING:
                    case BUFFERING:
                        displayContainer.setVisibility(View.VISIBLE);

                        broadcastImageContainer.setVisibility(View.GONE);

                        channelImageView.setVisibility(View.GONE);

                        loadingSpinner.setVisibility(View.VISIBLE);
                        break;
                    case PLAYING:
                        // PLAYING only counts for this page when the last play request was for
                        // this channel.
                        if (currentChannel != null && currentChannel.getId().equals(channel.getId())) {
                            displayContainer.setVisibility(infoVisible ? View.VISIBLE : View.GONE);

                            broadcastImageContainer.setVisibility(View.GONE);

                            loadingSpinner.setVisibility(View.GONE);

                            channelImageView.setVisibility(View.VISIBLE);
                        } else {
                            displayContainer.setVisibility(View.VISIBLE);

                            broadcastImageContainer.setVisibility(View.VISIBLE);

                            loadingSpinner.setVisibility(View.GONE);

                            channelImageView.setVisibility(View.VISIBLE);
                        }
                        break;
                    // On error the page hides all four elements.
                    case ERROR:
                        displayContainer.setVisibility(View.GONE);

                        broadcastImageContainer.setVisibility(View.GONE);

                        channelImageView.setVisibility(View.GONE);

                        loadingSpinner.setVisibility(View.GONE);
                        break;
                }
                break;
        }
    }

    private void toggleInfoVisibility() {
        toggleInfoVisibility(!infoVisible);
    }

    /**
     * Nothing happens when the value is unchanged; otherwise a ControlsVisibilityChangeEvent is
     * posted before the page redraws.
     */
    private void toggleInfoVisibility(final boolean visible) {
        if (visible != infoVisible) {
            infoVisible = visible;
            LiveStreamEvents.EVENT_BUS.post(new LiveStreamEvents.ControlsVisibilityChangeEvent(infoVisible));
            updateUi();
        }
    }

    private void toggleArrowVisibility(final boolean visible) {
        // The arrow flag is sent together with the current info visibility, so receivers get both
        // states in one event.
        LiveStreamEvents.EVENT_BUS.post(new LiveStreamEvents.ControlsVisibilityChangeEvent(infoVisible, visible));
    }

    /**
     * Called from the UI thread on a tap and from the auto-play executor thread, so the lock plus
     * the flag check lets only the first caller post the PlayRequestEvent. The circle reset is
     * posted to the UI thread because this method may run on the executor thread.
     */
    private synchronized void requestPlay() {
        if (!didRequestPlay) {
            didRequestPlay = true;
            LiveStreamEvents.EVENT_BUS.post(new LiveStreamEvents.PlayRequestEvent(channel));
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressCircle.reset();
                }
            });
        }
    }
}
