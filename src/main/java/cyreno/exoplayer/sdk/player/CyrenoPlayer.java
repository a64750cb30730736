/*
 * The public player API: it keeps the caller's settings in a PlayerModel and leaves the playback
 * work to inherited BasePlayer members. Use starts with initialize(context), which builds the
 * player and its model; setSurfacePlaceholder and setContentUrl supply the surface container and
 * URLs; prepareContentPlayback sets up playback, or defers it until a surface exists; play starts
 * it. Track setters store the chosen index in the model and pass selectTrack a group number: 0 for
 * video, 1 for audio, 2 for subtitles. Listeners go into inherited fields, and volume is read and
 * written on the system music stream.
 */
package cyreno.exoplayer.sdk.player;

import android.content.Context;
import android.media.AudioManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;

import cyreno.exoplayer.sdk.enums.PlaybackStatus;
import cyreno.exoplayer.sdk.interfaces.IPlayerErrorListener;
import cyreno.exoplayer.sdk.interfaces.IPlayerInfoListener;
import cyreno.exoplayer.sdk.interfaces.IPlayerStatusListener;
import cyreno.exoplayer.sdk.model.PlayerModel;

public class CyrenoPlayer extends BasePlayer
{
    /**
     * Same value that prepareContentPlayback gives the selected video index.
     */
    public static final int CYRENO_ADAPTIVE_BITRATE = 0;
    /**
     * Same value that prepareContentPlayback gives the selected subtitle index.
     */
    public static final int CYRENO_NO_SUBTITLES = -1;

    static final String TAG = CyrenoPlayer.class.getSimpleName();


    public void setSelectedAudioTrack(int trackId)
    {
        Log.d(TAG, "setSelectedAudioTrack(): set selected audio trackId: " + trackId);
        // The index is stored as given, with no range check here, before selectTrack applies it to
        // group 1.
        mModel.selectedAudioIndex = trackId;
        selectTrack(1, trackId);
    }

    public int getSelectedAudioTrack()
    {
        Log.d(TAG, "getSelectedAudioTrack(): selected audio track: " + mModel.selectedAudioIndex);
        return mModel.selectedAudioIndex;
    }

    public String[] getAudioTracks()
    {
        if (mModel.audioTracks != null)
            Log.d(TAG, "getAudioTracks() method called: " + TextUtils.join(";", mModel.audioTracks));
        else Log.d(TAG, "getAudioTracks() method called: no audio tracks available");
        // Returns the model's own array, or null when no audio tracks are known.
        return mModel.audioTracks;
    }

    public void setSelectedVideoTrack(int trackId)
    {
        Log.d(TAG, "setSelectedVideoTrack(): set selected video trackId: " + trackId);
        mModel.selectedVideoIndex = trackId;
        selectTrack(0, trackId);
    }

    public int getSelectedVideoTrack()
    {
        Log.d(TAG, "getSelectedVideoTrack(): selected video track: " + mModel.selectedVideoIndex);
        return mModel.selectedVideoIndex;
    }

    public String[] getVideoTracks()
    {
        if (mModel.videoTracks != null)
            Log.d(TAG, "getVideoTracks() method called: " + TextUtils.join(";", mModel.videoTracks));
        else Log.d(TAG, "getVideoTracks() method called: no video tracks available");
        return mModel.videoTracks;
    }

    public void setSelectedSubtitleTrack(int trackId)
    {
        Log.d(TAG, "setSelectedSubtitleTrack(): set selected subtitle trackId: " + trackId);
        mModel.selectedSubtitleIndex = trackId;
        selectTrack(2, trackId);
    }

    public int getSelectedSubtitleTrack()
    {
        Log.d(TAG, "getSelectedSubtitleTrack(): selected subtitle track: " + mModel.selectedSubtitleIndex);
        return mModel.selectedSubtitleIndex;
    }

    public String[] getSubtitleTracks()
    {
        if (mModel.subtitleTracks != null)
            Log.d(TAG, "getSubtitleTracks() method called: " + TextUtils.join(";", mModel.subtitleTracks));
        else Log.d(TAG, "getSubtitleTracks() method called: no subtitle tracks available");
        return mModel.subtitleTracks;
    }

    public PlaybackStatus getPlaybackStatus()
    {
        Log.d(TAG, "getPlaybackStatus(): playback status: " + mModel.playbackStatus);
        return mModel.playbackStatus;
    }

