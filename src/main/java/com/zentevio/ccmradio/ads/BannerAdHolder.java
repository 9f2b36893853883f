/*
 * Forwards pause, resume and destroy to a package-visible AdView. Each call does nothing while the
 * view is null and swallows any exception the SDK throws.
 */
package com.zentevio.ccmradio.ads;

import com.google.android.gms.ads.AdView;

public class BannerAdHolder
{
    public static final String TAG = AdSettings.class.getSimpleName();
    AdView adView;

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
