// Stand-in for the YouTube Android Player API's YouTubePlayerSupportFragment (the API is not on Maven
// Central): a plain player that shows which video is cued and decodes nothing. As on the real player,
// a tap on the picture plays (told to the playback listener) and a tap on the fullscreen control asks
// for fullscreen or back (told to the fullscreen listener).
package com.google.android.youtube.player;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * initialize is answered once the fragment's view exists, with success and a stand-in player.
 */
public class YouTubePlayerSupportFragment extends Fragment implements YouTubePlayer.Provider {
    private YouTubePlayer.OnInitializedListener initializedListener;
    private FrameLayout view;
    private TextView picture;
    private TextView fullscreenControl;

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
        view = new FrameLayout(inflater.getContext());
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        view.setBackgroundColor(Color.BLACK);
        picture = new TextView(inflater.getContext());
        picture.setTextColor(Color.WHITE);
        picture.setGravity(Gravity.CENTER);
        view.addView(picture, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        fullscreenControl = new TextView(inflater.getContext());
        fullscreenControl.setText("[ ]");
        fullscreenControl.setTextColor(Color.WHITE);
        view.addView(fullscreenControl, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END));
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
        picture = null;
        fullscreenControl = null;
        super.onDestroyView();
    }

    private void reportInitialized() {
        final StandInPlayer player = new StandInPlayer();
        picture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                player.play();
            }
        });
        fullscreenControl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                player.requestFullscreen();
            }
        });
        initializedListener.onInitializationSuccess(this, player, false);
    }

    private class StandInPlayer implements YouTubePlayer {
        private boolean fullscreen;
        private OnFullscreenListener fullscreenListener;
        private PlaybackEventListener playbackEventListener;

        @Override
        public void cueVideo(String videoId) {
            if (picture != null) {
                picture.setText(videoId);
            }
        }

        void play() {
            if (playbackEventListener != null) {
                playbackEventListener.onPlaying();
            }
        }

        /**
         * Asks for the other state; the app lays fullscreen out itself and sets it on the player.
         */
        void requestFullscreen() {
            if (fullscreenListener != null) {
                fullscreenListener.onFullscreen(!fullscreen);
            }
        }

        @Override
        public void setFullscreen(boolean fullscreen) {
            this.fullscreen = fullscreen;
        }

        @Override
        public void setFullscreenControlFlags(int controlFlags) {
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
