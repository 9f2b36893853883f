/*
 * A Handler made with no Looper, so it binds to the looper of the thread that creates it, and
 * handleMessage and the listener run on that thread. start records the context and listener and
 * posts the first tick. Each tick reads AppSettings' reserved stop time and posts the next tick,
 * until the timer fires or stop clears the listener. This class only reads the stop time and
 * resets it to 0; it never sets it.
 */
package com.zentevio.ccmradio.system;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.zentevio.ccmradio.config.AppSettings;
import com.zentevio.ccmradio.config.AppUtils;

/**
 * Polls the reserved stop time once a second and calls onExpired at most once per start().
 */
public class SleepTimer extends Handler {
    public interface SleepTimerListener {
        void onExpired();
    }

    /**
     * Set once onExpired has run; start resets it, so one timer can be used again.
     */
    boolean finished = false;
    Context context = null;
    SleepTimerListener listener = null;

    public SleepTimer() {
    }

    public void start(Context context, SleepTimerListener callback) {
        this.context = context;
        this.listener = callback;

        // Calling start while a tick is still queued adds a second message, so two ticks run each
        // second until stop removes every what-0 message.
        finished = false;

        // Message what 0 is the only message used, and stop() removes it.
        sendEmptyMessageDelayed(0, 1000);
    }

    public void stop() {
        // stop leaves context and finished as they are; the next start sets them again.
        if (listener != null) {
            listener = null;
        }

        removeMessages(0);
    }

    @Override
    public void handleMessage(Message msg) {
        // Polling ends once finished is set or the listener is cleared, because no further message
        // is posted.
        if (finished == false) {
            if (listener != null) {
                checkStopTime();
                if (finished == false) {
                    sendEmptyMessageDelayed(0, 1000);
                }
            }
        }
    }


    private void checkStopTime() {
        if (!finished && listener != null) {
            // A stop time of 0 means none is reserved.
            long stopTime = AppSettings.getReservedStopTime(context);
            long curTime = AppUtils.currentTimeMillis();
            if (stopTime != 0 && curTime >= stopTime) {
                // The stored time is cleared before the listener is called, so it can fire only
                // once.
                AppSettings.setReservedStopTime(context, 0);

                // The stop time must be under 10 s past: 5000 ms late fires, but 15000 ms late is
                // cleared silently and polling goes on.
                if (curTime - stopTime < 10000) {
                    if (listener != null) {
                        listener.onExpired();
                        // finished is set after onExpired returns, and handleMessage then posts no
                        // next tick, which ends polling.
                        finished = true;
                    }

                }
            }
        }
    }

}
