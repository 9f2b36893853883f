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
    AdListener listener = null;

    public NativeExpressAdView adView;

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
                builder.b(testDeviceId);
            }

            adView.a(adSize);
            adView.a(adUnitId);

            if (this.listener != null) {
                adView.a(this.listener);
            }

            this.adView = adView;
            nativeContainer.addView(adView, p);

            // Start loading the ad in the background.
            this.adView.a(builder.a());

        }
    }

    public void pause() {
        if (this.adView != null) {
            try {
                this.adView.b();
            } catch (Exception e) {

            }
        }
    }

    public void resume() {
        if (this.adView != null) {
            try {
                this.adView.a();
            } catch (Exception e) {

            }
        }
    }

    public void destroy() {
        if (this.adView != null) {
            try {
                this.adView.d();
            } catch (Exception e) {
            }
        }
    }
}
