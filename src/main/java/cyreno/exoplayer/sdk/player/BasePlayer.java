/*
 * Wraps an ExoPlayer instance for DASH playback, with an optional Widevine licence server, and
 * keeps a shared PlayerModel in step with what the player does, passing status, info and error
 * events to optional listeners. initializePlayer releases any earlier player, creates a new one
 * and calls prepare, which asks the renderer builder for renderers. onRenderers hands these to the
 * player, and each later player state goes through maybeReportPlayerState into onStateChanged,
 * which maps it to a PlaybackStatus. The first READY after preparing reads the track lists,
 * applies the saved selections and may start playback. Surface callbacks, screen locking and
 * layout changes save the position and tear down or rebuild the player, or resize the surface
 * inside its placeholder. setContext and the model must be set before any of this runs.
 */
package cyreno.exoplayer.sdk.player;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaCodec;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.exoplayer.DummyTrackRenderer;
import com.google.android.exoplayer.ExoPlaybackException;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.MediaCodecAudioTrackRenderer;
import com.google.android.exoplayer.MediaCodecTrackRenderer;
import com.google.android.exoplayer.MediaCodecVideoTrackRenderer;
import com.google.android.exoplayer.MediaFormat;
import com.google.android.exoplayer.TimeRange;
import com.google.android.exoplayer.TrackRenderer;
import com.google.android.exoplayer.audio.AudioTrack;
import com.google.android.exoplayer.chunk.ChunkSampleSource;
import com.google.android.exoplayer.chunk.Format;
import com.google.android.exoplayer.dash.DashChunkSource;
import com.google.android.exoplayer.drm.StreamingDrmSessionManager;
import com.google.android.exoplayer.hls.HlsSampleSource;
import com.google.android.exoplayer.text.Cue;
import com.google.android.exoplayer.text.TextRenderer;
import com.google.android.exoplayer.upstream.BandwidthMeter;
import com.google.android.exoplayer.util.Util;

import cyreno.exoplayer.sdk.enums.PlaybackStatus;
import cyreno.exoplayer.sdk.interfaces.IPlayerErrorListener;
import cyreno.exoplayer.sdk.interfaces.IPlayerInfoListener;
import cyreno.exoplayer.sdk.interfaces.IPlayerStatusListener;
import cyreno.exoplayer.sdk.interfaces.renderer.RendererBuilder;
import cyreno.exoplayer.sdk.interfaces.renderer.RendererBuilderCallback;
import cyreno.exoplayer.sdk.model.PlayerModel;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

/**
 * One object receives surface, layout, player, chunk source, bandwidth, renderer, DRM and text
 * callbacks, so every event lands on the state below. Many of the interface methods are left
 * empty.
 */
