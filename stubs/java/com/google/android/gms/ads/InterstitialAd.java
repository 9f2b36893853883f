// Stand-in for the ad service's interstitial (not served here). loadAd reports the ad loaded on the
// main thread; isLoaded says whether one is loaded and not yet shown; show reports it opened and
// then closed.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
    final Handler mainHandler = new Handler(Looper.getMainLooper());
    String adUnitId = "";
    AdListener listener;
    boolean loaded = false;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void loadAd(AdRequest request) {
        mainHandler.post(() -> {
            loaded = true;
            if (listener != null) listener.onAdLoaded();
        });
    }

    public void show() {
        if (!loaded) return;
        loaded = false;
        if (listener != null) {
            listener.onAdOpened();
            listener.onAdClosed();
        }
    }
}
