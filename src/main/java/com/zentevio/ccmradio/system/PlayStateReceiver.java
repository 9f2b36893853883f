/*
 * Carries player state, title and favorite changes between components as broadcasts. The static
 * send methods build one Intent per event. A subclass registered through register receives all
 * three actions in onReceive, which unpacks the extras and calls the matching abstract callback.
 * Each callback call is wrapped so an exception it throws is logged and does not leave onReceive.
 * One unregister call drops all three registrations, because they share this receiver instance.
 */
package com.zentevio.ccmradio.system;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.zentevio.ccmradio.xwlib.Logger;

public abstract class PlayStateReceiver extends BroadcastReceiver
{
    public static final String tag = PlayStateReceiver.class.getSimpleName();
    
    public abstract void onStateChanged(int seq, int playState);
    public abstract void onTitleChanged(int seq, String title);
    public abstract void onFavoriteChanged(int seq, boolean favorite);
    
    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action;
        
        action = intent.getAction();
        try {
            if (action.equals("com.zentevio.ccmradio.STATE_CHANGED"))
            {
                int seq     = intent.getIntExtra("SEQ", 0);
                // If an extra is missing, seq falls back to 0 and state to 1.
                int state   = intent.getIntExtra("STATE", 1);
                try { onStateChanged(seq, state); }
                catch (Exception e) { Logger.info(tag, "state_action exception : " + e.getMessage()); }
            }
            else if (action.equals("com.zentevio.ccmradio.TITLE_CHANGED"))
            {
                int seq     = intent.getIntExtra("SEQ", 0);
                // Null when the sender put no TITLE extra.
                String title = intent.getStringExtra("TITLE");
                try { onTitleChanged(seq, title); }
                catch (Exception e) { Logger.info(tag, "title_action exception : " + e.getMessage()); }
            }
            else if (action.equals("com.zentevio.ccmradio.FAV_CHANGED"))
            {
                // StateReceiver sends this same action and puts SEQ and FAV beside its own extras.
                int seq = intent.getIntExtra("SEQ", 0);
                boolean favorite = intent.getBooleanExtra("FAV", false);
                try { onFavoriteChanged(seq, favorite); }
                catch (Exception e) { Logger.info(tag, "fav_action exception : " + e.getMessage()); }
            }
        }
        catch (Exception e) { }
    }
    
    /**
     * Registers the same receiver once per action, so all three broadcasts reach this one
     * onReceive.
     */
    public void register(Context cx)
    {
        IntentFilter iStateFilter = new IntentFilter("com.zentevio.ccmradio.STATE_CHANGED");
        cx.registerReceiver(this, iStateFilter);
        
        IntentFilter iTitleFilter = new IntentFilter("com.zentevio.ccmradio.TITLE_CHANGED");
        cx.registerReceiver(this, iTitleFilter);
        
        IntentFilter iFavFilter = new IntentFilter("com.zentevio.ccmradio.FAV_CHANGED");
        cx.registerReceiver(this, iFavFilter);
    }
    
    public void unregister(Context cx)
    {
        // Android throws IllegalArgumentException if this receiver is not registered on the given
        // Context.
        cx.unregisterReceiver(this);
    }
    
    public static void sendState(Context cx, int seq, int state)
    {
        // The extra names here must match those read in onReceive.
        Intent intent = new Intent("com.zentevio.ccmradio.STATE_CHANGED");
        intent.putExtra("SEQ", seq);
        intent.putExtra("STATE", state);
        cx.sendBroadcast(intent);
    }
    
    public static void sendTitle(Context cx, int seq, String title)
    {
        Intent intent = new Intent("com.zentevio.ccmradio.TITLE_CHANGED");
        intent.putExtra("SEQ", seq);
        intent.putExtra("TITLE", title);
        cx.sendBroadcast(intent);
    }
    
    public static void sendFavorite(Context cx, int seq, boolean favorite)
    {
        Intent intent = new Intent("com.zentevio.ccmradio.FAV_CHANGED");
        intent.putExtra("SEQ", seq);
        intent.putExtra("FAV", favorite);
        cx.sendBroadcast(intent);
    }
}
