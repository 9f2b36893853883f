/*
 * Runs a background thread, started in onCreate, that wakes just after each minute boundary and
 * reloads AlarmSettings. It does not fire on an exact time match. Instead, when the next alarm
 * time reported by AlarmSettings differs from the one it remembered while hour and minute stay the
 * same, it treats the remembered time as passed. runAlarm then sends a play command to
 * PlayService, but only if the clock is within two minutes of the alarm's hour and minute. Changes
 * are posted to the main thread through AlarmHandler. A static flag, set in onCreate and cleared
 * in onDestroy, lets AlarmReceiver avoid starting a second instance.
 */
package com.zentevio.ccmradio.system;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.zentevio.ccmradio.config.AlarmSettings;
import com.zentevio.ccmradio.xwlib.Logger;

import java.util.Calendar;
import java.util.Locale;

public class AlarmService extends Service
{
    /**
     * Created in onCreate on the service's main thread, so messages sent from AlarmThread run
     * onAlarmChanged there.
     */
    class AlarmHandler extends Handler
    {
        @Override
        public void handleMessage(Message msg)
        {
            AlarmService.this.onAlarmChanged();
        }
    }
    
    public class AlarmThread extends Thread
    {
        AlarmService service;
        
        /**
         * Cleared by stopThread. The loop checks it once per wakeup.
         */
        public boolean  running = true;
        /**
         * -1 means no alarm time is loaded yet. If the thread starts with the alarm disabled and
         * the alarm is later enabled, the first checkAlarm counts as a change.
         */
        int     alarmHour   = -1;
        int     alarmMinute = -1;
        
        /**
         * The next alarm time last seen. When AlarmSettings later reports a different one for the
         * same hour and minute, this time is treated as having fired.
         */
        Calendar nextAlarm;
        
        public AlarmThread(AlarmService svc)
        {
            service = svc;
        }
        
        @Override
        public void run()
        {
            Logger.debug(tag, "AlarmThread start");
            
            AlarmSettings alarm = new AlarmSettings();
            alarm.load(service);
            
            if (alarm.enabled)
            {
                alarmHour   = alarm.hour;
                alarmMinute = alarm.minute;
                nextAlarm   = alarm.getNextAlarmTime();
                
                String s = String.format("run() alarm : %02d %02d:%02d", 
                        nextAlarm.get(Calendar.DATE),
                        nextAlarm.get(Calendar.HOUR),
                        nextAlarm.get(Calendar.MINUTE));
                Logger.debug(tag, s);
                notifyAlarmChanged();
            }
            else
            {
                Logger.info(tag, "AlarmThread.run() : alarm not used");
            }
            
            while (running)
            {
                try
                { checkAlarm(); }
                catch (Exception e) { Logger.info(tag, "checkAlarm exception : " + e.getMessage()); }

                int waitMillis;              // 다음 실행 시간
                Calendar curTime = Calendar.getInstance();

                // Milliseconds already spent in the current minute. At 10:15:42.300 this is 42300,
                // so the wait is 60000 - 42300 = 17700 ms to the boundary. At :59.500 only 500 ms
                // remain, which is under 1000, so the wait grows to 60500 and skips a minute. The
                // extra second added below makes each wakeup land just past the boundary.
                waitMillis = (curTime.get(Calendar.SECOND) * 1000) + curTime.get(Calendar.MILLISECOND);
                waitMillis = 60000 - waitMillis;
                if (waitMillis < 1000)
                    waitMillis += 60000;

                try {
                    waitMillis += 1000;
                    // Uses wait rather than sleep, so stopThread's notify on the same monitor
                    // ends the wait early.
                    synchronized (this)
                    { this.wait(waitMillis); }
                }
                catch (Exception e) { Logger.info(tag, "wait exception : " + e.getMessage()); }
            }
            
            Logger.debug(tag, "AlarmThread stop");
        }
        
        /**
         * Reloads settings on every pass so edits made elsewhere take effect without restarting
         * the thread.
         */
        void checkAlarm()
        {
            Logger.debug(tag, "checkAlarm()-begin");
            
            boolean alarmChanged = false;
            
            AlarmSettings alarm = new AlarmSettings();
            alarm.load(service);
            
            if (!alarm.enabled)
            {
                Logger.debug(tag, "checkAlarm() : alarm not used");
            }
            else
            {
                // An edited hour or minute replaces nextAlarm and notifies, without running the
                // alarm.
                if (alarmHour != alarm.hour || alarmMinute != alarm.minute)
                    alarmChanged = true;

                if (alarmChanged)
                {
                    alarmHour   = alarm.hour;
                    alarmMinute = alarm.minute;
                    nextAlarm   = alarm.getNextAlarmTime();

                    notifyAlarmChanged();
                    Logger.debug(tag, "alarm changed..");
                }
                else
                {
                    Calendar nextTime = alarm.getNextAlarmTime();
                    String s = String.format(Locale.getDefault(), "nextAlarm : %02d %02d:%02d", 
                            nextTime.get(Calendar.DATE), nextTime.get(Calendar.HOUR), nextTime.get(Calendar.MINUTE));
                    Logger.debug(tag, s);
                    
                    // When either time is unknown, the value is only recorded and nothing fires.
                    if (nextAlarm == null || nextTime == null)
                    {
                        nextAlarm = nextTime;
                    }
                    else
                    {
                        long t1 = nextTime.getTimeInMillis();
                        long t2 = nextAlarm.getTimeInMillis();
                        // Hour and minute are unchanged, so a different next time is taken to mean
                        // the remembered one has passed. The alarm is run before the new time is
                        // adopted.
                        if (t1 != t2)
                        {
                            s = String.format("curAlarm : %02d %02d:%02d", 
                                    nextAlarm.get(Calendar.DATE), nextAlarm.get(Calendar.HOUR), nextAlarm.get(Calendar.MINUTE));
                            Logger.debug(tag, s);
                            
                            if (nextAlarm != null)
                                runAlarm();
                            
                            nextAlarm = nextTime;
                            notifyAlarmChanged();
                        }
                    }
                }
            }
        }
        
