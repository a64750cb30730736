/*
 * Shows one video screen. doLoadData reads "video_id" from paramBundle and fetches the video
 * through CacheController. Once that arrives, it loads the publisher and the show side by side and
 * joins both outcomes into the single promise it returns. doFillView then fills the title,
 * description, date, duration and publisher views, and embeds a player child fragment chosen by
 * where the video is hosted. toggleFullscreen switches between a stretched video with hidden
 * system bars and the normal layout; it runs on orientation changes and on player fullscreen
 * callbacks, which also lock the orientation.
 */
package de.quaneza.ui.fragments.video;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.cyreno.android.libs.clientbackend.core.data.CFShow;
import de.cyreno.android.libs.clientbackend.shiny.api.calls.VideoViewCall;
import de.cyreno.android.libs.clientbackend.shiny.cache.CacheController;
import de.cyreno.android.libs.clientbackend.shiny.helper.deferreds.GenericAlwaysDelegation;
import de.cyreno.android.libs.clientbackend.shiny.helper.deferreds.SimpleDeferred;
import de.cyreno.android.libs.clientbackend.shiny.models.lists.CFPublisherModelList;
import de.cyreno.android.libs.clientbackend.shiny.models.models.CFPublisherModel;
import de.cyreno.android.libs.clientbackend.shiny.models.models.CFShowModel;
import de.cyreno.android.libs.clientbackend.shiny.models.models.CFVideoModel;
import de.cyreno.android.libs.common_ui.ui.CFActivity;
import de.cyreno.android.libs.common_ui.ui.CFMainApplication;
import de.cyreno.android.libs.common_ui.ui.smart.CFSmartFragment;
import de.quaneza.R;
import de.quaneza.ui.fragments.VSHelper;

import java.util.ArrayList;
import java.util.List;

import org.jdeferred.DoneCallback;
import org.jdeferred.FailCallback;
import org.jdeferred.Promise;
import org.jdeferred.impl.DefaultDeferredManager;
import org.joda.time.Period;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.PeriodFormatter;
import org.joda.time.format.PeriodFormatterBuilder;

/**
 * Fragment that shows a specific video as soon as it was loaded by the CacheController
 */
