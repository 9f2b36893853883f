/*
 * Sends and receives link favorite changes under the FAV_CHANGED action, carrying the link id, the
 * new favorite flag and the previous flag. onReceive hands these to listener. When no listener is
 * set, the broadcast is ignored.
 */
package com.zentevio.ccmradio.system;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class StateReceiver extends BroadcastReceiver
{
    public static final String tag = StateReceiver.class.getSimpleName();
    
    private static final String FAVORITE_CHANGED = "com.zentevio.ccmradio.FAV_CHANGED";
    
    public interface FavoriteListener
    {
        public void onFavoriteChanged(int linkId, boolean favorite, boolean lastFavorite);
    }
    
    /**
     * No setter exists in this class. While null, incoming broadcasts are dropped.
     */
    FavoriteListener listener = null;
    
    /**
     * Shares the FAV_CHANGED action with PlayStateReceiver, so its registered receivers get this
     * broadcast too; SEQ and FAV carry the same values under the names they read.
     */
    public static void sendFavoriteChanged(Context cx, int linkId, boolean favorite, boolean lastFavorite)
    {
        Intent intent = new Intent(FAVORITE_CHANGED);
        intent.putExtra("LINK_ID", linkId);
        intent.putExtra("FAVORITE", favorite);
        intent.putExtra("SEQ", linkId);
        intent.putExtra("FAV", favorite);
        // Only this sender adds LINK_ID, FAVORITE and LAST_FAV. A FAV_CHANGED sent by
        // PlayStateReceiver.sendFavorite lacks them, so onReceive reads 0, false and false for it.
        intent.putExtra("LAST_FAV", lastFavorite);
        cx.sendBroadcast(intent);
    }
    
    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action;
        
        action = intent.getAction();
        try {
            // A broadcast with no action makes equals throw, and the surrounding catch absorbs it.
            if (action.equals(FAVORITE_CHANGED) && listener != null)
            {
                int linkId = intent.getIntExtra("LINK_ID", 0);
                boolean favorite = intent.getBooleanExtra("FAVORITE", false);
                boolean lastFavorite = intent.getBooleanExtra("LAST_FAV", false);
                
                listener.onFavoriteChanged(linkId, favorite, lastFavorite);
            }
        }
        catch (Exception e) { }
    }

}
