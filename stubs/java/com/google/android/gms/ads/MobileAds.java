// Stand-in for the ad service's initialiser (not served here): it keeps the app id.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    static String appId = "";

    public static void initialize(Context context, String appId) {
        MobileAds.appId = appId;
    }
}
