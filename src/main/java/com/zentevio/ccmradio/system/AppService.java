/*
 * Runs one-off network commands off the main thread. startCommand packs a command code and two
 * string parameters into an Intent, and onStartCommand unpacks them and starts one CommandThread
 * per intent. Each thread sends a heartbeat or a link-hit report through ApiTask, then posts to
 * StopHandler, which calls stopSelf on the main thread. Heartbeat outcomes are written to
 * AppSettings, where AppReceiver reads them to limit how often heartbeats are requested.
 */
package com.zentevio.ccmradio.system;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.zentevio.ccmradio.config.AppSettings;
import com.zentevio.ccmradio.config.AppUtils;
import com.zentevio.ccmradio.config.ServerResponse;
import com.zentevio.ccmradio.net.ApiTask;

public class AppService extends Service
{
    public static final String tag = AppService.class.getSimpleName();
    
    /**
     * Command codes carried in the CMD extra. NONE is also the default when the extra is missing,
     * and such intents start no thread.
     */
    public static final int NONE         = 0;
    public static final int CMD_HEARTBEAT = 1;
    public static final int CMD_LINK_HIT  = 2;
    
    /**
     * Created in onCreate on the main thread, so stopSelf runs there rather than on the worker
     * thread.
     */
    class StopHandler extends Handler
    {
        @Override
        public void handleMessage(Message msg)
        {
            try { AppService.this.stopSelf(); }
            catch (Exception e) { }
        }
    }
    
    class CommandThread extends Thread
    {
        int command = 0;
        String param1 = "";
        String param2 = "";
        
        public CommandThread(int cmd, String p1, String p2)
        {
            command = cmd;
            param1  = p1;
            param2  = p2;
        }
        
        @Override
        public void run()
        {
            // Unknown codes do nothing but still stop the service below.
            switch (command)
            {
            case CMD_HEARTBEAT:
                sendHeartbeat();
                break;
                
            case CMD_LINK_HIT:
                sendLinkHit();
                break;
            }
            
            stopHandler.sendEmptyMessage(0);
        }
        
        void sendHeartbeat()
        {
            try 
            {
                String json = ApiTask.sendHeartbeat(AppService.this);
                ServerResponse resp = ServerResponse.parse(json);
                
                long currentTime = AppUtils.currentTimeMillis();
                // The attempt time is written whatever the server answers, which feeds
                // AppReceiver's one-hour limit. The success time moves only on result code 0. If
                // the request or parse throws, nothing is written.
                AppSettings.setLastHeartbeatCheckTime(AppService.this, currentTime);
                if (resp != null && resp.resultCode == 0) 
                {
                    AppSettings.setLastHeartbeatCheckResult(AppService.this, true);
                    AppSettings.setLastHeartbeatSuccessTime(AppService.this, currentTime);
                }
                else
                    AppSettings.setLastHeartbeatCheckResult(AppService.this, false);
            }
            catch (Exception   e) { }
        }
        
        void sendLinkHit()
        {
            // Decimal numbers as written by startLinkHit.
            int linkId = Integer.parseInt(param1);
            int hitType = Integer.parseInt(param2);
            
            try 
            {
                String json = ApiTask.sendLinkHit(AppService.this, linkId, hitType);
                // The parsed response is not used.
                ServerResponse.parse(json);
            }
            catch (Exception   e) { }
        }
    }
    
    StopHandler stopHandler;
    
    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }
    
    @Override
    public void onCreate()
    {
        stopHandler = new StopHandler();
    }
    
    @Override
    public void onDestroy()
    {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // A null intent is ignored.
        if (intent != null)
        {
            try {
                int command = intent.getIntExtra("CMD", NONE);
                String param1 = intent.getStringExtra("PARAM1");
                String param2 = intent.getStringExtra("PARAM2");
                if (command != NONE)
                {
                    CommandThread thread = new CommandThread(command, param1, param2);
                    thread.start();
                }
            }
            catch (Exception e) { }
        }
        
        // The service is not recreated after being killed, so a command whose thread was running
        // at that moment is not retried.
        return Service.START_NOT_STICKY;
    }
    
    /**
     * Sends empty parameters, which fits commands that ignore them, such as CMD_HEARTBEAT.
     */
    public static void start(Context context, int command)
    {
        startCommand(context, command, "", "");
    }
    
    public static void startCommand(Context cx, int cmd, String param1, String param2)
    {
        Intent intent = new Intent(cx, AppService.class);
        intent.putExtra("CMD", cmd);
        intent.putExtra("PARAM1", param1);
        intent.putExtra("PARAM2", param2);
        cx.startService(intent);
    }
    
    /**
     * Numbers travel as decimal strings and are parsed back in sendLinkHit.
     */
    public static void startLinkHit(Context cx, int linkId, int hitType)
    {
        startCommand(cx, CMD_LINK_HIT, Integer.toString(linkId), Integer.toString(hitType));
    }
}
