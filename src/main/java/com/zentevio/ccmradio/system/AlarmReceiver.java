/*
 * Starts AlarmService for any broadcast delivered here, but only when the service is not already
 * running and the alarm is enabled in AlarmSettings.
 */
package com.zentevio.ccmradio.system;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zentevio.ccmradio.config.AlarmSettings;

public class AlarmReceiver extends BroadcastReceiver
{
    public static final String tag = AlarmReceiver.class.getSimpleName();
    
    @Override
    public void onReceive(Context context, Intent intent)
    {
        if (!AlarmService.isAlarmRunning() && AlarmSettings.isAlarmEnabled(context))
        {
            AlarmService.start(context);
        }
    }
}