        /**
         * Runs on AlarmThread. The empty message moves the work to the main thread through
         * AlarmHandler.
         */
        void notifyAlarmChanged()
        {
            Logger.debug(tag, "doAlarmChanged()");
            service.handler.sendEmptyMessage(0);
        }
        
        /**
         * Compares now with today's configured hour and minute and plays only within 120000 ms
         * either way. Example: alarm 07:00 and a wakeup at 07:00:01 give a difference of 1000 ms,
         * so PlayService gets command 6 with alarm.radioSeq.
         */
        void runAlarm()
        {
            AlarmSettings alarm = new AlarmSettings();
            alarm.load(service);
            if (alarm.enabled)
            {
                Calendar nowTime   = Calendar.getInstance();
                Calendar alarmTime = Calendar.getInstance();
                alarmTime.set(Calendar.HOUR_OF_DAY, alarm.hour);
                alarmTime.set(Calendar.MINUTE, alarm.minute);
                alarmTime.set(Calendar.SECOND, 0);
                alarmTime.set(Calendar.MILLISECOND, 0);

                long diffMillis = Math.abs(nowTime.getTimeInMillis() - alarmTime.getTimeInMillis());
                if (diffMillis > 120000) // 2 minute
                    Logger.info(tag, "runAlarm() : unknown alarm");
                else
                {
                    Logger.debug(tag, "runAlarm()");
                    PlayService.sendPlayCommand(service, 6, alarm.radioSeq);
                }
            }
        }
        
        /**
         * Clears the flag, then notifies on the same monitor the loop waits on. A thread that is
         * mid-wait wakes at once and exits instead of waiting out the minute. notify must be
         * called while holding that monitor.
         */
        public void stopThread()
        {
            Logger.debugWithFile(service, tag, "stopThread()");
            running = false;
            
            synchronized (this)
            {
                try {
                    this.notify();
                }
                catch (Exception e) { Logger.errorWithFile(service, tag, "stopThread() exception : " + e.getMessage()); }
            }
        }
    }
    
    private static final String tag = AlarmService.class.getSimpleName();
    
    /**
     * Static so receivers can check it without binding. It lives per process and is set only by
     * onCreate and onDestroy.
     */
    static boolean   alarmRunning = false;
    AlarmHandler     handler;
    AlarmThread      alarmThread;
    
    @Override
    public IBinder onBind(Intent arg0)
    {
        return null;
    }
    
    @Override
    public void onCreate()
    {
        super.onCreate();
        Logger.debug(tag, "onCreate()");
        
        alarmRunning = true;
        
        handler     = new AlarmHandler();

        alarmThread = new AlarmThread(this);
        alarmThread.start();
    }
    
    @Override
    public void onDestroy()
    {
        Logger.debug(tag, "onDestroy()");

        if (alarmThread != null)
        {
            alarmThread.stopThread();
            alarmThread = null;
        }

        alarmRunning = false;
        super.onDestroy();
    }
    
    void onAlarmChanged()
    {
        
    }
    
    public static boolean isAlarmRunning()
    {
        return alarmRunning;
    }
    
    public static void start(Context cx)
    {
        Intent intent = new Intent(cx, AlarmService.class);
        cx.startService(intent);
    }
    
    /**
     * A disabled alarm stops the service, and stopSelf leads to onDestroy, which ends the thread
     * that onCreate already started. START_STICKY asks the system to recreate the service if it is
     * killed while the alarm is enabled.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        boolean stopService = false;
        
        AlarmSettings alarm = new AlarmSettings();
        Logger.debug(tag, "onStartCommand()");
        alarm.load(this);
        if (!alarm.enabled)
        {
            stopService = true;
        }
        
        if (stopService)
        {
            try {
                stopSelf();
            }
            catch (Exception e) { Logger.info(tag, "stopSelf() exception : " + e.getMessage()); }
            
            return Service.START_NOT_STICKY;
        }
        else
            return Service.START_STICKY;
    }

}
