/*
 * Plain holder for one ad slot's settings: enabled and auto-load flags, a unit id and a listener.
 */
package com.zentevio.ccmradio.ads;

import com.google.android.gms.ads.AdListener;

public class AdSettings
{
    public static final String TAG = AdSettings.class.getSimpleName();
    public boolean enabled = true;
    public boolean autoLoad = true;
    public String unitId = "";
    AdListener listener = null;
}
