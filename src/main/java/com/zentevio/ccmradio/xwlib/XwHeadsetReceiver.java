/*
 * Turns ACTION_HEADSET_PLUG broadcasts into a boolean callback. The registered flag makes register
 * and unregister safe to repeat and drops broadcasts that arrive while unregistered.
 */
package com.zentevio.ccmradio.xwlib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Reports headset plug changes to the listener from register() until unregister().
 */
public class XwHeadsetReceiver extends BroadcastReceiver {

    boolean registered = false;
    IntentFilter intentFilter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
    HeadsetListener listener = null;

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean plugged = false;
        // A positive state extra means plugged; 0 or a missing extra, which defaults to 0, means
        // unplugged.
        int state = intent.getIntExtra("state", 0);
        if (state > 0)
            plugged = true;

        if (registered) {
            if (listener != null) listener.onPlugChanged(plugged);
        }
    }

    public void setListener(HeadsetListener headsetListener) {
        listener = headsetListener;
    }

    public void register(Context context) {
        if (! registered) {
            // This broadcast is sticky, so registering delivers the current plug state at once.
            context.registerReceiver(this, intentFilter);
            registered = true;
        }
    }

    public void unregister(Context context) {
        if (registered) {
            context.unregisterReceiver(this);
            registered = false;
        }
    }

    public interface HeadsetListener {
        void onPlugChanged(boolean plugged);
    }
}
