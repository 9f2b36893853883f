// Stand-in for the ad service's banner view (not served here): a View that shows nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
    String adUnitId = "";
    AdSize adSize;
    AdListener listener;
    boolean paused = false;

    public AdView(Context context) {
        super(context);
    }

    public void a(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void a(AdSize adSize) {
        this.adSize = adSize;
    }

    public void a(AdListener listener) {
        this.listener = listener;
    }

    public void a(AdRequest request) {
        if (listener != null) {
            post(listener::a);
        }
    }

    public void a() {
        paused = false;
    }

    public void b() {
        paused = true;
    }

    public void d() {
        listener = null;
    }
}
