/*
 * Drives the EPG screen: it loads the chosen channels, fills a channel list whose rows each hold a
 * broadcast pager, and keeps every row showing the same moment in time. Each onResume picks the
 * EPG time with calculateEpgTime, shows a loading overlay, registers the EpgBroadcastManager
 * receivers under TAG, and waits for channels, feature matrix and client settings before calling
 * onChannelsReceived. Later time jumps from the 20:15, 22:30 and now buttons or from broadcasts go
 * through broadcastsLoadingController. Slide broadcasts move all visible pagers, in a delayed wave
 * when animated. onPause records the time and unregisters every receiver for TAG.
 */
package de.cyreno.android.libs.common_ui.ui_epg.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import de.cyreno.android.libs.clientbackend.core.data.CFChannel;
import de.cyreno.android.libs.clientbackend.shiny.cache.CacheController;
import de.cyreno.android.libs.clientbackend.shiny.helper.data.ChosenEpgChannelsRetrievalHelper;
import de.cyreno.android.libs.clientbackend.shiny.helper.data.FeatureMatrixManager;
import de.cyreno.android.libs.clientbackend.shiny.helper.deferreds.UIDoneCallback;
import de.cyreno.android.libs.clientbackend.shiny.models.adapters.CFBroadcastShowAdapter;
import de.cyreno.android.libs.clientbackend.shiny.models.models.AbstractCFDataModel;
import de.cyreno.android.libs.clientbackend.shiny.models.models.CFBroadcastModel;
import de.cyreno.android.libs.clientbackend.shiny.models.models.CFChannelModel;
import de.cyreno.android.libs.clientbackend.shiny.models.models.CFClientSettingsModel;
import de.cyreno.android.libs.clientbackend.shiny.models.models.CFFeatureMatrixModel;
import de.cyreno.android.libs.clientbackend.shiny.models.models.user.CFLocalUser;
import de.cyreno.android.libs.clientbackend.shiny.models.wrappers.CFBroadcastTipps;
import de.cyreno.android.libs.common_ui.R;
import de.cyreno.android.libs.common_ui.livetv.activities.LiveStreamPlayerActivity;
import de.cyreno.android.libs.common_ui.ui.CFMainApplication;
import de.cyreno.android.libs.common_ui.ui.CFMainUserApplication;
import de.cyreno.android.libs.common_ui.ui_epg.controller.EpgBroadcastManager;
import de.cyreno.android.libs.common_ui.ui_epg.listadapter.EpgChannelListAdapter;
import de.cyreno.android.libs.common_ui.ui_epg.ui.EpgControlView;
import de.cyreno.android.libs.common_ui.ui_epg.ui.broadcast_slider.BroadcastPageModel;
import de.cyreno.android.libs.common_ui.ui_epg.ui.broadcast_slider.BroadcastViewPager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.jdeferred.DoneCallback;
import org.jdeferred.Promise;
import org.jdeferred.impl.DefaultDeferredManager;
import org.jdeferred.multiple.MultipleResults;

/**
 * This fragment shows the epg.
 *
 *
 */
@SuppressLint("NewApi")
public class EpgMainFragment extends AEpgListFragment implements ViewSwitcher.ViewFactory {
    /**
     * The number of milliseconds of time offset, where still the saved currentEpgTime can be reused
     */
    public static final long SELECTED_EPG_TIME_STAYS_VALID_TIME = 30 * 60 * 1000;

    /**
     * The number of milliseconds of time, the user is allowed to not see the EPG
     */
    public static final long ALLOWED_USER_OUT_OF_VIEW_TIME = 60 * 60 * 1000;

    /**
     * Waiting a bit longer for each broadcast row upon sliding a channel gives a wave-effect
     */
    private static final int WAVE_ANIMATION_DELAY = 50;

    /**
     * Key under which every receiver is registered in onResume and later removed together by
     * unregisterReceivers in onPause.
     */
    public static final String TAG = EpgMainFragment.class.getSimpleName();

    /** Preference key marking the channel settings hint as dismissed. */
    private static final String KEY_CHANNEL_HINT_DISPLAY = "channel_hint_displayed";

