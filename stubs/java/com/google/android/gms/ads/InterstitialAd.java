// Stand-in for the ad service's interstitial (not served here). a(AdRequest) reports the ad loaded
// on the main thread; a() says whether one is loaded and not yet shown; b() shows it, which reports
// it opened and then closed.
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

    public void a(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void a(AdListener listener) {
        this.listener = listener;
    }

    public boolean a() {
        return loaded;
    }

    public void a(AdRequest request) {
        mainHandler.post(() -> {
            loaded = true;
            if (listener != null) listener.a();
        });
    }

    public void b() {
        if (!loaded) return;
        loaded = false;
        if (listener != null) {
            listener.b();
            listener.c();
        }
    }
}
