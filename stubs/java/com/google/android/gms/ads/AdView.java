// Stand-in for the ad service's banner view (not served here): a View that shows nothing, sized to
// its AdSize in dp (-1: the width it is offered).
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

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (adSize == null) {
            setMeasuredDimension(0, 0);
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        int width = adSize.width == -1 ? MeasureSpec.getSize(widthMeasureSpec) : Math.round(adSize.width * density);
        setMeasuredDimension(width, Math.round(adSize.height * density));
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        if (listener != null) {
            post(listener::onAdLoaded);
        }
    }

    public void resume() {
        paused = false;
    }

    public void pause() {
        paused = true;
    }

    public void destroy() {
        listener = null;
    }
}
