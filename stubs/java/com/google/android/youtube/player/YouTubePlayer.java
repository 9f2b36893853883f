// Stand-in for the YouTube player library (not served here): the player and its listeners.
package com.google.android.youtube.player;

public interface YouTubePlayer {
    interface Provider {
    }

    enum PlayerStyle { DEFAULT }

    enum ErrorReason { UNKNOWN }

    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
    }

    interface PlayerStateChangeListener {
        void onLoading();

        void onLoaded(String videoId);

        void onAdStarted();

        void onVideoStarted();

        void onVideoEnded();

        void onError(ErrorReason reason);
    }

    interface OnFullscreenListener {
        void onFullscreen(boolean fullscreen);
    }

    void setPlayerStyle(PlayerStyle style);

    void setPlayerStateChangeListener(PlayerStateChangeListener listener);

    void setOnFullscreenListener(OnFullscreenListener listener);

    void cueVideo(String videoId);

    void play();

    void pause();

    void release();

    boolean isPlaying();

    void setFullscreen(boolean fullscreen);
}