public class BasePlayer implements SurfaceHolder.Callback, View.OnLayoutChangeListener,
        ExoPlayer.Listener, ChunkSampleSource.EventListener,
        DashChunkSource.EventListener,
        HlsSampleSource.EventListener, BandwidthMeter.EventListener,
        MediaCodecVideoTrackRenderer.EventListener,
        MediaCodecAudioTrackRenderer.EventListener,
        StreamingDrmSessionManager.EventListener,
  TextRenderer,RendererBuilderCallback {

    private static final String TAG = BasePlayer.class.getSimpleName();

    // Peristent objects during application live cycle
    private Context mContext;
    protected AudioManager mAudioManager;
    private PowerManager mPowerManager;
    /**
     * Shared state that almost every method reads or writes: position, playbackStatus and
     * prevPlaybackStatus, buffering, surfaceReady, readyForPlay, track lists and selected indexes.
     */
    protected PlayerModel mModel;
    /**
     * Each listener may be null, and every dispatch checks it first, so events with no listener
     * are only logged.
     */
    protected IPlayerErrorListener mPlayerErrorListener;
    protected IPlayerInfoListener mPlayerInfoListener;
    protected IPlayerStatusListener mPlayerStatusListener;

    // Locks
    private PowerManager.WakeLock mWakeLock = null;
    /**
     * Set when the screen goes off, so that only the next screen-on event rebuilds the player.
     */
    private boolean mWasLocked = false;
    private PowerManager.WakeLock mDimLock = null;
    /**
     * Set whenever the player is torn down in the middle of a session. The next initializePlayer
     * then seeks to mModel.position, and initializeVideoPlayback starts playback even when auto
     * start is off.
     */
    private boolean mWasPaused;
    /**
     * Set when a video track other than index 0 is selected. The next video format change then
     * feeds a READY into onStateChanged to end the loading state.
     */
    private boolean mWaitForVideoFormatChange;

    // Player, Renderer and helpers
    private boolean mPreparing;
    /**
     * When true, playback starts as soon as preparation finishes.
     */
    protected boolean mShouldAutoStart;
    /**
     * Defers a rebuild of the player until a surface is available again.
     */
    protected boolean mInitializeOnSurfaceSet;
    /**
     * Last values passed on by maybeReportPlayerState, kept so that unchanged states are not
     * reported twice.
     */
    private boolean mLastReportedPlayWhenReady;
    private int mLastReportedPlaybackState;

    /**
     * Created in initializePlayer on the calling thread's Looper and exposed through
     * getMainHandler.
     */
    private Handler mMainHandler;
    private RendererBuilder mRendererBuilder;
    /**
     * One slot per renderer. Slots 0 to 2 are the track types below, which also serve as renderer
     * indexes in track selection and are compared with source ids in onDownstreamFormatChanged.
     */
    protected static final int RENDERER_COUNT = 4;
    protected static final int TYPE_VIDEO = 0;
    protected static final int TYPE_AUDIO = 1;
    protected static final int TYPE_TEXT = 2;
    /**
     * Selected track index per renderer, where -1 means disabled. A fresh array is zero-filled, so
     * video and audio start at track 0 and text is set to -1 explicitly.
     */
    private int[] mSelectedTracks;

    /**
     * IDLE means no build is running, BUILDING means a renderer build is pending, and BUILT means
     * the renderers were handed to the player. getPlaybackState uses this to report PREPARING.
     */
    private static final int RENDERER_BUILDING_STATE_IDLE = 1;
    private static final int RENDERER_BUILDING_STATE_BUILDING = 2;
    private static final int RENDERER_BUILDING_STATE_BUILT = 3;

    private int mRendererBuildingState;

    /**
     * Latest video format from the source, null until the first one arrives. calculateScreenSize
     * does nothing without it.
     */
    private Format mVideoFormat;
    protected ExoPlayer mPlayer;
    /**
     * Target of the surface messages sent by pushSurface. It is cleared in prepare and set in
     * onRenderers.
     */
    private TrackRenderer mVideoRenderer;
    /**
     * Pending build callback. prepare and releaseResources cancel it so that a stale build result
     * is dropped.
     */
    private InternalRendererBuilderCallback mBuilderCallback;

    // UI Components
    private ViewGroup mSurfacePlaceholder;
    protected SurfaceView mSurfaceView;

    // Player status enums
    private static final int STATE_IDLE = 1;


    /**
     * Must run before any method that uses mContext or mPowerManager, such as acquireLocks,
     * getRendererBuilder or recreateSurfaceView.
     */
    protected void setContext(Context context) {
        mContext = context;
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        mPowerManager =(PowerManager) context.getSystemService(Context.POWER_SERVICE);
    }

    /**
     * Meant to be called on screen on/off changes. Going off saves the position and releases the
     * player but keeps the surface view. Coming back on after a recorded lock rebuilds the player,
     * and it resumes at the saved position.
     */
    protected void handleScreenLocking() {
        boolean isScreenOn;
        PowerManager powerManager = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
        // isInteractive exists from API 20, so older releases fall back to isScreenOn.
        if (Build.VERSION.SDK_INT < 20)
        {
            isScreenOn = powerManager.isScreenOn();
        }
        else
        {
            // Android-L
            isScreenOn = powerManager.isInteractive();
        }
        // Requiring mWasLocked means repeated screen-on events without a lock between them do not
        // rebuild the player.
        if (isScreenOn && mWasLocked) {
            Log.d(TAG, "screen has been unlocked");
            mWasLocked = false;
            initializePlayer();
        } else if (!isScreenOn) {
            Log.d(TAG, "screen has been locked");
            mWasLocked = true;
            // The position is saved only while a player exists. mWasPaused makes the next
            // initializePlayer seek back to it and resume.
            if (mPlayer != null) {
                mModel.position = getCurrentPosition();
                mWasPaused = true;
            }
            onPlayerStatusChanged(PlaybackStatus.STOPPED);
            releaseResources(false);
        }
    }


    /**
     * Single exit point for every error source in this class. It only logs and notifies the
     * listener, and playback is not stopped here.
     */
    private void onPlayerError(String message) {
        Log.e(TAG, "onPlayerError: " + message);
        if (mPlayerErrorListener != null) {
            Log.d(CyrenoPlayer.TAG, "Dispatching onPlayerError event with message: " + message);
            mPlayerErrorListener.onPlayerError(message);
        }
    }


    private void acquireLocks() {
        // PARTIAL_WAKE_LOCK                                = 1
        // SCREEN_DIM_WAKE_LOCK                             = 6
        // SCREEN_BRIGHT_WAKE_LOCK                          = 10
        // FULL_WAKE_LOCK                                   = 26
        // PROXIMITY_SCREEN_OFF_WAKE_LOCK                   = 32
        // ACQUIRE_CAUSES_WAKEUP                            = 268435456
        // ON_AFTER_RELEASE                                 = 536870912

        if (mWakeLock == null)
            mWakeLock = mPowerManager.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.SCREEN_BRIGHT_WAKE_LOCK,
                    "Video Player Android");
        // Wake locks count acquisitions by default, so the isHeld checks keep repeated calls from
        // stacking up counts that one release would not undo.
        if (!mWakeLock.isHeld())
            mWakeLock.acquire();

        if (mDimLock == null)
            mDimLock = mPowerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK,
                    "Video Player Android");
        if (!mDimLock.isHeld())
            mDimLock.acquire();
    }

    private void releaseLocks() {
        // References are dropped after release, so acquireLocks creates fresh locks next time.
        if (mWakeLock != null && mWakeLock.isHeld()) {
            mWakeLock.release();
            mWakeLock = null;
        }


        if (mDimLock != null && mDimLock.isHeld()) {
            mDimLock.release();
            mDimLock = null;
        }
    }

    protected void initializePlayer() {

        // Releasing first means a second initializePlayer never leaves two players, pending builds
        // or held locks alive.
        releaseResources(false);
        mRendererBuilder = getRendererBuilder();
        // The last two arguments are the buffering thresholds in milliseconds: 1000 before
        // playback starts and 5000 after a rebuffer.
        mPlayer = ExoPlayer.Factory.newInstance(RENDERER_COUNT, 1000, 5000);
        mPlayer.addListener(this);
        // Bound to the current thread's Looper, so initializePlayer must run on a thread that has
        // one.
        mMainHandler = new Handler();

        // Resetting the last reported state makes the BUILDING report from prepare count as a
        // change and reach onStateChanged.
        mLastReportedPlaybackState = STATE_IDLE;
        mRendererBuildingState = RENDERER_BUILDING_STATE_IDLE;

        mSelectedTracks = new int[RENDERER_COUNT];

        // Subtitles start disabled both in the cache and in the player. onPlayerPrepared later
        // applies selectedSubtitleIndex through selectTrack.
        mSelectedTracks[TYPE_TEXT] = -1;
        mPlayer.setSelectedTrack(TYPE_TEXT, -1);


        // The seek is issued before prepare, so a rebuilt player resumes where the torn-down one
        // stopped.
        if (mWasPaused) {
            mPlayer.seekTo(mModel.position);
        }
        prepare();
    }

    protected void startPlayerPlayback() {
        // Requires a live player and a prepared model, and skips when already PLAYING, so repeated
        // calls neither re-acquire the locks nor re-send PLAYING.
        if (mPlayer != null && mModel.readyForPlay && !mModel.playbackStatus.equals(PlaybackStatus.PLAYING)) {
            Log.i(TAG, "Starting playback in startPlayerPlayback");
            setPlayWhenReady(true);
            acquireLocks();
            onPlayerStatusChanged(PlaybackStatus.PLAYING);
        }
    }



    private RendererBuilder getRendererBuilder() {
        String userAgent = Util.getUserAgent(mContext, "ExoPlayer");

        WidevineMediaDrmCallback widevineMediaDrmCallback =null;
        // A DRM callback is created only when a licence server is set. Otherwise null is passed
        // and the builder gets no licence callback.
        if (!TextUtils.isEmpty(mModel.licenceServer)) {
            widevineMediaDrmCallback = new WidevineMediaDrmCallback(mModel.licenceServer);
        }
       return new DashRendererBuilder(mContext, userAgent, mModel.videoUrl,
                widevineMediaDrmCallback);
    }



    /**
     * Maps player states to PlaybackStatus. For example, while PLAYING a BUFFERING report stores
     * PLAYING and emits LOADING, and the next READY clears buffering and emits PLAYING again. A
     * READY with neither buffering nor preparing pending does nothing.
     */
    private void onStateChanged(int playbackState) {
        switch (playbackState) {
            case ExoPlayer.STATE_IDLE:
                Log.d(TAG, "Status: idle");
                break;
            case ExoPlayer.STATE_PREPARING:
                Log.d(TAG, "Status: preparing");
                onPlayerStatusChanged(PlaybackStatus.PREPARING);
                mPreparing = true;
                break;
            case ExoPlayer.STATE_BUFFERING:
                Log.d(TAG, "Status: buffering, mModel.playbackStatus = " + mModel.playbackStatus.name());
                // Buffering during the initial PREPARING phase is not shown as loading, so the
                // listener sees PREPARING and then PREPARED.
                if (!mModel.playbackStatus.equals(PlaybackStatus.PREPARING)) {
                    setLoadingState();
                }
                break;
            case ExoPlayer.STATE_READY:
                Log.d(TAG, "Status: ready, mModel.buffering = " + mModel.buffering + " mPreparing = " + mPreparing);
                if (mModel.buffering) {
                    mModel.buffering = false;
                    Log.d(TAG, "Status: Buffering finished, returning state: " + mModel.prevPlaybackStatus.name());
                    onPlayerStatusChanged(mModel.prevPlaybackStatus);
                } else if (mPreparing) {
                    mPreparing = false;
                    onPlayerPrepared();
                }
                break;
            case ExoPlayer.STATE_ENDED:
                Log.d(TAG, "Status: ended");
                // stop sends STOPPED before the finish event reaches the listener.
                stop();
                onPlayerDidFinish();
                break;
            default:
                Log.d(TAG, "Status: unknown");
                onPlayerStatusChanged(PlaybackStatus.UNKNOWN);
        }
    }


    /**
     * Also called by selectTrack, so a track switch shows LOADING until READY restores the earlier
     * status.
     */
    protected void setLoadingState() {
        Log.d(TAG, "Status: Loading");
        mModel.buffering = true;
        // prevPlaybackStatus is not overwritten while already LOADING, so restoring goes back to
        // the status from before the first loading, never to LOADING itself.
        if (!mModel.playbackStatus.equals(PlaybackStatus.LOADING)) {
            mModel.prevPlaybackStatus = mModel.playbackStatus;
        }
        onPlayerStatusChanged(PlaybackStatus.LOADING);
    }


    private void onPlayerPrepared() {
        // Track lists are read only when a surface view exists and is ready. Otherwise the model
        // keeps its earlier lists.
        if (mPlayer != null && mSurfaceView != null) {
            if (mModel.surfaceReady) {
                pushSurface();
                mModel.audioTracks = getTracks(TYPE_AUDIO);
                mModel.subtitleTracks = getTracks(TYPE_TEXT);
                mModel.videoTracks = getTracks(TYPE_VIDEO);
            }
        }
        // An audio index of 0 matches the zero-filled cache and returns early, while any other
        // index switches the track and enters the loading state.
        selectTrack(TYPE_AUDIO, mModel.selectedAudioIndex);
        selectTrack(TYPE_TEXT, mModel.selectedSubtitleIndex);
        onPlayerStatusChanged(PlaybackStatus.PREPARED);
        // Set after PREPARED is sent, and needed before initializeVideoPlayback because
        // startPlayerPlayback checks readyForPlay.
        mModel.readyForPlay = true;
        initializeVideoPlayback();
    }



    private void initializeVideoPlayback() {
        Log.d(TAG, "Start video playback");
        Log.d(TAG, "current position is " + mModel.position);
        Log.d(TAG, "Player is null: " + (mPlayer == null));
        Log.d(TAG, "Surface is ready: " + mModel.surfaceReady);
        Log.d(TAG, "Ready for play: " + mModel.readyForPlay);
        Log.i(TAG, "Video can be played!");
        // A resumed session always restarts and clears the flag, while a fresh one starts only
        // when auto start is on.
        if (mWasPaused) {
            mWasPaused = false;
            startPlayerPlayback();
        } else if (mShouldAutoStart) {
            startPlayerPlayback();
        }
    }



    /******************************* Renderer event listener interface methods ******************************/


    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        Log.i(TAG, "onVideoSizeChanged called: " + width + ":" + height );

        // The layout is computed from mVideoFormat and the placeholder size, not from the width
        // and height passed in.
        calculateScreenSize();
        if (mPlayerInfoListener != null) {
            Log.d(CyrenoPlayer.TAG, "Dispatching onVideoSizeChanged event with width: " + width + " and height: " + height);
            mPlayerInfoListener.onVideoSizeChanged(width, height);
        }

    }

    /**
     * Required by the renderer and source listener interfaces. These events are ignored.
     */
    @Override
    public void onDrawnToSurface(Surface surface) {

    }

    @Override
    public void onDroppedFrames(int count, long elapsed) {

    }

    @Override
    public void onBandwidthSample(int elapsedMs, long bytes, long bitrateEstimate) {

    }

    @Override
    public void onLoadStarted(int sourceId, long length, int type, int trigger, Format format, long mediaStartTimeMs,
            long mediaEndTimeMs) {

    }

    @Override
    public void onLoadCompleted(int sourceId, long bytesLoaded, int type, int trigger, Format format,
            long mediaStartTimeMs, long mediaEndTimeMs, long elapsedRealtimeMs, long loadDurationMs) {

    }

    @Override
    public void onLoadCanceled(int sourceId, long bytesLoaded) {

    }

    @Override
    public void onDecoderInitialized(String decoderName, long elapsedRealtimeMs, long initializationDurationMs) {

    }

    @Override
    public void onAudioTrackInitializationError(AudioTrack.InitializationException e) {
        // Each renderer, source and DRM error below is prefixed with its source name and passed to
        // onPlayerError, with no change to player state.
        onPlayerError("onAudioTrackInitializationError: " + e.getMessage());
    }

    @Override
    public void onAudioTrackWriteError(AudioTrack.WriteException e) {
        onPlayerError("onAudioTrackWriteError: " + e.getMessage());
    }

    @Override
    public void onDecoderInitializationError(MediaCodecTrackRenderer.DecoderInitializationException e) {
        onPlayerError("onDecoderInitializationError: " + e.getMessage());
    }

    @Override
    public void onCryptoError(MediaCodec.CryptoException e) {
        onPlayerError("onCryptoError: " + e.getMessage());
    }

    @Override
    public void onLoadError(int sourceId, IOException e) {
        onPlayerError("onLoadError: " + e.getMessage());
    }




    // MediaDrm Listener interface methods
    @Override
    public void onDrmKeysLoaded() {

    }

    @Override
    public void onDrmSessionManagerError(Exception e) {
        onPlayerError("onDrmSessionManagerError: " + e.getMessage());
    }



    /**
     * Reached from onRenderersError when the renderer builder fails.
     */
    private void onRendererInitializationError(Exception e) {
        onPlayerError("onRendererInitializationError: " + e.getMessage());
    }


    private void onPlayerStatusChanged(PlaybackStatus playerStatus) {
        // The model is updated even when no listener is set, so guards such as the one in
        // startPlayerPlayback see the latest status.
        mModel.playbackStatus = playerStatus;
        if (mPlayerStatusListener != null) {
            mPlayerStatusListener.onPlayerStatusChanged(playerStatus);
            Log.d(CyrenoPlayer.TAG, "Dispatching onPlayerStatusChanged event with value: " + playerStatus.name());
        }
    }



    private void onPlayerDidFinish() {
        if (mPlayerStatusListener != null) {
            Log.d(CyrenoPlayer.TAG, "Dispatching onPlayerDidFinish event.");
            mPlayerStatusListener.onPlayerDidFinish();
        }
    }



    /**
     * Stops the player without releasing it. Only releaseResources frees it.
     */
    protected void stop() {
        if (mPlayer != null)
            mPlayer.stop();

        releaseLocks();
        onPlayerStatusChanged(PlaybackStatus.STOPPED);
    }



    /**
     * Replaces any earlier view: releaseSurfaceComponents unhooks and clears the old one, so
     * setSurfaceView sees no current view and just stores the new one and marks the surface ready.
     * The player is rebuilt there only if a rebuild was deferred.
     */
    protected void recreateSurfaceView(ViewGroup placeholderView) {
        if (placeholderView == null) {
            Log.e(TAG, "Placeholder for surface view cannot be null");
        } else {
            releaseSurfaceComponents();
            mSurfacePlaceholder = placeholderView;
            SurfaceView newSurfaceView = new SurfaceView(mContext);
            mSurfacePlaceholder.removeAllViews();
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            newSurfaceView.setLayoutParams(layoutParams);
            // The holder callback is registered before the view is attached, so its surfaceCreated
            // reaches setSurfaceView.
            newSurfaceView.getHolder().addCallback(this);
            newSurfaceView.setClickable(false);
            newSurfaceView.setFocusable(false);
            mSurfacePlaceholder.addView(newSurfaceView);
            setSurfaceView(newSurfaceView);
            mSurfacePlaceholder.addOnLayoutChangeListener(this);
        }
    }


    /***** View.OnLayoutChangeListener methods *******/

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight,
                               int oldBottom) {

        Log.d(TAG, String.format("Placeholder  left = %d right = %d  top = %d bottom = %d",
                left,right,top,bottom));

        Log.d(TAG, String.format("Placeholder  oldLeft = %d oldRight = %d  oldTop = %d oldBottom = %d",
                oldLeft,oldRight,oldTop,oldBottom));

        // The surface is rescaled only when the placeholder bounds actually changed.
        if (left != oldLeft || right != oldRight || top != oldTop || bottom != oldBottom) {
            Log.d(TAG, "Placeholder Layout changed");
            calculateScreenSize();
        }
    }


    /***************************** SurfaceHolder.Callback methods *************************************/
    private void setSurfaceView(SurfaceView surfaceView) {
        Log.d(TAG, "setSurfaceView(SurfaceView surfaceView): surfaceView: " + surfaceView);
        // A different view or null means the current surface is gone. The position is saved, the
        // player is released, and a rebuild is deferred. For example, surfaceDestroyed passes
        // null, which releases the player but keeps mSurfaceView. The next surfaceCreated then
        // passes that same view, so only the second block runs, and it calls initializePlayer,
        // which seeks back and resumes.
        if (mSurfaceView != null && !mSurfaceView.equals(surfaceView)) {
            if (surfaceView == null) {
                Log.d(TAG, "Received new surface which equals to null. Removing old surface reference and releasing player.");
            } else {
                Log.d(TAG, "Received new surface view while old is still exists in player. Removing old surface reference and releasing player.");
            }
            mWasPaused = true;
            mInitializeOnSurfaceSet = true;
            mModel.surfaceReady = false;
            if (mPlayer != null) {
                mModel.position = getCurrentPosition();
                releaseResources(false);
            }
        }


        // Runs for a new view, or for the same view when a rebuild is pending, so that the stored
        // view is reused after its surface is recreated.
        if (surfaceView != null && (!surfaceView.equals(mSurfaceView) || mInitializeOnSurfaceSet)) {
            Log.d(TAG, "Received new surface view. Reinitializing player");
            mSurfaceView = surfaceView;
            mModel.surfaceReady = true;
            if (mInitializeOnSurfaceSet) {
                mInitializeOnSurfaceSet = false;
                initializePlayer();
            }
        }

    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        // Both create and change pass the stored view rather than the holder, so they act only
        // when a rebuild is pending.
        setSurfaceView(mSurfaceView);
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        setSurfaceView(mSurfaceView);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        setSurfaceView(null);
    }




    /**
     * Fits the video inside the placeholder with its aspect ratio kept, and centers it. For
     * example, a 1000x500 video in a 1200x400 placeholder gives wr 1.2 and hr 0.8, so the width
     * becomes 400*2 = 800 and posX = 200. In a 1000x800 placeholder the height becomes 1000/2 =
     * 500 and posY = 150.
     */
    private void calculateScreenSize() {
        // Player, surface, placeholder and video format are all needed for scaling
        if (mPlayer == null || mSurfaceView == null ||
                mSurfacePlaceholder == null || mVideoFormat == null) return;

        float playerVideoWidth = mVideoFormat.width;
        float playerVideoHeight = mVideoFormat.height;

        float videoWidth = mSurfacePlaceholder.getWidth();
        float videoHeight = mSurfacePlaceholder.getHeight();

        Log.i(TAG, String.format("calculateScreenSize called @ video %fx%f - surface %fx%f" ,playerVideoWidth, playerVideoHeight,videoWidth,videoHeight));

        float wr = videoWidth/playerVideoWidth;
        float hr = videoHeight/playerVideoHeight;
        float ar = playerVideoWidth/playerVideoHeight;

        // if h == max, then w will be scaled to a smaller size
        if(wr > hr) {
            // The int casts drop fractional pixels before the result is stored back as a float.
            videoWidth = (int) (videoHeight*ar);
        } else {
            // h will be scaled
            videoHeight = (int) (videoWidth/ar);
        }

        if (mSurfaceView.getHolder() != null) {
            float posX = (mSurfacePlaceholder.getWidth() - videoWidth) / 2;
            float posY = (mSurfacePlaceholder.getHeight() - videoHeight) / 2;

            mSurfaceView.setX(posX);
            mSurfaceView.setY(posY);

            Log.i(TAG, String.format("Surface scaled to %fx%f" ,videoWidth, videoHeight));
            // Sets the buffer size of the surface. The view itself keeps its wrap_content layout.
            mSurfaceView.getHolder().setFixedSize((int)videoWidth,(int)videoHeight);
        }

    }



    /**
     * Order matters: locks are released first, then any pending renderer build is canceled, then
     * the player is stopped and freed. The building state returns to IDLE even when nothing was
     * running.
     */
    protected void releaseResources(boolean releaseSurfaceView) {
        releaseLocks();

        if (mBuilderCallback != null) {
            mBuilderCallback.cancel();
            mRendererBuilder.cancel();
            mBuilderCallback = null;
        }
        if (mPlayer != null) {
            // The listener is removed before stop and release, so this instance produces no more
            // state callbacks into this object.
            mPlayer.removeListener(this);
            mPlayer.stop();
            mPlayer.release();
            mPlayer = null;
        }

        if (releaseSurfaceView) {
            releaseSurfaceComponents();
        }

        mRendererBuildingState = RENDERER_BUILDING_STATE_IDLE;
    }

    /**
     * After the views are cleared, a live player gets pushSurface with no view. That sends a
     * blocking null surface, so the renderer stops using the old one.
     */
    private void releaseSurfaceComponents() {
        if (mSurfacePlaceholder != null) {
            mSurfacePlaceholder.removeOnLayoutChangeListener(this);
        }
        if (mSurfaceView != null && mSurfaceView.getHolder() != null) {
            mSurfaceView.getHolder().removeCallback(this);
        }
        if (mSurfacePlaceholder != null) {
            mSurfacePlaceholder.removeAllViews();
        }

        mSurfacePlaceholder = null;
        mSurfaceView = null;
        if (mPlayer != null) {
            pushSurface();
        }
    }

    /**
     * Video tracks are labelled by bitrate in kbps, so 2500000 becomes "2500" and NO_VALUE becomes
     * "0". Audio and text tracks are labelled by language, which may be null. Without a player the
     * result is an empty array.
     */
    private String[] getTracks(int type) {
        String[] tracks;
        if (mPlayer == null) {
            tracks = new String[0];
        } else {
            int tracksCount = mPlayer.getTrackCount(type);
            tracks = new String[tracksCount];
            for (int i = 0; i < tracksCount; i++) {
                MediaFormat mediaFormat = mPlayer.getTrackFormat(type, i);
                if (type == TYPE_VIDEO) {
                    tracks[i] = String.valueOf(mediaFormat.bitrate == MediaFormat.NO_VALUE ? 0 : mediaFormat.bitrate / 1000);
                } else {
                    tracks[i] = mediaFormat.language;
                }
            }
        }

        return tracks;
    }

    /**
     * Needs initializePlayer to have run, since both mSelectedTracks and mPlayer are used.
     * Selecting the current index again does nothing.
     */
    protected void selectTrack(int type, int index) {

        if (mSelectedTracks[type] == index) {
            return;
        }
        mSelectedTracks[type] = index;
        // Runs before the player's selection changes, so onCues still sees the old enabled text
        // track and sends an empty subtitle to the listener.
        if (type == TYPE_TEXT && index == -1) {
            onCues(Collections.<Cue>emptyList());
        }
        mPlayer.setSelectedTrack(type, index);
        // Video index 0 returns without a loading state. Any other video index waits for a format
        // change, and every audio change also enters loading, while text changes never do.
        if (type == TYPE_VIDEO) {
            if (index == 0) {
                return;
            }
            mWaitForVideoFormatChange = true;
       }
        if (type != TYPE_TEXT) {
            setLoadingState();
        }
    }




    /**
     * Stops the player if an earlier build completed, drops any pending callback and forgets the
     * old format and renderer. Marking BUILDING and reporting makes getPlaybackState return
     * PREPARING, which sets mPreparing through onStateChanged.
     */
    private void prepare() {
        if (mRendererBuildingState == RENDERER_BUILDING_STATE_BUILT) {
            mPlayer.stop();
        }
        if (mBuilderCallback != null) {
            mBuilderCallback.cancel();
        }
        mVideoFormat = null;
        mVideoRenderer = null;

        mRendererBuildingState = RENDERER_BUILDING_STATE_BUILDING;
        maybeReportPlayerState();

        mBuilderCallback = new InternalRendererBuilderCallback();
        // This object is passed as the builder callback, so results arrive directly at onRenderers
        // or onRenderersError below.
        mRendererBuilder.buildRenderers(this);
    }

    /**
     * Forwards builder results to the outer player until cancel is called, after which late
     * results are dropped.
     */
    private class InternalRendererBuilderCallback implements RendererBuilderCallback {
        private boolean canceled;

        private void cancel() {
            canceled = true;
        }

        @Override
        public void onRenderers(TrackRenderer[] renderers, BandwidthMeter bandwidthMeter) {
            if (!canceled) {
                BasePlayer.this.onRenderers(renderers, bandwidthMeter);
            }
        }

        @Override
        public void onRenderersError(Exception e) {
            if (!canceled) {
                BasePlayer.this.onRenderersError(e);
            }
        }
    }


