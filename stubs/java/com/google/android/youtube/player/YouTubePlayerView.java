// Stand-in for the YouTube player library (not served here): a View that shows no video. It
// initialises and its player reports to the listeners later on the main thread, as the real ones
// do: cueVideo gives onLoading and onLoaded, play gives onVideoStarted.
package com.google.android.youtube.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

public class YouTubePlayerView extends View implements YouTubePlayer.Provider {
    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initialize(String developerKey, final YouTubePlayer.OnInitializedListener listener) {
        final Player player = new Player();
        player.mainHandler.post(() -> listener.onInitializationSuccess(this, player, false));
    }

    static class Player implements YouTubePlayer {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        PlayerStateChangeListener stateListener;
        OnFullscreenListener fullscreenListener;
        boolean playing = false;

        @Override
        public void setPlayerStyle(PlayerStyle style) {
        }

        @Override
        public void setPlayerStateChangeListener(PlayerStateChangeListener listener) {
            stateListener = listener;
        }

        @Override
        public void setOnFullscreenListener(OnFullscreenListener listener) {
            fullscreenListener = listener;
        }

        @Override
        public void cueVideo(final String videoId) {
            playing = false;
            mainHandler.post(() -> {
                if (stateListener == null) return;
                stateListener.onLoading();
                stateListener.onLoaded(videoId);
            });
        }

        @Override
        public void play() {
            playing = true;
            mainHandler.post(() -> {
                if (stateListener != null) stateListener.onVideoStarted();
            });
        }

        @Override
        public void pause() {
            playing = false;
        }

        @Override
        public void release() {
            playing = false;
            stateListener = null;
        }

        @Override
        public boolean isPlaying() {
            return playing;
        }

        @Override
        public void setFullscreen(boolean fullscreen) {
            if (fullscreenListener != null) fullscreenListener.onFullscreen(fullscreen);
        }
    }
}
