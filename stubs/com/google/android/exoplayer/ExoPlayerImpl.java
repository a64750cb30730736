/*
 * Stands in for ExoPlayer r1.5.x's player implementation, the one ExoPlayer.Factory returns. It
 * decodes nothing. prepare() goes to STATE_PREPARING and hands the renderers to a playback thread
 * that prepares them (a renderer with DRM fetches its keys there); then the player goes through
 * STATE_BUFFERING to STATE_READY and enables the selected track of each renderer, or, when a
 * renderer fails, back to STATE_IDLE with onPlayerError. stop() returns to STATE_IDLE. Listeners
 * hear each change on the handler of the thread that made the player. The position runs with
 * the clock while the player is ready and set to play.
 */
package com.google.android.exoplayer;

import android.os.ConditionVariable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;

import java.util.concurrent.CopyOnWriteArraySet;

final class ExoPlayerImpl implements ExoPlayer {

    private final Handler eventHandler;
    private final HandlerThread playbackThread;
    private final Handler playbackHandler;
    private final CopyOnWriteArraySet<Listener> listeners = new CopyOnWriteArraySet<>();
    private final int[] selectedTracks;

    private TrackRenderer[] renderers;
    private int playbackState = STATE_IDLE;
    private boolean playWhenReady;
    private boolean released;
    /**
     * Counts prepare, stop and release calls, so that a preparation finishing after a later call
     * is dropped.
     */
    private int preparation;
    private long positionMs;
    private long positionUpdateTimeMs;

    ExoPlayerImpl(int rendererCount) {
        eventHandler = new Handler();
        playbackThread = new HandlerThread("ExoPlayer:Playback");
        playbackThread.start();
        playbackHandler = new Handler(playbackThread.getLooper());
        selectedTracks = new int[rendererCount];
    }

    @Override
    public Looper getPlaybackLooper() {
        return playbackThread.getLooper();
    }

    @Override
    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    @Override
    public int getPlaybackState() {
        return playbackState;
    }

    @Override
    public void prepare(final TrackRenderer... renderers) {
        this.renderers = renderers;
        final int token = ++preparation;
        setPlaybackState(STATE_PREPARING);
        playbackHandler.post(new Runnable() {
            @Override
            public void run() {
                ExoPlaybackException error = null;
                try {
                    for (TrackRenderer renderer : renderers) {
                        renderer.prepare();
                    }
                } catch (ExoPlaybackException e) {
                    error = e;
                }
                final ExoPlaybackException result = error;
                eventHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (token == preparation) {
                            onPrepared(result);
                        }
                    }
                });
            }
        });
    }

    private void onPrepared(ExoPlaybackException error) {
        if (error != null) {
            renderers = null;
            for (Listener listener : listeners) {
                listener.onPlayerError(error);
            }
            setPlaybackState(STATE_IDLE);
            return;
        }
        setPlaybackState(STATE_BUFFERING);
        for (int i = 0; i < renderers.length; i++) {
            if (selectedTracks[i] != -1) {
                renderers[i].enable(selectedTracks[i]);
            }
        }
        setPlaybackState(STATE_READY);
    }

    @Override
    public int getTrackCount(int rendererIndex) {
        return renderers == null ? 0 : renderers[rendererIndex].getTrackCount();
    }

    @Override
    public MediaFormat getTrackFormat(int rendererIndex, int trackIndex) {
        return renderers[rendererIndex].getFormat(trackIndex);
    }

    @Override
    public void setSelectedTrack(int rendererIndex, int trackIndex) {
        selectedTracks[rendererIndex] = trackIndex;
        if (playbackState == STATE_READY && trackIndex != -1) {
            renderers[rendererIndex].enable(trackIndex);
        }
    }

    @Override
    public int getSelectedTrack(int rendererIndex) {
        return selectedTracks[rendererIndex];
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady != playWhenReady) {
            updatePosition();
            this.playWhenReady = playWhenReady;
            notifyStateChanged();
            eventHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (Listener listener : listeners) {
                        listener.onPlayWhenReadyCommitted();
                    }
                }
            });
        }
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    /**
     * Only the clock position moves here: no renderer hears of the seek and the state stays as it
     * was, unlike ExoPlayer, which passes the seek to its renderers on the playback thread and
     * goes back to buffering.
     */
    @Override
    public void seekTo(long positionMs) {
        this.positionMs = positionMs;
        positionUpdateTimeMs = SystemClock.elapsedRealtime();
    }

    /**
     * Here stop only drops the renderers, with no call to any of them, unlike ExoPlayer, which
     * stops and disables each renderer on the playback thread.
     */
    @Override
    public void stop() {
        preparation++;
        renderers = null;
        setPlaybackState(STATE_IDLE);
    }

    /**
     * Here release only drops the renderers and quits the playback thread, with no call to any
     * renderer, unlike ExoPlayer, whose release releases each renderer on the playback thread and
     * waits until that is done.
     */
    @Override
    public void release() {
        preparation++;
        renderers = null;
        released = true;
        playbackThread.quit();
    }

    @Override
    public void sendMessage(final TrackRenderer target, final int messageType, final Object message) {
        playbackHandler.post(new Runnable() {
            @Override
            public void run() {
                target.handleMessage(messageType, message);
            }
        });
    }

    @Override
    public void blockingSendMessage(final TrackRenderer target, final int messageType, final Object message) {
        if (released) {
            return;
        }
        final ConditionVariable handled = new ConditionVariable();
        playbackHandler.post(new Runnable() {
            @Override
            public void run() {
                target.handleMessage(messageType, message);
                handled.open();
            }
        });
        handled.block();
    }

    @Override
    public long getCurrentPosition() {
        if (playWhenReady && playbackState == STATE_READY) {
            return positionMs + SystemClock.elapsedRealtime() - positionUpdateTimeMs;
        }
        return positionMs;
    }

    private void updatePosition() {
        positionMs = getCurrentPosition();
        positionUpdateTimeMs = SystemClock.elapsedRealtime();
    }

    private void setPlaybackState(int playbackState) {
        if (this.playbackState != playbackState) {
            updatePosition();
            this.playbackState = playbackState;
            notifyStateChanged();
        }
    }

    private void notifyStateChanged() {
        for (Listener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, playbackState);
        }
    }
}