/*************************************************************************************************************
 *                          RenderBuilderCallback methods
 ********************************************************************************************************/

    @Override
    public void onRenderers(TrackRenderer[] renderers, BandwidthMeter bandwidthMeter) {

        mBuilderCallback = null;
        // The loop reads RENDERER_COUNT entries, so the builder's array must have at least four.
        // Empty slots become dummy renderers, so the player gets one renderer per slot.
        for (int i = 0; i < RENDERER_COUNT; i++) {
            if (renderers[i] == null) {
                // Convert a null renderer to a dummy renderer.
                renderers[i] = new DummyTrackRenderer();
            }
        }
        // Complete preparation.
        mVideoRenderer = renderers[TYPE_VIDEO];

        // The surface is sent before prepare, so the video renderer has a target from the start.
        pushSurface();
        mPlayer.prepare(renderers);
        // From here until the player leaves idle, getPlaybackState still reports PREPARING.
        mRendererBuildingState = RENDERER_BUILDING_STATE_BUILT;
    }

    @Override
    public void onRenderersError(Exception e) {
        mBuilderCallback = null;
        onRendererInitializationError(e);
        // With the state back to IDLE, the report reflects the player's real state instead of
        // PREPARING.
        mRendererBuildingState = RENDERER_BUILDING_STATE_IDLE;
        maybeReportPlayerState();

    }



    /****************************************************************************************************
     *                                 Exoplayer interface methods
     ****************************************************************************************************/

    private void setPlayWhenReady(boolean playWhenReady) {
        mPlayer.setPlayWhenReady(playWhenReady);
    }


    private int getPlaybackState() {
        // A pending build counts as preparing even though the player itself is still idle.
        if (mRendererBuildingState == RENDERER_BUILDING_STATE_BUILDING) {
            return ExoPlayer.STATE_PREPARING;
        }
        int playerState = mPlayer.getPlaybackState();
        if (mRendererBuildingState == RENDERER_BUILDING_STATE_BUILT && playerState == ExoPlayer.STATE_IDLE) {
            // This is an edge case where the renderers are built, but are still being passed to the
            // player's playback thread.
            return ExoPlayer.STATE_PREPARING;
        }
        return mPlayer.getPlaybackState();
    }




    /**
     * Position in milliseconds. The player must exist.
     */
    private long getCurrentPosition() {
        return mPlayer.getCurrentPosition();
    }



    protected Looper getPlaybackLooper() {
        return mPlayer.getPlaybackLooper();
    }



    protected Handler getMainHandler() {
        return mMainHandler;
    }


    /**************************************************************************************************
     *                                      Exoplayer Listener methods
     **************************************************************************************************/

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // Both arguments are ignored. maybeReportPlayerState reads the current values itself and
        // drops reports that repeat the last one.
        maybeReportPlayerState();
    }

    @Override
    public void onPlayerError(ExoPlaybackException exception) {
        // Resetting the building state stops getPlaybackState from masking an idle player as
        // preparing.
        mRendererBuildingState = RENDERER_BUILDING_STATE_IDLE;
        onPlayerError(exception.getMessage());
    }

    @Override
    public void onPlayWhenReadyCommitted() {

    }




    @Override
    public void onDownstreamFormatChanged(int sourceId, Format format, int trigger, long mediaTimeMs) {
        // Only events whose source id equals the video track index update the format. The pending
        // flag turns the first such change after a video switch into a READY that ends the loading
        // state.
        if (sourceId == TYPE_VIDEO) {
            mVideoFormat = format;

            if (mWaitForVideoFormatChange) {
                mWaitForVideoFormatChange = false;
                onStateChanged(ExoPlayer.STATE_READY);
            }
        }
    }

    @Override
    public void onUpstreamDiscarded(int sourceId, long mediaStartTimeMs, long mediaEndTimeMs) {
        // Do nothing.
    }

    /**
     * A change in playWhenReady alone also re-runs onStateChanged with the same state, which for
     * READY with nothing pending does nothing.
     */
    private void maybeReportPlayerState() {
        boolean playWhenReady = mPlayer.getPlayWhenReady();
        int playbackState = getPlaybackState();
        if (mLastReportedPlayWhenReady != playWhenReady || mLastReportedPlaybackState != playbackState) {
            onStateChanged(playbackState);
            mLastReportedPlayWhenReady = playWhenReady;
            mLastReportedPlaybackState = playbackState;
        }
    }

    /**
     * With no renderer built, nothing is sent. A missing view or holder sends null to detach the
     * surface.
     */
    private void pushSurface() {
        Surface surface = null;
        if (mSurfaceView != null && mSurfaceView.getHolder() != null) {
            surface = mSurfaceView.getHolder().getSurface();
        }
        if (mVideoRenderer != null) {
            if (surface == null) {
                // Block to ensure the surface is not accessed after the inputs are released.
                mPlayer.blockingSendMessage(mVideoRenderer, MediaCodecVideoTrackRenderer.MSG_SET_SURFACE, null);
            } else {
                mPlayer.sendMessage(mVideoRenderer, MediaCodecVideoTrackRenderer.MSG_SET_SURFACE, surface);
            }
        }
    }

    /*******************************************************************************************************
     *                                  Text Renderer Interface methods
     *******************************************************************************************************/
    @Override
    public void onCues(List<Cue> cues) {
        // Only the first cue's text is forwarded. An empty or null list clears the subtitle with
        // an empty string, and nothing is sent while text is disabled or no listener is set.
        if (mPlayerInfoListener != null && mPlayer.getSelectedTrack(TYPE_TEXT) != -1) {
            if (cues != null && cues.size() > 0 ) {
                String cue = cues.get(0).text.toString();
                Log.d(CyrenoPlayer.TAG, "Dispatching onSubtitleUpdate event with text: " + cue);
                mPlayerInfoListener.onSubtitleUpdate(cue);
            } else {
                mPlayerInfoListener.onSubtitleUpdate("");
            }
        }
    }

    /**
     * Available range updates are ignored.
     */
    @Override
    public void onAvailableRangeChanged(TimeRange availableRange) {

    }
}
