package com.zentevio.ccmradio.xwlib;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

/**
 * Plays a url on android.media.MediaPlayer, prepared asynchronously: prepared reports true and
 * starts, an error reports false, and the end of the stream calls the stop callback.
 */
public class SystemPlayer extends Control {

    MediaPlayer player = null;

    public SystemPlayer() {
        this(1);
    }

    protected SystemPlayer(int type) {
        super(type);
    }

    @Override
    public boolean handleKey(Context c, String url) {
        stop();

        player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                setState(3);
                mp.start();
                if (boolListener != null) boolListener.onChanged(true);
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                stop();
                if (boolListener != null) boolListener.onChanged(false);
                return true;
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (callback != null) callback.onEvent();
            }
        });

        try {
            player.setDataSource(url);
            player.prepareAsync();
            setState(2);
            return true;
        } catch (Exception e) {
            stop();
            if (boolListener != null) boolListener.onChanged(false);
            return false;
        }
    }

    @Override
    public void stop() {
        if (player != null) {
            try {
                player.stop();
            } catch (Exception e) {
            }
            player.release();
            player = null;
        }
        setState(1);
    }

    @Override
    public void onTouch(float x, float y) {
        if (player != null) player.setVolume(x, y);
    }
}