    public void setVolumeLevel(int level)
    {
        Log.d(TAG, "setVolumeLevel(int level): set volume level to " + level);
        // Flags 0 changes the device-wide music stream volume without showing the system volume
        // panel; the level is in that stream's own steps, not a percentage.
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, level, 0);
    }

    public int getVolumeLevel()
    {
        Log.d(TAG, "getVolumeLevel(): current volume level: " + mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        // Reads the system value each time, so it reflects changes made by hardware keys or other
        // apps, not only by setVolumeLevel.
        return mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }


    // player construction
    /**
     * Create a new player bound to the given context. To start playback you must call prepareContentPlayback()
     *
     * @param context Context object with reference to the current Activity (or any of it´s Fragment).
     * @return the new player
     * @see CyrenoPlayer#prepareContentPlayback(boolean)
     */
    public static CyrenoPlayer initialize(Context context)
    {
        Log.d(TAG, "initialize(Context context): context: " + context);
        // Each call makes a separate player with its own new model.
        CyrenoPlayer player = new CyrenoPlayer();
        PlayerModel model = new PlayerModel();
        Log.d(TAG, "initial playback status: " + model.playbackStatus);
        player.mModel = model;
        player.setContext(context);
        return player;
    }

    public void setSurfacePlaceholder(ViewGroup view)
    {
        Log.d(TAG, "setting surface placeholder");
        recreateSurfaceView(view);
    }

    public void setContentUrl(String videoUrl, String licenceServerUrl)
    {
        Log.d(TAG, "setContentUrl(String contentUrl, String licenseServerUrl): set content url to: " + videoUrl + " licenseServerUrl: " + licenceServerUrl);
        mModel.videoUrl = videoUrl;
        // Only stores the URLs; nothing loads until prepareContentPlayback(boolean) runs.
        mModel.licenceServer = licenceServerUrl;
    }

    public void prepareContentPlayback(String videoUrl, String licenceServerUrl, boolean playAfterPrepare)
    {
        Log.d(TAG, "prepareContentPlayback(String contentUrl, String licenseServerUrl, boolean autoStart): preparing content playback with url " + videoUrl + " licenseServerUrl: " + licenceServerUrl + " . Should auto start: " + playAfterPrepare);
        mModel.videoUrl = videoUrl;
        mModel.licenceServer = licenceServerUrl;
        // Stores the URLs exactly as setContentUrl does, then prepares with the given auto-start
        // choice.
        prepareContentPlayback(playAfterPrepare);
    }

    /**
     * Prepares playback of the content set via setContentUrl(). initialize(Context context) must be called first.
     * If no surface is set yet, the player is initialized once the surface is set.
     *
     * @param shouldAutoStart whether playback starts automatically once prepared
     */
    public void prepareContentPlayback(boolean shouldAutoStart)
    {
        Log.d(TAG, "prepareContentPlayback(boolean autoStart): should auto start: " + shouldAutoStart);
        // An existing player is stopped and released first so that preparation starts from
        // scratch; false is passed here where releasePlayer passes true.
        if (mPlayer != null)
        {
            stop();
            releaseResources(false);
        }

        // Selections return to their defaults: audio 0, video 0 (CYRENO_ADAPTIVE_BITRATE) and
        // subtitles -1 (CYRENO_NO_SUBTITLES); only the model changes, and selectTrack is not
        // called.
        mModel.selectedAudioIndex = 0;
        mModel.selectedSubtitleIndex = -1;
        mModel.selectedVideoIndex = 0;

        // Without a surface the player cannot be set up now, so only the flag is raised and
        // initializePlayer is not called.
        if (mSurfaceView == null){
            mInitializeOnSurfaceSet = true;
        }
        else{
            initializePlayer();
        }

        // The auto-start choice is stored in an inherited field rather than passed to
        // initializePlayer, and is assigned after that call returns.
        mShouldAutoStart = shouldAutoStart;
    }

    public void play()
    {
        Log.d(TAG, "play() method called");
        startPlayerPlayback();
    }

    public void stop()
    {
        Log.d(TAG, "stop() method called");
        // Adds only logging on top of BasePlayer.stop().
        super.stop();
    }


    public void setPlayerStatusListener(IPlayerStatusListener statusListener)
    {
        Log.d(TAG, "setPlayerStatusListener(IPlayerStatusListener listener): listener = " + statusListener);
        // Replaces any earlier listener, so only one of each kind is held; null is stored like any
        // other value.
        mPlayerStatusListener = statusListener;
    }

    public void setPlayerErrorListener(IPlayerErrorListener warningListener)
    {
        Log.d(TAG, "setPlayerErrorListener(IPlayerErrorListener listener): listener = " + warningListener);
        mPlayerErrorListener = warningListener;
    }

    public void setPlayerInfoListener(IPlayerInfoListener infoListener)
    {
        Log.d(TAG, "setPlayerInfoListener(IPlayerInfoListener listener): listener = " + infoListener);
        mPlayerInfoListener = infoListener;
    }

    /**
     * Releases the player resources. The player should be re-initialized with prepareContentPlayback().
     */

    public void releasePlayer()
    {
        Log.d(TAG, "releasePlayer() method called");
        releaseResources(true);
    }

    /**
     * When the host Activity (or any of it´s fragments)  is paused this method should be called
     */

    public void onPause()
    {
        Log.d(TAG, "onPause() method called");
        // Pause and resume make the same call with no argument, so this method itself does not
        // tell them apart.
        handleScreenLocking();
    }

    /**
     * When the host Activity (or any of it´s fragments)  is resumed this method should be called.
     */

    public void onResume()
    {
        Log.d(TAG, "onResume() method called");
        handleScreenLocking();
    }


}
