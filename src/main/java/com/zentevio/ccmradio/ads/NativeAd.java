/*
 * Builds a full-width native express ad, adds it to a container and loads it, then forwards
 * lifecycle calls to the view it made. An empty unit id hides the container and creates nothing,
 * which leaves pause, resume and destroy with no view to act on.
 */
package com.zentevio.ccmradio.ads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.NativeExpressAdView;

public class NativeAd
{
    public static final String TAG = AdSettings.class.getSimpleName();
    public boolean enabled = true;
    public boolean autoLoad = true;
    public String testDeviceId = "";
    /**
     * Applied only when load creates the view, so it must be set beforehand; later changes do not
     * reach an existing ad.
     */
    AdListener listener = null;

    public NativeExpressAdView adView;

    /**
     * testDeviceId must be set before this call to affect the request. A second call adds another
     * view to the container, and the adView field keeps only the newest one.
     */
    public void load(Context context, ViewGroup nativeContainer, String adUnitId) {
        if (adUnitId.isEmpty()) {
            nativeContainer.setVisibility(View.GONE);
        } else {
            // Create a native express ad. The ad size and ad unit ID must be set before calling
            // loadAd.
            NativeExpressAdView adView = new NativeExpressAdView(context);
            ViewGroup.LayoutParams p = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // full width, 80 high
            AdSize adSize = new AdSize(-1, 80);
            AdRequest.Builder builder = new AdRequest.Builder();
            if (!testDeviceId.isEmpty()) {
                builder.addTestDevice(testDeviceId);
            }

            adView.setAdSize(adSize);
            adView.setAdUnitId(adUnitId);

            if (this.listener != null) {
                adView.setAdListener(this.listener);
            }

            this.adView = adView;
            nativeContainer.addView(adView, p);

            // Start loading the ad in the background.
            this.adView.loadAd(builder.build());

        }
    }

    /**
     * Exceptions from the SDK are swallowed here and in resume and destroy.
     */
    public void pause() {
        if (this.adView != null) {
            try {
                this.adView.pause();
            } catch (Exception e) {

            }
        }
    }

    public void resume() {
        if (this.adView != null) {
            try {
                this.adView.resume();
            } catch (Exception e) {

            }
        }
    }

    public void destroy() {
        if (this.adView != null) {
            try {
                this.adView.destroy();
            } catch (Exception e) {
            }
        }
    }
}
