/*
 * Requests transient, duckable audio focus on the music stream and tracks focus changes the system
 * reports. The listener logs each change and stores it in focusState. requestFocus records whether
 * the request was granted. abandonFocus releases focus through the same listener instance, which
 * AudioManager uses to match the earlier request.
 */
package com.zentevio.ccmradio.system;

import android.content.Context;
import android.media.AudioManager;
import android.media.AudioManager.OnAudioFocusChangeListener;

import com.zentevio.ccmradio.xwlib.Logger;

public class AudioFocusHelper
{
    private static final String tag = AudioFocusHelper.class.getSimpleName();
    
    boolean focusGranted = false;
    /**
     * AUDIOFOCUS_LOSS is -1, so this starts at -100, the value the listener's first case logs as
     * unknown.
     */
    int     focusState   = AudioManager.AUDIOFOCUS_LOSS - 99;
    
    OnAudioFocusChangeListener focusListener = new OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange)
        {
            if (focusChange == AudioManager.AUDIOFOCUS_GAIN)
            {
                // On a gain, the previous state tells which loss, if any, was recovered from. Only
                // the log message differs between cases.
                switch (focusState)
                {
                case -100:
                    Logger.debug(tag, "onAudioFocusChange() : AUDIOFOCUS_GAIN.AUDIOFOCUS_UNKNOWN");
                    break;
                    
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    Logger.debug(tag, "onAudioFocusChange() : AUDIOFOCUS_GAIN.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
                    break;
                    
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    Logger.debug(tag, "onAudioFocusChange() : AUDIOFOCUS_GAIN.AUDIOFOCUS_LOSS_TRANSIENT");
                    break;
                    
                default:
                    break;
                }
            }
            else if (focusChange == AudioManager.AUDIOFOCUS_LOSS)
                Logger.debug(tag, "onAudioFocusChange() : AUDIOFOCUS_LOSS");
            else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT)
                Logger.debug(tag, "onAudioFocusChange() : AUDIOFOCUS_LOSS_TRANSIENT");
            else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK)
                Logger.debug(tag, "onAudioFocusChange() : AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");

            // Stored after logging so the next gain can see which change came before it.
            focusState = focusChange;
        }
    };
    
    public void requestFocus(Context cx)
    {
        AudioManager audioMgr = (AudioManager) cx.getSystemService(Context.AUDIO_SERVICE);
        // Asks for short-term focus while letting other apps lower their volume instead of
        // stopping.
        int focus = audioMgr.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK);
        if (focus == AudioManager.AUDIOFOCUS_REQUEST_GRANTED)
            focusGranted = true;
        else
            focusGranted = false;
    }
    
    void abandonFocus(Context cx)
    {
        AudioManager audioMgr = (AudioManager) cx.getSystemService(Context.AUDIO_SERVICE);
        audioMgr.abandonAudioFocus(focusListener);
    }

}
