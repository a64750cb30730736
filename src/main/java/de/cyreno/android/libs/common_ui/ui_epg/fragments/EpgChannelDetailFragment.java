/*
 * Shows the program guide for one channel: a header cell for the broadcast airing now, a list of
 * upcoming broadcasts, a loading overlay, and an upsell view whose button opens the purchase
 * screen. onResume asks the inherited broadcastsLoadingController for broadcasts up to the current
 * time. When the fixed "broadcasts set" event arrives, MyBroadcastReceiver merges the channel's
 * stream into the adapter, picks the airing broadcast, and may request one more batch. Scrolling
 * that comes to rest requests further batches, with isLoading shared between the scroll listener
 * and the receiver. The feature matrix and client settings arrive asynchronously and are only
 * applied once both are present and the first load has finished.
 */
package de.cyreno.android.libs.common_ui.ui_epg.fragments;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import de.cyreno.android.libs.clientbackend.core.data.CFChannel;
import de.cyreno.android.libs.clientbackend.shiny.cache.CacheController;
import de.cyreno.android.libs.clientbackend.shiny.helper.data.FeatureMatrixManager;
import de.cyreno.android.libs.clientbackend.shiny.helper.deferreds.UIDoneCallback;
import de.cyreno.android.libs.clientbackend.shiny.models.models.CFBroadcastModel;
import de.cyreno.android.libs.clientbackend.shiny.models.models.CFChannelModel;
import de.cyreno.android.libs.clientbackend.shiny.models.models.CFClientSettingsModel;
import de.cyreno.android.libs.clientbackend.shiny.models.models.CFFeatureMatrixModel;
import de.cyreno.android.libs.common_ui.R;
import de.cyreno.android.libs.common_ui.ui_epg.controller.EpgBroadcastManager;
import de.cyreno.android.libs.common_ui.ui_epg.listadapter.EpgChannelDetailListAdapter;
import de.cyreno.android.libs.common_ui.ui_epg.ui.EpgChannelDetailListView;

import java.util.ArrayList;
import java.util.List;

import org.jdeferred.Promise;

/**
 * As a ViewSwitcher.ViewFactory, makeView supplies the views a switcher asks for.
 */
@SuppressLint("NewApi")
public class EpgChannelDetailFragment extends AEpgListFragment implements ViewSwitcher.ViewFactory {
    public static final String TAG = EpgChannelDetailFragment.class.getSimpleName();
    public static final String KEY_EPG_CHANNEL_EXTRA = "EpgChannelExtra";
    /**
     * Registered in onCreate with MyBroadcastReceiver, separately from the TAG-keyed click
     * receiver.
     */
    private static final String KEY_BROADCASTS_SET_EVENT = "EpgChannelListAdapter.EventBroadcastsSet";
    protected int currentFirstVisibleItem;
    protected int currentVisibleItemCount;
    protected int currentScrollState;
    /**
     * Set before a scroll-triggered request and cleared by the receiver, so idle events don't
     * stack requests while one is pending.
     */
    protected boolean isLoading;
    /**
     * True from each onResume until the receiver's first event; while true, updateFeatureData does
     * nothing and the receiver may request one extra batch.
     */
    protected boolean initLoading = true;
    private EpgChannelDetailListAdapter mAdapter;
    private CFChannelModel channel;
    private View loadingOverlay;
    private View headerView;
    private EpgChannelDetailListView nowBroadcastCell;
    private CFBroadcastModel nowBroadcast;
    private View purView;
    /**
     * Holds the matrix's no-ads flag; the upsell view appears only once the flag is known and
     * false.
     */
    private boolean isPurFeature;
    /**
     * Set by a finished feature-matrix fetch or by restored state, so a restored fragment can show
     * the upsell without waiting.
     */
    private boolean isPurFeatureLoaded;
    private CFFeatureMatrixModel featureMatrixModel;
    private CFClientSettingsModel clientSettings;

