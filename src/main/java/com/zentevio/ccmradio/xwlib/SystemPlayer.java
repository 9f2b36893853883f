/*
 * Each call to play first stops and releases the previous MediaPlayer, then builds a new one, so
 * one instance plays one url at a time. play returns as soon as preparation is queued, and the
 * outcome arrives later through the listeners. state moves from 1 to 2 in play, from 2 to 3 once
 * prepared, and back to 1 on stop or on an error.
 */
package com.zentevio.ccmradio.xwlib;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

/**
 * Plays a url on android.media.MediaPlayer, prepared asynchronously: prepared reports true and
 * starts, an error reports false, and the end of the stream calls the stop listener.
 */
public class SystemPlayer extends Player {

    MediaPlayer player = null;

    public SystemPlayer() {
        this(1);
    }

    protected SystemPlayer(int type) {
        super(type);
    }

    @Override
    public boolean play(Context context, String url) {
        // Releasing the previous player first keeps the old stream from going on under the new
        // one.
        stop();

        player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                setState(3);
                mp.start();
                if (playbackListener != null) playbackListener.onChanged(true);
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Returning true tells MediaPlayer the error was handled, so it does not also call
                // the completion listener.
                stop();
                if (playbackListener != null) playbackListener.onChanged(false);
                return true;
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // The player is not released here, and state stays 3 until stop is called; what
                // happens next is up to the stop listener.
                if (stopListener != null) stopListener.onStop();
            }
        });

        try {
            player.setDataSource(url);
            player.prepareAsync();
            // State 2 is set only once prepareAsync has been queued. A bad url throws before this
            // point and lands in the catch.
            setState(2);
            return true;
        } catch (Exception e) {
            // A failure before preparation is reported twice: as the false return value and
            // through playbackListener.
            stop();
            if (playbackListener != null) playbackListener.onChanged(false);
            return false;
        }
    }

    @Override
    public void stop() {
        if (player != null) {
            try {
                // MediaPlayer.stop throws IllegalStateException in states such as idle or
                // preparing. The exception is ignored here so release still runs.
                player.stop();
            } catch (Exception e) {
            }
            player.release();
            player = null;
        }
        // setState(1) runs even with no player, but setState stays silent when the state is
        // already 1.
        setState(1);
    }

    @Override
    public void setVolume(float left, float right) {
        if (player != null) player.setVolume(left, right);
    }
}
