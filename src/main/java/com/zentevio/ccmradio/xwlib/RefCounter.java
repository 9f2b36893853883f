/*
 * Counts nested acquire and release calls so a subclass can run setup in onFirstAcquire and
 * teardown in onLastRelease, both empty here.
 */
package com.zentevio.ccmradio.xwlib;

import android.content.Context;

public class RefCounter {

    public interface Task {
        void run();
    }

    private int count = 0;

    protected Task listener = null;


    @Override
    public void finalize() {
        // reset calls onLastRelease even when nothing was acquired.
        reset();
    }

    public void acquire(Context c) {

        if (count == 0)
            onFirstAcquire(c);

        count++;
    }

    public void release() {
        // Extra releases clamp the count at 0, and each such release calls onLastRelease again.
        count --;
        if (count < 0)
            count = 0;

        if (count == 0) {
            onLastRelease();
        }
    }

    public void reset() {
        count = 0;
        onLastRelease();
    }

    protected void onFirstAcquire(Context c) {

    }
    protected void onLastRelease() {

    }

}