    /**
     * Expects args to hold a CFChannel under KEY_EPG_CHANNEL_EXTRA and stores it as a model on the
     * instance; a recreated fragment gets its channel from saved state in onCreate instead.
     */
    public static EpgChannelDetailFragment newInstance(final Bundle args) {
        final EpgChannelDetailFragment fragment = new EpgChannelDetailFragment();

        CFChannel channel = (CFChannel) args.get(KEY_EPG_CHANNEL_EXTRA);
        assert channel != null;
        fragment.channel = new CFChannelModel(channel);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        final View rootView = inflater.inflate(R.layout.epg_channel_fragment, container, false);

        this.loadingOverlay = rootView.findViewById(R.id.loading_overlay);

        this.purView = rootView.findViewById(R.id.pur_feature);
        Button btnPur = (Button) this.purView.findViewById(R.id.btnPur);

        btnPur.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = mApp.getIntentHelper().getIntent(mApp.getIntentHelper().getIAP_ACTIVITY(), getActivity());
                // Brings an existing purchase activity to the front rather than stacking another
                // copy.
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                getActivity().startActivity(intent);
            }
        });

        // Inflated without a parent and attached as the list header in onViewCreated; the now cell
        // stays invisible until the receiver finds an airing broadcast.
        this.headerView = inflater.inflate(R.layout.epg_channel_detail_list_header, null);
        this.nowBroadcastCell = (EpgChannelDetailListView) this.headerView.findViewById(R.id.broadcastNowCell);
        this.nowBroadcastCell.setVisibility(View.INVISIBLE);

        return rootView;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A fragment recreated by the system skips newInstance, so the field is null and must come
        // from saved state.
        if (this.channel == null && savedInstanceState != null) {
            this.channel = savedInstanceState.getParcelable("channel");
        }

        if (savedInstanceState != null) {
            this.isPurFeature = savedInstanceState.getBoolean("purFeature");
            // Restored flags count as loaded so onViewCreated can decide on the upsell view at
            // once.
            this.isPurFeatureLoaded = true;
        }

        this.mAdapter = new EpgChannelDetailListAdapter(getActivity(), android.R.layout.simple_list_item_1);

        List<CFChannelModel> channels = new ArrayList<>();
        channels.add(this.channel);

        // The controller is scoped to this single channel.
        this.broadcastsLoadingController.setChannels(channels);

        EpgBroadcastManager epgBroadcastManager = EpgBroadcastManager.getInstance(getActivity());
        epgBroadcastManager.registerFixedBroadcastsSetBroadcastReceiver(KEY_BROADCASTS_SET_EVENT, new MyBroadcastReceiver());

    }

    private void isScrollCompleted() {
        // Fires whenever scrolling stops with at least one visible row and no request pending;
        // isLoading is set first so repeated idle events are ignored.
        if (this.currentVisibleItemCount > 0 && this.currentScrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && !isLoading) {
            this.isLoading = true;
            loadMoreData();
        }
    }

    private void loadMoreData() {
        // The last visible position counts the header, and getListView().getAdapter() returns the
        // header-wrapping adapter, so both use the same indexing; a null item resets isLoading
        // because no request is made.
        final CFBroadcastModel broadcastModel = (CFBroadcastModel) this.getListView().getAdapter().getItem(this.getListView().getLastVisiblePosition());
        if (broadcastModel == null) {
            this.isLoading = false;
            return;
        }
        // Passes the last visible broadcast's start time in milliseconds, so the next batch is
        // keyed on what the user has reached.
        this.broadcastsLoadingController.setBroadcastsToTime(broadcastModel.getData().getStarttime().getTime());
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // ListView expects header views to be added before setListAdapter below on older
        // platforms.
        this.getListView().addHeaderView(headerView);

        this.getListView().setOnScrollListener(new AbsListView.OnScrollListener() {


            @Override
            public void onScrollStateChanged(final AbsListView absListView, final int scrollState) {
                // Only a state change triggers a load check; onScroll just records counts for it.
                EpgChannelDetailFragment.this.currentScrollState = scrollState;
                EpgChannelDetailFragment.this.isScrollCompleted();
            }

            @Override
            public void onScroll(final AbsListView absListView, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
                EpgChannelDetailFragment.this.currentFirstVisibleItem = firstVisibleItem;
                EpgChannelDetailFragment.this.currentVisibleItemCount = visibleItemCount;
            }
        });

        this.setListAdapter(this.mAdapter);

        // Covers restored state; a fresh fetch shows the view later through updatePurView.
        if (isPurFeatureLoaded && !isPurFeature) {
            this.purView.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        showLoadingOverlay(R.string.epg_loading_overlay_label);

        // Re-arms the first-load behaviour for each resume, including the one-time top-up request
        // in the receiver.
        this.initLoading = true;
        this.broadcastsLoadingController.setBroadcastsToTime(System.currentTimeMillis());

        EpgBroadcastManager epgBroadcastManager = EpgBroadcastManager.getInstance(getActivity());
        // Registered under TAG so onPause removes it with the same key.
        epgBroadcastManager.registerBroadcastClickReceiver(TAG, new MyBroadcastClickBroadcastReceiver());

        Promise<CFFeatureMatrixModel, Exception, Void> fetchFeatures = FeatureMatrixManager.getFeatureMatrix(getActivity());
        fetchFeatures.done(new UIDoneCallback<CFFeatureMatrixModel>(getActivity()) {
            @Override
            public void done(CFFeatureMatrixModel featureMatrixModel) {
                isPurFeatureLoaded = true;
                EpgChannelDetailFragment.this.featureMatrixModel = featureMatrixModel;
                // False means the user lacks the no-ads feature, which leads updatePurView to show
                // the upsell.
                EpgChannelDetailFragment.this.isPurFeature = featureMatrixModel.getData().isNoads_enabled();
                updatePurView();
                updateFeatureData();
            }
        });

        CacheController.getInstance().get(CFClientSettingsModel.class).done(new UIDoneCallback<CFClientSettingsModel>(getActivity()) {
            @Override
            public void done(CFClientSettingsModel cfClientSettingsModel) {
                EpgChannelDetailFragment.this.clientSettings = cfClientSettingsModel;
                updateFeatureData();
            }
        });
    }

    /**
     * Called by both async callbacks and by the receiver, so whichever finishes last applies the
     * data: if settings arrive, then the matrix, then the first broadcasts, only the receiver's
     * call gets past this check.
     */
    private void updateFeatureData() {
        if (featureMatrixModel == null || initLoading || clientSettings == null) {
            return;
        }

        // The setting defaults to false when absent, leaving the now cell without the feature
        // matrix.
        if (clientSettings.getData().getSetting(getString(R.string.settings_key_livetv_feature_enabled), false).booleanValue()) {
            nowBroadcastCell.setFeatureMatrix(featureMatrixModel.getData());
        }
    }

    private void updatePurView() {
        // Bound to the calling thread's looper; after 2000 ms the flag is read again, so a later
        // value wins.
        Handler handler = new Handler();

        Runnable showPurViewRunnable = new Runnable() {
            @Override
            public void run() {
                if (!isPurFeature) {
                    purView.setVisibility(View.VISIBLE);
                }

            }
        };

        handler.postDelayed(showPurViewRunnable, 2000);
    }

    @Override
    public void onPause() {
        EpgBroadcastManager.getInstance(getActivity()).unregisterReceivers(TAG);
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        // Read back in onCreate to restore the channel and upsell state.
        outState.putParcelable("channel", this.channel);
        outState.putBoolean("purFeature", this.isPurFeature);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void showLoadingOverlay(final int msg_resource_id) {
        // Posted to the main looper so the overlay can be changed from any thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {

                ((TextView) loadingOverlay.findViewById(R.id.message)).setText(msg_resource_id);
                loadingOverlay.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void hideLoadingOverlay() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loadingOverlay.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public View makeView() {
        // Each view is a full-size, centered TextView with 18sp white text.
        final TextView textView = new TextView(getActivity());
        textView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(18);
        textView.setTextColor(Color.WHITE);
        return textView;
    }

    private class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {

            // Events while paused or stopped are dropped; onResume requests fresh data anyway.
            if (!EpgChannelDetailFragment.this.isResumed()) {
                return;
            }

            // Clears the pending flag so the next idle scroll can request more.
            EpgChannelDetailFragment.this.isLoading = false;

            // Each event returns the channel's whole stream, so entries already listed must be
            // skipped.
            List<CFBroadcastModel> broadcasts = EpgChannelDetailFragment.this.broadcastsLoadingController.getBroadcastStream(EpgChannelDetailFragment.this.channel.getId());
            long latestTime = 0;
            CFBroadcastModel newNowBroadcast = null;
            for (CFBroadcastModel broadcast : broadcasts) {

                // Only broadcasts starting after now go into the list; each is compared with every
                // adapter item, and compareTo equal to 0 counts as a duplicate.
                if (broadcast.getData().getStarttime().getTime() > System.currentTimeMillis()) {
                    boolean existsOpBroadcast = false;
                    for (int i = 0; i < mAdapter.getCount(); i++) {
                        final CFBroadcastModel b = mAdapter.getItem(i);
                        if (b.compareTo(broadcast) == 0) {
                            existsOpBroadcast = true;
                        }
                    }

                    if (!existsOpBroadcast) {
                        mAdapter.add(broadcast);
                    }
                }


                // Both bounds are inclusive; if several entries match, the last one in the stream
                // wins.
                if (broadcast.getData().getStarttime().getTime() <= System.currentTimeMillis() && broadcast.getData().getEndtime().getTime() >= System.currentTimeMillis()) {
                    newNowBroadcast = broadcast;
                }

                // Tracks the latest start time in the stream; it stays 0 when the stream is empty.
                if (broadcast.getData().getStarttime().getTime() > latestTime) {
                    latestTime = broadcast.getData().getStarttime().getTime();
                }
            }

            // The now cell is filled only once per fragment instance; later events never replace
            // it.
            if (nowBroadcast == null && newNowBroadcast != null) {
                nowBroadcast = newNowBroadcast;
                nowBroadcastCell.setData(nowBroadcast, channel, true);
                nowBroadcastCell.setVisibility(View.VISIBLE);
            }

            // on the first load, keep fetching while only a few upcoming broadcasts are listed
            if (initLoading && mAdapter.getCount() <= 4) {
                // For example, 3 upcoming broadcasts after the first event gives a count of 3 ≤ 4,
                // so a batch up to the latest start time is requested; initLoading is cleared just
                // below, so this happens at most once per resume.
                EpgChannelDetailFragment.this.broadcastsLoadingController.setBroadcastsToTime(latestTime);
            }

            EpgChannelDetailFragment.this.initLoading = false;

            // With initLoading now false, feature data can be applied if both async results have
            // arrived.
            updateFeatureData();
        }
    }

}
