/*
 * Holds the state and listeners shared by the players. Subclasses override play, start, stop and
 * setVolume, and report progress through setState and the listener fields. state starts at 1, and
 * type is fixed by the subclass constructor: SystemPlayer passes 1 and VideoPlayer passes 2. The
 * constructor is protected, so outside this package only a subclass can create a Player.
 */
package com.zentevio.ccmradio.xwlib;

import android.content.Context;

/**
 * A base class whose defaults do nothing: play returns false, and start, stop and setVolume are
 * empty.
 */
public class Player {

    public interface StopListener {
        void onStop();
    }

    public interface PlaybackListener {
        void onChanged(boolean active);
    }

    public interface StateListener {
        void onStateChanged(int state);
    }

    protected int type = 1;                  // 속성

    protected int state = 1;
    // ********** 콜백
    protected StateListener stateListener = null;
    protected PlaybackListener playbackListener = null;
    protected StopListener stopListener = null;


    protected Player(int type) {
        this.type = type;
    }

    public boolean play(Context context, String url) {
        return false;
    }
    public void start() {}
    public void stop() {}
    public int getState() {
        // SystemPlayer sets 1 on stop, 2 while preparing and 3 once playing.
        return state;
    }
    public void setPlaybackListener(PlaybackListener listener) {
        this.playbackListener = listener;
    }
    public void setStopListener(StopListener listener) {
        this.stopListener = listener;
    }

    /**
     * The listener fires only on a real change; setting the same state again is silent.
     */
    protected void setState(int state) {
        if (this.state != state) {
            this.state = state;

            if (stateListener != null)
                stateListener.onStateChanged(state);
        }

    }

    public void setVolume(float left, float right) {

    }
}
