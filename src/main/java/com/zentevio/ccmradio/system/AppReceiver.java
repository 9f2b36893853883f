/*
 * On ACTION_USER_PRESENT, decides whether to ask AppService for a heartbeat. The decision uses
 * success and attempt times that AppService stores in AppSettings.
 */
package com.zentevio.ccmradio.system;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zentevio.ccmradio.config.AppSettings;
import com.zentevio.ccmradio.config.AppUtils;
import com.zentevio.ccmradio.xwlib.Logger;

public class AppReceiver extends BroadcastReceiver
{
    private static final String tag = AppReceiver.class.getSimpleName();
    
    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        if (action.equals(Intent.ACTION_USER_PRESENT))
        {
            checkHeartbeat(context);
        }
    }
    
    void checkHeartbeat(Context cx)
    {
        boolean sendCommand = false;
        Logger.debug(tag, "checkHeartbeat()");
        
        long currentTime  = AppUtils.currentTimeMillis();
        long successTime  = AppSettings.getLastHeartbeatSuccessTime(cx);
        long lastCheckTime = AppSettings.getLastHeartbeatCheckTime(cx);
        boolean lastCheckResult = AppSettings.getLastHeartbeatCheckResult(cx);
        // A heartbeat is due when none has ever succeeded or the last success is at least 12 hours
        // old, and then only if no attempt was made in the past hour. Example: a success 13 h ago
        // with an attempt 30 min ago sends nothing, while an attempt 61 min ago sends one.
        if (successTime <= 0 || (currentTime - successTime) >= 43200000L)   // 12 hours
        {
            if (lastCheckTime <= 0)
                sendCommand = true;
            else if ((currentTime - lastCheckTime) >= 3600000L)            // 1 hour
                sendCommand = true;
        }
        
        if (sendCommand)
        {
            Logger.debug(tag, "checkHeartbeat() : start service");
            AppService.start(cx, AppService.CMD_HEARTBEAT);
        }
    }
}