public abstract class VSVideoFragment extends CFSmartFragment implements
        ObservableScrollViewCallbacks {

    /**
     * Joda pattern printed in doFillView; for example, the 5th of March 2015 prints as 05.03.2015.
     */
    public static DateTimeFormatter DATE_FORMAT = DateTimeFormat.forPattern("dd.MM.YYYY");

    /**
     * Built in the static block below and used only for the duration text.
     */
    public static PeriodFormatter TIME_FORMAT;

    /**
     * Log tag for the load and fill trace messages.
     */
    public static String TAG = "VSVideoFragment.class";

    /**
     * Holds everything below the player; hidden while fullscreen so the video can take the whole
     * height.
     */
    private View contentContainer;

    protected int mFlexibleSpaceImageHeight;

    protected int ActionBarSize;

    protected Button btnMore;

    private ImageView ivPublisher;

    private RelativeLayout videoContainer;

    private TextView tvPublisher;

    private TextView tvDate;

    private TextView tvDuration;

    private TextView tvDescription;

    /**
     * Set in onAttach and cleared in onDetach; toggleFullscreen and both fullscreen listeners read
     * it, so they rely on the fragment being attached.
     */
    private Activity parentActivity;

    /**
     * Tinted with mToolbarColor once the publisher is known.
     */
    private View bgPublisher;
    
    /**
     * Per-instance flag, so a new fragment instance posts the view event again.
     */
    private boolean didSendPlayEvent = false;

    static {
        // Hours print only when non-zero and without padding; minutes and seconds always print
        // with two digits, and a separator appears only between printed fields. So 125 s gives
        // "02:05" and 3725 s gives "1:02:05".
        TIME_FORMAT = new PeriodFormatterBuilder()
            .appendHours()
            .appendSeparator(":")
            .printZeroAlways()
            .minimumPrintedDigits(2)
            .appendMinutes()
            .appendSeparator(":")
            .appendSeconds().toFormatter();
    }

    /**
     * Set in doLoadData's first callback; doFillView and both player factories read it.
     */
    protected CFVideoModel videoModel;

    /**
     * First entry of the one-element publisher list; stays null if that load fails.
     */
    protected CFPublisherModel publisherModel;

    /**
     * Starts as a bare CFShow carrying only the id, then is replaced by the loaded show data.
     */
    protected CFShow show;

    protected Toolbar mToolbar;

    protected TextView tvTitle;

    /**
     * ImageLoader singleton, taken in onCreate and used for the publisher image.
     */
    private ImageLoader bitmapLoader;

    /**
     * Publisher category color; it stays 0 when no publisher loaded, which as an ARGB value is
     * fully transparent.
     */
    protected int mToolbarColor;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bitmapLoader = ImageLoader.getInstance();
        // Clears the activity title; the video title is shown in tvTitle inside the toolbar
        // instead.
        getActivity().setTitle("");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // find views
        tvPublisher = (TextView)view.findViewById(R.id.tv_publisher_title);
        // doFillView checks each of these views for null, so a layout may leave some out. btnBack,
        // videoContainer and contentContainer are used without checks, though, so those must
        // exist.
        tvDescription = (TextView)view.findViewById(R.id.tv_description);
        ivPublisher = (ImageView)view.findViewById(R.id.iv_publisher);
        bgPublisher = view.findViewById(R.id.bg_publisher);
        tvDate = (TextView)view.findViewById(R.id.tv_date);
        btnMore = (Button)view.findViewById(R.id.btn_more);
        tvDuration = (TextView)view.findViewById(R.id.tv_duration);
        mToolbar = (Toolbar)view.findViewById(R.id.toolbar);
        tvTitle = (TextView)view.findViewById(R.id.toolbar_title);
        videoContainer = (RelativeLayout)view.findViewById(R.id.video_container);
        contentContainer = view.findViewById(R.id.content);
        Button btnBack = (Button)view.findViewById(R.id.btn_back);

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the host is a CFActivity flagged as the app start activity, the application's
                // start intent is launched before finishing. That needs the application object to
                // be a CFMainApplication.
                Activity activity = VSVideoFragment.this.getActivity();

                if(activity instanceof CFActivity) {
                    CFActivity cfActivity = (CFActivity)activity;
                    if(cfActivity.isAppStartActivity()) {
                        startActivity(((CFMainApplication)activity.getApplication()).getStartActivityIntent(activity));
                    }
                }

                activity.finish();

            }
        });

        // The host must be an ActionBarActivity; the layout's toolbar becomes its support action
        // bar.
        ActionBarActivity activity = (ActionBarActivity)getActivity();
        activity.setSupportActionBar(mToolbar);

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.parentActivity = activity;
    }

    @Override
    public void onDetach() {
        this.parentActivity = null;
        super.onDetach();
    }

    /**
     * Android calls this only when the activity handles configuration changes itself. Landscape
     * turns fullscreen on, and any other orientation turns it off.
     */
    public void onConfigurationChanged(android.content.res.Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        toggleFullscreen(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE);
    }

    public void toggleFullscreen(boolean enable) {
        
        // The existing layout params are changed in place. Aligning to both parent top and bottom
        // stretches the container to full height, and addRule(verb, 0) removes each rule again.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)videoContainer.getLayoutParams();
        if(enable) {
            contentContainer.setVisibility(View.GONE);
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            // System UI flags exist from API 16; below that, only the layout changes. Immersive
            // sticky needs API 19, so it is added separately.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) { //if higher api
                final View decorView = parentActivity.getWindow().getDecorView();
                int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                     | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN
                     | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    flags |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                }
                decorView.setSystemUiVisibility(flags);

            }
        } else {
            contentContainer.setVisibility(View.VISIBLE);
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
            lp.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) { //if higher api
                final View decorView = parentActivity.getWindow().getDecorView();
                // SYSTEM_UI_FLAG_VISIBLE is 0 and clears every flag set above.
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            }
        }
    }

    @Override
    public Promise<?, Exception, ?> doLoadData() {
        // Outer deferred returned to the caller; it settles only after the video load and then
        // both follow-up loads.
        final SimpleDeferred dataLoadDeferred = new SimpleDeferred();

        String videoID = paramBundle.getString("video_id");
        Log.i(TAG, "doLoadData: " + videoID);
        // The publisher and show loads need ids from the video model, so they start inside this
        // callback.
        CacheController.getInstance().get(CFVideoModel.class, videoID).done(new DoneCallback<CFVideoModel>() {
            @Override
            public void onDone(CFVideoModel videoModel) {
                Log.i(TAG, "onDone videoModel");
                VSVideoFragment.this.videoModel = videoModel;

                // Two inner deferreds, one for the publisher and one for the show; the second is
                // named for chat but tracks the show load.
                final SimpleDeferred dataPublisherDataDeferred = new SimpleDeferred();
                final SimpleDeferred dataChatDataDeferred = new SimpleDeferred();

                // Load Publisher Data so we can display the publisher's name and image
                List<String> ids = new ArrayList<>();
                // A list holding only this video's publisher id, so get(0) below reads that
                // publisher and expects the list to be non-empty.
                ids.add(videoModel.getData().getPublisher_id());
                CFPublisherModelList publisherModelList = new CFPublisherModelList(ids);
                publisherModelList.get().done(new DoneCallback<List<CFPublisherModel>>() {
                    @Override
                    public void onDone(List<CFPublisherModel> publisherModels) {
                        Log.i(TAG, "onDone publisherModel");
                        publisherModel = publisherModels.get(0);
                        dataPublisherDataDeferred.resolve();
                    }
                }).fail(new FailCallback<Exception>() {
                    @Override
                    public void onFail(Exception result) {
                        dataPublisherDataDeferred.reject(result);
                    }
                });

                // The id is put on a placeholder first so the cache lookup can read it back
                // through show.getId().
                show = new CFShow();
                show.setId(videoModel.getData().getShow_id());
                CacheController.getInstance().get(CFShowModel.class, show.getId())
                    .done(new DoneCallback<CFShowModel>() {
                        @Override
                        public void onDone(CFShowModel result) {
                            Log.i(TAG, "onDone show");
                            show = result.getData();
                            dataChatDataDeferred.resolve();
                        }
                    }).fail(new FailCallback<Exception>() {
                        @Override
                        public void onFail(Exception result) {
                            dataChatDataDeferred.reject(result);
                        }
                    });

                // jdeferred's when rejects as soon as either inner deferred rejects, and resolves
                // once both resolve. Either outcome is handed to GenericAlwaysDelegation together
                // with the outer deferred.
                final DefaultDeferredManager deferredManager = new DefaultDeferredManager();
                deferredManager.when(
                        dataPublisherDataDeferred,
                        dataChatDataDeferred
                ).always(new GenericAlwaysDelegation(dataLoadDeferred));
            }
        }).fail(new FailCallback<Exception>() {
            @Override
            public void onFail(Exception result) {
                Log.i(TAG, "onFail: " + result);
                // If the video itself fails, the publisher and show loads never start and the
                // outer promise is rejected directly.
                dataLoadDeferred.reject(result);
            }
        });

        // Returned at once; the callbacks above settle it later.
        return dataLoadDeferred.promise();
    }

    /**
     * Empty scroll callbacks required by ObservableScrollViewCallbacks.
     */
    @Override
    public void onDownMotionEvent() {

    }

    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {

    }

    @Override
    public void doFillView(boolean didLoadData) {
        Log.i(TAG, "didLoadData: " + didLoadData);
        if (didLoadData) {
            
            if(publisherModel != null) {
                // Computed first so the toolbar tint and bgPublisher use the same color.
                mToolbarColor = VSHelper.getCategoryColor(publisherModel.getData(), getActivity());
            }

            //  if a video object could be loaded and parsed, we can populate the view with data
            if (videoModel != null) {
                
                if(mToolbar != null) {
                    // Alpha 1.0 makes the toolbar fully opaque in the publisher color.
                    VSHelper.setBackgroundAlpha(mToolbar, 1.0F, mToolbarColor);
                }

                //  Headline (always 2 lines)
                if(videoModel.getData().getTitle() != null && tvTitle != null) {
                    // setLines(2) keeps the headline at two lines even for short titles, and
                    // longer ones end in an ellipsis.
                    tvTitle.setEllipsize(TextUtils.TruncateAt.END);
                    tvTitle.setText(videoModel.getData().getTitle());
                    tvTitle.setLines(2);
                    tvTitle.setMaxLines(2);
                }

                //  Description
                if(tvDescription != null && videoModel.getData().getDescription() != null) {
                    tvDescription.setText(videoModel.getData().getDescription());
                }

                //  Date
                if(tvDate != null && videoModel.getData().getPublished_at() != null) {
                    String from = getActivity().getString(R.string.from);
                    // Prefixes the localized R.string.from, giving for example "<from>
                    // 05.03.2015".
                    tvDate.setText(from + " " + DATE_FORMAT.print(videoModel.getData().getPublished_at()));
                }

                //  Duration as formatted String
                if(tvDuration != null) {
                    // The duration is taken as seconds and multiplied into milliseconds; new
                    // Period(long) fills only time fields, so hours can exceed 24.
                    String duration = TIME_FORMAT.print(new Period(videoModel.getData().getDuration() * 1000));
                    tvDuration.setText(" " + duration + " ");
                }

                if(videoContainer != null) {
                    Fragment videoFragment;
                    // An exact "youtube" match selects the YouTube player and any other value the
                    // default player; equals is called on the field, so hosted_at must be
                    // non-null.
                    if(videoModel.getData().getHosted_at().equals("youtube")) {
                        videoFragment = getYoutubePlayerFragment();
                    } else {
                        videoFragment = getDefaultPlayerFragment();
                    }

                    FragmentManager fm = getChildFragmentManager();
                    // replace swaps out any player already in the container, for example when
                    // doFillView runs again.
                    fm.beginTransaction().replace(R.id.video_container, videoFragment).commit();
                }
            }

            // Filled even when videoModel is null, as long as the publisher loaded.
            if(publisherModel != null) {
                if(tvPublisher != null) {
                    tvPublisher.setText(publisherModel.getData().getName());
                }
                if(ivPublisher != null) {
                    // ImageLoader fetches the URL asynchronously and sets the bitmap on the view
                    // later.
                    bitmapLoader.displayImage(publisherModel.getData().getImage_url(), ivPublisher);
                }
                if(bgPublisher != null) {
                    bgPublisher.setBackgroundColor(mToolbarColor);
                }
            }
        }
    }

    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {

    }
    
    /**
     * Initialization is asynchronous, so the player is only configured once
     * onInitializationSuccess fires after the fragment has been placed.
     */
    protected YouTubePlayerSupportFragment getYoutubePlayerFragment() {
        // Create the YouTubePlayerSupportFragment by static method
        YouTubePlayerSupportFragment youTubePlayerFragment = YouTubePlayerSupportFragment.newInstance();
        // initialize the video player
        youTubePlayerFragment.initialize(getResources().getString(R.string.youtube_api_key), new YouTubePlayer.OnInitializedListener() {
            @Override
            public void onInitializationSuccess(YouTubePlayer.Provider provider, final YouTubePlayer player, boolean wasRestored) {
                // cueVideo loads the video by id without starting playback.
                String videoUrl = transformVideoUrl(videoModel.getData().getContent_url());
                player.cueVideo(videoUrl);
                
                // setup listener
                player.setOnFullscreenListener(new YouTubePlayer.OnFullscreenListener() {
                    @Override
                    public void onFullscreen(boolean enabled) {
                        // Under FULLSCREEN_FLAG_CUSTOM_LAYOUT the player leaves the layout to this
                        // fragment. The orientation request that follows may also reach
                        // onConfigurationChanged, which calls toggleFullscreen with the same
                        // value.
                        player.setFullscreen(enabled);
                        toggleFullscreen(enabled);
                        parentActivity.setRequestedOrientation(enabled ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }
                });
                // the fullscreen layout is handled by this fragment
                player.setFullscreenControlFlags(YouTubePlayer.FULLSCREEN_FLAG_CUSTOM_LAYOUT);
                player.setPlaybackEventListener(new YouTubePlayer.PlaybackEventListener() {
                    @Override
                    public void onPlaying() {
                        // only send one video view request per fragment
                        if(!didSendPlayEvent) {
                            //  send play event
                            new VideoViewCall(videoModel).post();

                            // Set after posting, so later onPlaying calls such as resumes after
                            // pause send nothing.
                            didSendPlayEvent = true;
                        }
                    }

                    @Override
                    public void onPaused() {

                    }

                    @Override
                    public void onStopped() {

                    }

                    @Override
                    public void onBuffering(boolean b) {

                    }

                    @Override
                    public void onSeekTo(int i) {

                    }
                });
            }

            @Override
            public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult youTubeInitializationResult) {

            }
        });
        return youTubePlayerFragment;
    }
    
    /**
     * The YouTube fullscreen listener type is reused as the callback, with the same layout and
     * orientation handling but no player call.
     */
    protected VSVideoPlayerFragment getDefaultPlayerFragment() {
        // video fragment
        VSVideoPlayerFragment videoFragment = VSVideoPlayerFragment.newInstance(videoModel);
        // setup listener
        videoFragment.setFullscreenListener(new YouTubePlayer.OnFullscreenListener() {
            @Override
            public void onFullscreen(boolean enabled) {
                toggleFullscreen(enabled);
                parentActivity.setRequestedOrientation(enabled ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        });
        
        return videoFragment;
    }

    private String transformVideoUrl(String url) {
        return url.replace("http://www.youtube.com/watch?v=", "");
    }

}
