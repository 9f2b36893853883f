/*
 * Application class that adds nothing to MultiDexApplication's startup, which enables multidex.
 */
package com.zentevio.ccmradio.system;

import android.support.multidex.MultiDexApplication;

public class MyApp extends MultiDexApplication
{
    @Override
    public void onCreate()
    {
        super.onCreate();
    }
}