    /**
     * Passing args through setArguments lets the framework hand them back when it recreates the
     * fragment.
     */
    public static EpgMainFragment newInstance(Bundle args) {
        EpgMainFragment fragment = new EpgMainFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Visible children of a ListView are indexed from 0 at the first visible position, so row i
     * maps to getChildAt(i - start). With start 4 and end 7, children 0 to 3 are visited. The
     * footer row has no pager and is skipped by the null check.
     */
    private void updateTippLabelsOnCurrentBroadcasts() {
        final ListView list = getListView();
        if (list != null) {
            int start = list.getFirstVisiblePosition();
            int end = list.getLastVisiblePosition();
            for (int i = start; i <= end; i++) {
                View v = list.getChildAt(i - start);
                if (v != null) {
                    BroadcastViewPager pager = (BroadcastViewPager) v.findViewById(R.id.broadcast_items_pager);
                    if (pager != null) {
                        pager.redrawCurrentPage();
                    }
                }
            }
        }
    }

    /**
     * Adapter for the channel list.
     */
    private EpgChannelListAdapter mAdapter;
    /**
     * Time in ms the EPG is positioned at; zero until onCreateView sets it, which makes the first
     * calculateEpgTime check pass on the time test.
     */
    private long mCurrentEpgTime = 0L;
    /**
     * Wall-clock time of the last onPause, or of creation; compared against
     * ALLOWED_USER_OUT_OF_VIEW_TIME.
     */
    private long mUserLeftViewTime;
    protected SimpleDateFormat epgDateFormat;
    private CFFeatureMatrixModel featureMatrixModel;
    private CFClientSettingsModel clientSettingsModel;

    /**
     * The channels received last, used to detect changes
     */
    private List<CFChannelModel> lastChannels;
    protected View footer;
    protected EpgControlView epgControls;
    /**
     * Epg time at the last pause or reset; onChannelsReceived reloads when it differs from
     * mCurrentEpgTime.
     */
    private long lastEpgTime = 0L;

    public EpgMainFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        epgDateFormat = new SimpleDateFormat("E, HH:mm", Locale.GERMAN);
        mUserLeftViewTime = System.currentTimeMillis();
        lastChannels = new ArrayList<CFChannelModel>();
        // The adapter shares broadcastsLoadingController with this fragment, so time changes
        // requested here reach the rows it creates.
        mAdapter = new EpgChannelListAdapter(getActivity(), android.R.layout.simple_list_item_1, broadcastsLoadingController);
    }

