/*
 * Passes the hosting activity's pause, resume and destroy on to the banner holder, and each call
 * does nothing while no banner is set. The constructor only reads the stored ad type settings.
 */
package com.zentevio.ccmradio.ads;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.InterstitialAd;
import com.zentevio.ccmradio.config.ConfigPrefs;

public class AdManager
{
    BannerAdHolder banner;
    InterstitialAd interstitialAd = null;


    public AdManager(Context context)
    {
        int adType = ConfigPrefs.getAdType(context);
        int exAdType = ConfigPrefs.getExAdType(context);
    }

    public void onPause(Activity activity) {
        if (this.banner != null) {
            this.banner.pause();
        }
    }

    public void onResume(Activity activity) {
        if (this.banner != null) {
            this.banner.resume();
        }
    }

    public void onDestroy(Activity activity) {
        if (this.banner != null) {
            this.banner.destroy();
        }
    }
}
