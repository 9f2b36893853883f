// Stand-in for the Vitamio media library (not served here): it answers as an initialised library.
package io.vov.vitamio;

import android.content.Context;

public class Vitamio {
    public static boolean isInitialized(Context context) {
        return true;
    }
}
