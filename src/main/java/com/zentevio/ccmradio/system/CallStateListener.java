/*
 * Pauses playback through PlayService when a call rings or is answered, and resumes it when the
 * line goes idle. The Context is kept only to pass into PlayService.sendPlayCommand. Each path
 * first checks PlayService.getInstance() for null, so nothing happens when there is no service
 * instance. Pausing sends command 3 with sequence 0, resuming sends command 1 with the current
 * sequence, and isPausedByCall decides whether an answer or a hang-up acts.
 */
package com.zentevio.ccmradio.system;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.zentevio.ccmradio.xwlib.Logger;

public class CallStateListener extends PhoneStateListener {
    private static final String TAG = CallStateListener.class.getSimpleName();
    Context context;

    public CallStateListener(Context context) {
        this.context = context;
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        Log.d(TAG, "onCallStateChanged() threadId=" + Thread.currentThread().getId());
        Log.d(TAG, "onCallStateChanged : state=" + state + ", incomingNumber=" + incomingNumber);

        // Any state value other than the three handled cases falls through the switch with no
        // action.
        switch (state) {
            case TelephonyManager.CALL_STATE_IDLE:
                Logger.debug(TAG, "전화끊어짐 onCallStateChanged : state=IDLE");
                resumePlayback();
                break;

            case TelephonyManager.CALL_STATE_RINGING:
                Logger.debug(TAG, "수신벨 울림 onCallStateChanged : state=RINGING");
                pausePlayback();
                break;

            case TelephonyManager.CALL_STATE_OFFHOOK:
                Logger.debug(TAG, "통화중, onCallStateChanged : state=OFFHOOK");

                // An answered call pauses playback only when the call has not paused it already
                // while ringing.
                if (PlayService.getInstance() != null) {
                    if(!PlayService.getInstance().isPausedByCall()) {
                        pausePlayback();
                    }
                }

                break;
        }

    }


    void pausePlayback() {
        if (PlayService.getInstance() != null) {
            int playerState = PlayService.getInstance().getState();
            // Only player states 2 and 3 get the pause command; any other state sends nothing,
            // which also keeps a ringing-then-answered call from pausing twice when the state has
            // moved on.
            if (playerState == 3 || playerState == 2) {
                PlayService.sendPlayCommand(context, 3, 0);
            }
        }
    }

    /**
     * Resuming depends on isPausedByCall rather than the player state, so playback that was
     * already paused before the call stays paused.
     */
    void resumePlayback() {

        if (PlayService.getInstance() != null) {
            // When the line goes idle, command 1 is sent with the current sequence only while the
            // call has paused playback; otherwise nothing is sent.
            if(PlayService.getInstance().isPausedByCall()) {
                int seq = PlayService.getInstance().getCurrentSeq();
                PlayService.sendPlayCommand(context, 1, seq);
            }
        }
    }
}
