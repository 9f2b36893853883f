/*
 * Watches Wi-Fi and connectivity broadcasts and tells a listener when the active network class
 * changes among 1 for Wi-Fi, 2 for mobile and 0 for none or any other type. register records the
 * type at registration as the baseline, and onReceive compares each broadcast's fresh reading with
 * it and updates it. Repeated broadcasts for the same type are therefore not forwarded.
 */
package com.zentevio.ccmradio.xwlib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

public class XwNetworkStatusReceiver extends BroadcastReceiver {

    public interface NetworkTypeListener {
        void onNetworkTypeChanged(int networkType);
    }

    private static final String TAG = XwNetworkStatusReceiver.class.getSimpleName();

    private WifiManager wifiManager = null;
    private NetworkTypeListener listener = null;
    private boolean registered = false;

    private int networkType = 0;

    public XwNetworkStatusReceiver(Context context) {
        wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
    }

    public void register(Context context) {
        // Registering again first unregisters, so the receiver is never registered twice and the
        // baseline is refreshed.
        if (registered) {
            unregister(context);
        }

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.addAction("android.net.wifi.STATE_CHANGE");

        context.registerReceiver(this, intentFilter);
        registered = true;

        // The baseline is read here rather than left at 0, so the first broadcast fires the
        // listener only when the type differs from the one at registration.
        networkType = getNetworkType(context);
    }

    public void unregister(Context context) {
        if (registered) {
            context.unregisterReceiver(this);
            registered = false;
        }
    }

    public void setListener(NetworkTypeListener networkTypeListener) {
        this.listener = networkTypeListener;
    }

    /**
     * Static so callers can query without a receiver; Ethernet, Bluetooth and other types map to
     * 0, the same as no network.
     */
    public static int getNetworkType(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivity.getActiveNetworkInfo();

        if (info!=null) {
            if (info.getType()== ConnectivityManager.TYPE_WIFI)
                return 1;
            else if (info.getType()==ConnectivityManager.TYPE_MOBILE)
                return 2;
        }

        return 0;
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        // The broadcast's own extras are ignored; the type is always re-read from
        // ConnectivityManager.
        int currentNetworkType = getNetworkType(context);
        if (currentNetworkType != networkType) {
            networkType = currentNetworkType;

            // Every change, including a drop to 0, reaches the listener.
            if (listener != null) {
                listener.onNetworkTypeChanged(networkType);
            }
        }
    }

}
