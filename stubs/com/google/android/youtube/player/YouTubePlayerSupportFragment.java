// Stand-in for the YouTube Android Player API's YouTubePlayerSupportFragment (the API is not on Maven
// Central): a plain player that shows which video is cued and plays nothing.
package com.google.android.youtube.player;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * initialize is answered once the fragment's view exists, with success and a stand-in player.
 */
public class YouTubePlayerSupportFragment extends Fragment implements YouTubePlayer.Provider {
    private YouTubePlayer.OnInitializedListener initializedListener;
    private TextView view;

    public static YouTubePlayerSupportFragment newInstance() {
        return new YouTubePlayerSupportFragment();
    }

    @Override
    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        initializedListener = listener;
        if (view != null) {
            reportInitialized();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = new TextView(inflater.getContext());
        view.setBackgroundColor(Color.BLACK);
        view.setTextColor(Color.WHITE);
        view.setGravity(Gravity.CENTER);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (initializedListener != null) {
            reportInitialized();
        }
    }

    @Override
    public void onDestroyView() {
        view = null;
        super.onDestroyView();
    }

    private void reportInitialized() {
        initializedListener.onInitializationSuccess(this, new StandInPlayer(), false);
    }

    private class StandInPlayer implements YouTubePlayer {
        private boolean fullscreen;
        private int controlFlags;
        private OnFullscreenListener fullscreenListener;
        private PlaybackEventListener playbackEventListener;

        @Override
        public void cueVideo(String videoId) {
            if (view != null) {
                view.setText(videoId);
            }
        }

        @Override
        public void setFullscreen(boolean fullscreen) {
            this.fullscreen = fullscreen;
        }

        @Override
        public void setFullscreenControlFlags(int controlFlags) {
            this.controlFlags = controlFlags;
        }

        @Override
        public void setOnFullscreenListener(OnFullscreenListener listener) {
            fullscreenListener = listener;
        }

        @Override
        public void setPlaybackEventListener(PlaybackEventListener listener) {
            playbackEventListener = listener;
        }
    }
}
