package com.zentevio.ccmradio.xwlib;

import android.content.Context;

/**
 * A base class whose defaults do nothing: handleKey returns false, and start, stop and onTouch are
 * empty.
 */
public class Control {

    public interface StopListener {
        void onEvent();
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
    protected PlaybackListener boolListener = null;
    protected StopListener callback = null;


    protected Control(int type) {
        this.type = type;
    }

    public boolean handleKey(Context c, String key) {
        return false;
    }
    public void start() {}
    public void stop() {}
    public int getState() {
        return state;
    }
    public void setBoolListener(PlaybackListener listener) {
        this.boolListener = listener;
    }
    public void setCallback(StopListener callback) {
        this.callback = callback;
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

    public void onTouch(float x, float y) {

    }
}
