// Stand-in for the ad service's native express view (not served here): a View that shows nothing.
package com.google.android.gms.ads;

import android.content.Context;

public class NativeExpressAdView extends AdView {
    public NativeExpressAdView(Context context) {
        super(context);
    }
}
