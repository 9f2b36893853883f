/*
 * Places a standard-size AdMob banner into a container and forwards lifecycle calls to it. load
 * must come first: until it builds a view, pause, resume and destroy do nothing.
 */
package com.zentevio.ccmradio.ads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.zentevio.ccmradio.xwlib.Logger;

public class BannerAd
{
    public static final String TAG = BannerAd.class.getSimpleName();
    public String testDeviceId = "";

    AdView adView = null;

    /**
     * An empty unit id hides the container instead of loading. Otherwise the new view is added
     * before the request is sent, and testDeviceId, if set before this call, marks this device for
     * test ads.
     */
    public void load(Context context, ViewGroup bannerContainer, String adUnitId) {
        if (adUnitId.length() < 1) {
            bannerContainer.setVisibility(View.GONE);
        } else {
            // Setup banner view
            ViewGroup.LayoutParams p = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);

            AdView adView = new AdView(context);
            adView.setAdUnitId(adUnitId);
            adView.setAdSize(AdSize.BANNER);
            bannerContainer.addView(adView, p);

            AdRequest.Builder builder = new AdRequest.Builder();

            if (!testDeviceId.isEmpty()) {
                builder.addTestDevice(testDeviceId);
            }

            AdRequest adRequest = builder.build();
            adView.loadAd(adRequest);

            // Stored only after loading starts, so the lifecycle methods see a view only when one
            // was built. A second load adds another banner, and this field keeps only the newest
            // one.
            this.adView = adView;
        }
    }

    /**
     * Exceptions from the SDK are caught here and in resume and destroy, but only this method logs
     * them.
     */
    public void pause() {
        if (adView != null) {
            try {
                adView.pause();
            } catch (Exception e) {
                Logger.info(TAG, "XwAdmobBanner.onPause() exception : " + e.getMessage());
            }
        }
    }

    public void resume() {
        if (adView != null) {
            try {
                adView.resume();
            } catch (Exception e) {
            }
        }
    }

    public void destroy() {
        if (adView != null) {
            try {
                adView.destroy();
            } catch (Exception e) {
            }
        }
    }

}
