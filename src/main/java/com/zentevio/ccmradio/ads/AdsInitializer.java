/*
 * Starts the Mobile Ads SDK with the stored id, but only when the configured ad type is not 1 and
 * an id is stored; otherwise the SDK is left uninitialized.
 */
package com.zentevio.ccmradio.ads;

import android.content.Context;

import com.google.android.gms.ads.MobileAds;
import com.zentevio.ccmradio.config.ConfigPrefs;

public class AdsInitializer
{
    static public void initialize(Context context) {
        int adType = ConfigPrefs.getAdType(context);
        String spId = ConfigPrefs.getPrefSpId(context);
        if (adType != 1 &&
                !spId.isEmpty()) {
            MobileAds.initialize(context, spId);
        }
    }
}