    /**
     * Updates the epg display time. If the saved epg time is older than {@link #SELECTED_EPG_TIME_STAYS_VALID_TIME} and the user
     * has not looked at the epg for longer than {@link #ALLOWED_USER_OUT_OF_VIEW_TIME}, the current time is used, otherwise the saved one is kept.
     */
    public void calculateEpgTime() {
        // Both windows must have passed. With the time chosen 40 minutes ago and the user away for
        // 70 minutes, 40 >= 30 and 70 >= 60 hold, so the time resets to now. With the user away
        // only 20 minutes, the chosen time is kept.
        if (System.currentTimeMillis() - SELECTED_EPG_TIME_STAYS_VALID_TIME >= mCurrentEpgTime && System.currentTimeMillis() - EpgMainFragment.ALLOWED_USER_OUT_OF_VIEW_TIME >= mUserLeftViewTime) {
            // Keeping the old value makes lastEpgTime differ from the new time, which forces
            // onChannelsReceived to reload.
            lastEpgTime = mCurrentEpgTime;
            mCurrentEpgTime = System.currentTimeMillis();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View ret = inflater.inflate(R.layout.epg_main_fragment, container, false);
        assert ret != null;
        epgControls = (EpgControlView) ret.findViewById(R.id.epg_controls);

        // The keys must match those written in onSaveInstanceState. Without saved state,
        // mUserLeftViewTime keeps the value set in onCreate.
        if (null != savedInstanceState) {
            mCurrentEpgTime = savedInstanceState.getLong("currentEpgTime", System.currentTimeMillis());
            mUserLeftViewTime = savedInstanceState.getLong("userLeftViewTime", System.currentTimeMillis());
        } else {
            mCurrentEpgTime = System.currentTimeMillis();
        }

        loadingOverlay = ret.findViewById(R.id.loading_overlay);
        // The footer is inflated without a parent because ListView.addFooterView wraps it in its
        // own row. It is added here, before onViewCreated sets the adapter, which older platform
        // versions require for footers.
        footer = inflater.inflate(R.layout.epg_main_footer, null, false);

        ((ListView) ret.findViewById(android.R.id.list)).addFooterView(footer);

        return ret;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setListAdapter(mAdapter);

        // Each button gets its own listener carrying the target it jumps to.
        epgControls.getEpgButton_2015().setOnClickListener(new EpgButtonClickListener(EpgButtonTimes.time_20_15));
        epgControls.getEpgButton_2230().setOnClickListener(new EpgButtonClickListener(EpgButtonTimes.time_22_30));
        epgControls.getEpgButtonNow().setOnClickListener(new EpgButtonClickListener(EpgButtonTimes.time_now));
    }

    @Override
    public void onResume() {
        super.onResume();

        // Update the epg time, if needed.
        calculateEpgTime();

        // Show loading spinner, and hides the EPG list.
        showLoadingOverlay(R.string.epg_loading_overlay_label);

        // Each registration is undone by unregisterReceivers(TAG) in onPause, so receivers live
        // only while the fragment is resumed.
        EpgBroadcastManager epgBroadcastManager = EpgBroadcastManager.getInstance(getActivity());
        epgBroadcastManager.registerEpgInitReceiver(TAG, new EpgInitBroadcastReceiver());
        epgBroadcastManager.registerTimeUpdateReceiver(TAG, new MyTimeChangeBroadcastReceiver());
        epgBroadcastManager.registerTimeChangeRequestedReceiver(TAG, new MyTimeChangeRequestBroadcastReceiver());
        epgBroadcastManager.registerBroadcastClickReceiver(TAG, new MyBroadcastClickBroadcastReceiver());
        epgBroadcastManager.registerBroadcastPagerSlideBroadcastReceiver(TAG, new MyBroadcastSlideRequestReceiver());

        /*
        * Below we are creating three requests:
        *   1. Request to fetch the list of channels
        *   2. Request to fetch the feature matrix for the livetv
        *   3. Request to fetch the client settings
        */
        final List<CFChannelModel>[] channels = new List[1];
        // The one-element array lets the anonymous callback hand the channel list out, since
        // captured locals must be effectively final.
        Promise<List<CFChannelModel>, Exception, Void> channelsRequest = doRequestChannels().done(new DoneCallback<List<CFChannelModel>>() {
            @Override
            public void onDone(List<CFChannelModel> result) {
                channels[0] = result;
            }
        });

        Promise<CFFeatureMatrixModel, Exception, Void> featureRequest = FeatureMatrixManager.getFeatureMatrix(getActivity()).done(new DoneCallback<CFFeatureMatrixModel>() {
            @Override
            public void onDone(CFFeatureMatrixModel result) {
                EpgMainFragment.this.featureMatrixModel = result;
            }
        });

        Promise settingsRequest = CacheController.getInstance().get(CFClientSettingsModel.class).done(new DoneCallback<CFClientSettingsModel>() {
            @Override
            public void onDone(CFClientSettingsModel result) {
                EpgMainFragment.this.clientSettingsModel = result;
            }
        });

        /*
        * The callback below is only invoked once all three requests are resolved successfully,
        * since all three results are needed for the EPG screen.
        */
        new DefaultDeferredManager().when(channelsRequest, featureRequest, settingsRequest).done(new UIDoneCallback<MultipleResults>(getActivity()) {
            @Override
            public void done(MultipleResults oneResults) {
                // The live TV receiver is only registered when the client setting enables the
                // feature. By then featureMatrixModel is set, which MyLiveTvClickBroadcastReceiver
                // reads.
                if (clientSettingsModel.getData().getSetting(getString(R.string.settings_key_livetv_feature_enabled), false)) {
                    epgBroadcastManager.registerLiveTvPlayReceiver(TAG, new MyLiveTvClickBroadcastReceiver());
                }
                onChannelsReceived(channels[0]);
            }
        });
    }

    /**
     * Provides the list of EPG channels that should be shown. By default it provides the subset of favorite channels chosen by the user.
     */
    protected Promise<List<CFChannelModel>, Exception, Void> doRequestChannels() {
        // Subclasses may override this to supply other channels. Users of a CFMainUserApplication
        // get their acting user's choice, anything else gets a fresh CFLocalUser.
        if (mApp instanceof CFMainUserApplication) {
            return new ChosenEpgChannelsRetrievalHelper(((CFMainUserApplication) mApp).getActingUser());
        } else {
            return new ChosenEpgChannelsRetrievalHelper(new CFLocalUser());
        }
    }

    private void onChannelsReceived(List<CFChannelModel> initialChannels) {
        assert initialChannels != null;

        // Channels count as changed when the count or any id at the same position differs. [A,B]
        // against [A,C] breaks at index 1. On the first call lastChannels is empty, so any
        // non-empty result counts as changed.
        boolean channelsChanged = initialChannels.size() != lastChannels.size();
        // same channel count: check whether the channels at each position differ
        if (!channelsChanged) {
            for (int i = 0, l = initialChannels.size(); i < l; i++) {
                channelsChanged = !initialChannels.get(i).getId().equals(lastChannels.get(i).getId());
                if (channelsChanged) {
                    break;
                }
            }
        }

        // Stored before the reload so the next resume compares against this list.
        lastChannels = initialChannels;

        // Without a change, nothing reloads and only the overlay is hidden. With a change, the
        // adapter and the loading controller get the new list, and the tipp ids are fetched
        // afresh.
        if (channelsChanged || lastEpgTime != mCurrentEpgTime) {
            // channels or epg time changed: reload the data
            mAdapter.setChannels(initialChannels, channelsChanged);
            broadcastsLoadingController.setChannels(initialChannels);

            CacheController.getInstance().get(CFBroadcastTipps.class).done(new UIDoneCallback<CFBroadcastTipps>(getActivity()) {
                @Override
                public void done(CFBroadcastTipps cfBroadcastTipps) {
                    // The ids are stored statically on BroadcastPageModel, and the visible pagers
                    // are redrawn so their labels reflect them.
                    BroadcastPageModel.setTippIds(AbstractCFDataModel.getUidMapForList(cfBroadcastTipps.getAllFeatures()).keySet());
                    updateTippLabelsOnCurrentBroadcasts();
                }
            });
        } else {
            // no change in channels and epg time, so just hide the loading overlay
            hideLoadingOverlay();
        }

        // Called on both paths, so the hint appears again on each channel delivery until it has
        // been dismissed.
        showChannelSettingsHint(true);
    }

    @Override
    public void onPause() {
        // Recording the time here means an unchanged resume finds lastEpgTime equal to
        // mCurrentEpgTime and skips the reload.
        lastEpgTime = mCurrentEpgTime;
        mUserLeftViewTime = System.currentTimeMillis();
        EpgBroadcastManager.getInstance(getActivity()).unregisterReceivers(TAG);

        // stops the ads that do not allow pausing when the activity is paused
        stopAds();

        super.onPause();
    }

    /**
     * Stops the ads that do not pause when the activity is paused. Called from {@link EpgMainFragment#onPause()}.
     * Should be overwritten to provide this functionality for other ad SDKs.
     */
    protected void stopAds() {
        // nothing to do here without ad provider
    }

    @Override
    public void onStop() {
        super.onStop();

        // Closing the control popup on stop keeps it from showing when the screen returns.
        if (epgControls.isShowing()) {
            epgControls.dismiss();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Read back in onCreateView when the fragment is recreated.
        outState.putLong("currentEpgTime", mCurrentEpgTime);
        outState.putLong("userLeftViewTime", mUserLeftViewTime);
        super.onSaveInstanceState(outState);
    }

    /**
     * Displays a hint about the channel settings
     */
    protected void showChannelSettingsHint(final boolean show_gear) {
        SharedPreferences prfs;
        try {
            // getActivity() returns null once the fragment is detached, and the
            // NullPointerException from calling getApplication on it ends the method without
            // showing anything.
            prfs = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplication());
        } catch (NullPointerException e) {
            return;
        }
        // The hint shows until its hide button stores true under KEY_CHANNEL_HINT_DISPLAY.
        if (!prfs.getBoolean(KEY_CHANNEL_HINT_DISPLAY, false)) {
            final View hint = footer.findViewById(R.id.layout_channel_settings_hint);
            final TextView txt_hint = (TextView) hint.findViewById(R.id.txt_channel_settings_hint);
            String hint_text = getResources().getString(R.string.txt_channel_settings_hint);
            final String link_text = getResources().getString(R.string.channel_settings_hint_link_needle);
            // The clickable span covers exactly the needle's characters within the hint text.
            int link_index = hint_text.indexOf(link_text);
            SpannableString hint_span = new SpannableString(hint_text);
            hint_span.setSpan(getOptionsHintSpan(), link_index, link_index + link_text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            CharSequence hint_final = hint_span;

            if (show_gear) {
                // The text is cut right after the needle. For "Tap settings to choose" with needle
                // "settings", link_index is 4, part 1 is "Tap settings" and part 2 is " to
                // choose".
                CharSequence hint_part_1 = hint_span.subSequence(0, link_index + link_text.length());
                CharSequence hint_part_2 = hint_span.subSequence(hint_part_1.length(), hint_span.length());

                ImageSpan settings_hint_image = new ImageSpan(getActivity(), R.drawable.icon_settings_hint, ImageSpan.ALIGN_BOTTOM);
                // Three spaces are prepended and the image span replaces the middle one (index 1
                // to 2), so the gear icon sits after the link with a space on each side.
                SpannableString hint_span2 = new SpannableString("   " + hint_part_2);
                hint_span2.setSpan(settings_hint_image, 1, 2, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                hint_final = TextUtils.concat(hint_part_1, hint_span2);
            }
            txt_hint.setText(hint_final);
            // LinkMovementMethod is what makes the ClickableSpan react to taps inside the
            // TextView.
            txt_hint.setMovementMethod(LinkMovementMethod.getInstance());

            hint.findViewById(R.id.btn_hide_channel_hint).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SharedPreferences prfs = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplication());
                    // apply writes the preference asynchronously; the flag persists, so later
                    // calls skip the hint.
                    prfs.edit().putBoolean(KEY_CHANNEL_HINT_DISPLAY, true).apply();

                    Animation a = AnimationUtils.loadAnimation(getActivity(), R.anim.fadeout);
                    // If no animation loads, the hint is hidden at once. Otherwise it is hidden
                    // only after the fade-out ends, so it stays visible while fading.
                    if (a != null) {
                        a.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) { }
                            @Override
                            public void onAnimationEnd(Animation animation) {
                                hint.setVisibility(View.GONE);
                            }
                            @Override
                            public void onAnimationRepeat(Animation animation) { }
                        });
                        hint.startAnimation(a);
                    } else {
                        hint.setVisibility(View.GONE);
                    }
                }
            });
            // The hint is made visible before the fade-in so the animation has something to show.
            hint.setVisibility(View.VISIBLE);
            hint.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.fadein));
        }
    }

    @Override
    public View makeView() {
        // Views made here are used by a ViewSwitcher: full-size, centred, white text at 18 sp, the
        // unit setTextSize uses by default.
        TextView t = new TextView(getActivity());
        t.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        t.setGravity(Gravity.CENTER);
        t.setTextSize(18);
        t.setTextColor(Color.WHITE);
        return t;
    }

    /**
     * Subclasses may return their own span to change what tapping the link does.
     */
    protected ClickableSpan getOptionsHintSpan() {
        return new ChannelHintClickableSpan();
    }

    //
    // private classes
    //

    protected class ChannelHintClickableSpan extends ClickableSpan {
        @Override public void onClick(View widget) {
            // The intent for the EPG settings screen comes from the application's intent helper.
            // FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing instance of that activity forward
            // instead of stacking a new one.
            Activity mainActivity = getActivity();
            CFMainApplication mainApp = (CFMainApplication) mainActivity.getApplication();
            Intent i = mainApp.getIntentHelper().getIntent(((CFMainApplication) mainActivity.getApplication())
                    .getIntentHelper().getEPG_SETTINGS_ACTIVITY(), mainActivity);
            i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            mainActivity.startActivity(i);
        }
        @Override public void updateDrawState(TextPaint ds) {// override updateDrawState
            // The link is drawn white and underlined instead of in the default link colour.
            ds.setColor(Color.WHITE);
            ds.setUnderlineText(true); // set to false to remove underline
        }
    }

    private class EpgInitBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Once the EPG is initialised, the loader is positioned at the current EPG time, which
            // may be a saved one rather than now.
            EpgMainFragment.this.broadcastsLoadingController.setBroadcastsToTime(mCurrentEpgTime);
        }
    }

    private class MyTimeChangeBroadcastReceiver extends EpgBroadcastManager.TimeChangedBroadcastReceiver {
        @Override
        protected void onTimeChanged(long timeMilis) {
            // The only receiver that updates mCurrentEpgTime, so onPause and the button offsets
            // follow the time the EPG reports.
            mCurrentEpgTime = timeMilis;
        }
    }

    private class MyTimeChangeRequestBroadcastReceiver extends EpgBroadcastManager.TimeChangeRequestedBroadcastReceiver {
        @Override
        protected void onTimeChangeRequested(long timeMilis) {
            // The request is forwarded to the loader without touching mCurrentEpgTime itself; the
            // control popup is closed first.
            if (epgControls.isShowing())
                epgControls.dismiss();

            EpgMainFragment.this.broadcastsLoadingController.setBroadcastsToTime(timeMilis);
        }
    }

    /**
     * Slides the broadcast pagers of all visible rows to the requested time. When animated, the rows
     * around the initiating channel follow with a delay growing with their distance, giving a wave effect.
     */
    private class MyBroadcastSlideRequestReceiver extends EpgBroadcastManager.BroadcastPagerSlideBroadcastReceiver {
        @Override
        protected void onBroadcastPagerSlideRequested(long time, boolean animate, boolean dataChanged, String channelId) {
            try {
                // The loop walks only the rows currently attached to the list. Without animation
                // each pager jumps at once, and with dataChanged it first syncs its data position.
                final ListView list = getListView();

                List<BroadcastViewPager> pagerList = new ArrayList<BroadcastViewPager>();
                for (int i = 0, l = list.getChildCount(); i < l; i++) {
                    View v = list.getChildAt(i);
                    if (v != null) {
                        BroadcastViewPager pager = (BroadcastViewPager) v.findViewById(R.id.broadcast_items_pager);
                        if (pager != null) {
                            if (dataChanged) {
                                pager.syncDataPosition();
                            }
                            if (!animate) {
                                pager.setDisplayedTime(time, false);
                            }
                            pagerList.add(pager);
                        }
                    }
                }

                if (animate) {
                    int triggerIndex = -1;
                    for (int i = 0, l = pagerList.size(); i < l; i++) {
                        BroadcastViewPager pager = pagerList.get(i);
                        // The pager whose channel id matches the request is the origin of the
                        // wave. If none of the visible rows has that id, every pager animates at
                        // once.
                        if (pager.getChannelId().equals(channelId)) {
                            triggerIndex = i;
                            break;
                        }
                    }

                    if (triggerIndex == -1) {
                        // We could not determine the trigger index, so animate all pagers
                        for (BroadcastViewPager pager : pagerList) {
                            pager.setDisplayedTime(time, true);
                        }
                    } else {
                        // We could determine the trigger index, animate the pager to the (other) channels with delays according to their position

                        for (int i = 0, l = pagerList.size(); i < l; i++) {
                            if (i == triggerIndex) {
                                // the triggering pager only gets its displayed time set when the data changed
                                if (dataChanged) {
                                    // The originating pager is not animated by this receiver; it
                                    // only jumps, unanimated, when the data changed.
                                    pagerList.get(i).setDisplayedTime(time, false);
                                }
                            } else {
                                Handler handler = new Handler();
                                // Delay grows with the distance from the origin: with triggerIndex
                                // 3, row 0 waits 3 * 50 = 150 ms and row 5 waits 100 ms. new
                                // Handler() posts to the looper of the thread running this method.
                                handler.postDelayed(new BroadcastSlideRunnable(getActivity(), pagerList.get(i), time), Math.abs(triggerIndex - i) * WAVE_ANIMATION_DELAY);
                            }
                        }
                    }
                }

                // Fetches the broadcasts at the new time and passes them to
                // CFBroadcastShowAdapter; the return value is not used here.
                List<CFBroadcastModel> broadcasts =  broadcastsLoadingController.getBroadcastsForTime(time);
                CFBroadcastShowAdapter.getShowsForBroadcastModels(broadcasts);
            } catch (Exception e) {
                // e.g. the list view may already be gone
            }
        }
    }

    /**
     * Static, so it holds only what it is given: the activity, one pager and a target time. run
     * switches to the UI thread before the pager animates.
     */
    private static class BroadcastSlideRunnable implements Runnable {
        private Activity activity;
        private BroadcastViewPager broadcastViewPager;
        private long target_time;

        private BroadcastSlideRunnable(Activity activity, BroadcastViewPager broadcastViewPager, long target_time) {
            this.activity = activity;
            this.broadcastViewPager = broadcastViewPager;
            this.target_time = target_time;
        }

        @Override
        public void run() {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    broadcastViewPager.setDisplayedTime(target_time, true);
                }
            });
        }
    }

    private class MyLiveTvClickBroadcastReceiver extends EpgBroadcastManager.LiveTvClickBroadcastReceiver {
        @Override
        protected void onLiveTvClick(final CFChannel channel) {
            // featureMatrixModel is set by then, because this receiver is only registered after
            // all three requests in onResume resolved.
            startActivity(LiveStreamPlayerActivity.getStartOrIapIntent(getActivity(), channel, featureMatrixModel.getData().isLivetvpro_enabled()));
        }
    }

    public static enum EpgButtonTimes {
        time_20_15,
        time_22_30,
        time_now
    }

    public class EpgButtonClickListener implements View.OnClickListener {
        private EpgButtonTimes epgButtonTime;

        public EpgButtonClickListener(EpgButtonTimes epgButtonTime) {
            this.epgButtonTime = epgButtonTime;
        }

        @Override
        public void onClick(View v) {
            /* selected epg time change - epg time */
            if (epgControls.isShowing())
                epgControls.dismiss();

            Calendar cal = Calendar.getInstance();

            switch (epgButtonTime) {
                case time_20_15:
                    // Only hour and minute are replaced, so the day, seconds and milliseconds of
                    // the current EPG time stay. At Tuesday 14:05 the 20:15 button gives Tuesday
                    // 20:15, and after 20:15 it jumps backwards on the same day.
                    cal.setTimeInMillis(mCurrentEpgTime);
                    cal.set(Calendar.HOUR_OF_DAY, 20);
                    cal.set(Calendar.MINUTE, 15);
                    break;
                case time_22_30:
                    cal.setTimeInMillis(mCurrentEpgTime);
                    cal.set(Calendar.HOUR_OF_DAY, 22);
                    cal.set(Calendar.MINUTE, 30);
                    break;
                case time_now:
                    // "Now" uses wall-clock time rather than mCurrentEpgTime.
                    cal.setTimeInMillis(System.currentTimeMillis());
                    break;
            }
            // Only the loader is told; mCurrentEpgTime changes once the time-update receiver
            // reports the new time.
            EpgMainFragment.this.broadcastsLoadingController.setBroadcastsToTime(cal.getTimeInMillis());
        }
    }
}
