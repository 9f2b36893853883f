/*
 * Keeps one full-screen AdMob interstitial and tracks it through a small state machine. load moves
 * it from idle to preparing, the SDK listener moves it to ready or fail, show works only when
 * ready, and closing either requests the next ad or returns to idle. Call init first: with an
 * empty unit id the ad is never created and every other method returns without effect. The
 * listener set by setListener receives loaded, failed and closed events from the SDK callbacks.
 */
package com.zentevio.ccmradio.ads;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.zentevio.ccmradio.config.AppUtils;
import com.zentevio.ccmradio.config.ConfigPrefs;
import com.zentevio.ccmradio.xwlib.Logger;

public class InterstitialAdHolder
{
    public static final String TAG = InterstitialAdHolder.class.getSimpleName();

    String adUnitId = "";
    Context context = null;
    InterstitialAd interstitialAd = null;
    InterstitialListener listener = null;
    int state = 1/*STATE_IDLE*/;
    /**
     * Read only when an ad closes: if true, closing a shown ad starts loading the next one.
     * Nothing here shows an ad when loading finishes.
     */
    boolean showOnLoad = false;

    public static interface InterstitialListener {
        public void onLoaded();
        public void onClosed();
        public void onFailed();
    }

    public void init(Context context, String adUnitId, boolean showOnLoad) {
        if (adUnitId.length() < 1) return;

        this.context = context;

        this.interstitialAd = new InterstitialAd(context);
        this.interstitialAd.setAdUnitId(adUnitId);
        this.interstitialAd.setAdListener(this.adListener);

        this.adUnitId = adUnitId;
        this.showOnLoad = showOnLoad;

        this.state = 1/*STATE_IDLE*/;
    }

    public void setListener(InterstitialListener listener) {
        this.listener = listener;
    }

    /**
     * Skips the request when an ad is already loaded. A call made while still preparing is only
     * logged, and a new request is sent anyway. The SDK listener is set again before each request.
     */
    public void load(Context context) {
        if (this.interstitialAd == null) return;
        if (this.interstitialAd.isLoaded()) return;

        if (this.state == 2/*STATE_PREPARING*/) {
            Logger.info(TAG, "prepareAd error~~");
        }

        this.context = context;

        AdRequest.Builder builder = new AdRequest.Builder();

        AdRequest adRequest = builder.build();
        this.interstitialAd.setAdListener(this.adListener);
        this.interstitialAd.loadAd(adRequest);

        this.state = 2/*STATE_PREPARING*/;
    }

    /**
     * Relies only on state, so it returns true from onAdLoaded until the ad is closed; the context
     * is not used.
     */
    public boolean isReady(Context context) {
        if (this.interstitialAd == null) return false;

        if (this.state != 3/*STATE_READY*/) return false;

        return true;
    }

    /**
     * Records the show time in preferences before showing. Returns false without showing if the ad
     * is not ready.
     */
    public boolean show(Context context) {
        if (this.interstitialAd == null) return false;
        if (!isReady(context)) return false;

        ConfigPrefs.setLastPopupTime(context, AppUtils.currentTimeMillis());
        this.interstitialAd.show();

        return true;
    }

    AdListener adListener = new AdListener() {
        boolean handled = false;

        @Override
        public void onAdFailedToLoad(int i) {
            state = 4/*STATE_FAIL*/;
            if (listener != null) {
                listener.onFailed();
            }
        }

        @Override
        public void onAdLeftApplication() {
            super.onAdLeftApplication();
        }

        @Override
        public void onAdLoaded() {
            state = 3/*STATE_READY*/;
            if (listener != null) {
                listener.onLoaded();
            }
        }

        @Override
        public void onAdOpened() {
            super.onAdOpened();
        }

        @Override
        public void onAdClosed() {
            super.onAdClosed();
            if (listener != null) {
                listener.onClosed();
            }

            // State is still ready after showing, so with showOnLoad a fresh ad is requested right
            // after close. Otherwise the holder goes idle and load must be called again.
            if (showOnLoad && state == 3/*STATE_READY*/) {
                load(context);
            } else {
                state = 1/*STATE_IDLE*/;
            }
        }
    };
}
