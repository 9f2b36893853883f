/*
 * Static helpers with no state of their own. Network checks read XwNetworkStatusReceiver's type,
 * where 0 is no network and 1 is the Wi-Fi case that canPlay accepts. Favorites go to
 * FavoriteStore and then out as a PlayStateReceiver broadcast. Every path resolves inside the
 * app's files directory. Device facts fall back to "" or 0 instead of throwing, and only openUrl,
 * reportError and the share and market helpers touch the UI.
 */
package com.zentevio.ccmradio.config;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Base64;
import android.widget.Toast;

import com.zentevio.ccmradio.R;
import com.zentevio.ccmradio.db.FavoriteStore;
import com.zentevio.ccmradio.system.PlayStateReceiver;
import com.zentevio.ccmradio.xwlib.XwNetworkStatusReceiver;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import io.vov.vitamio.Vitamio;

/**
 * Helpers shared by the screens and services: time, network, favorites, screen transitions, the
 * API's encoding (Base64 of the UTF-8 text, both ways), files and device facts.
 */
public class AppUtils
{
    public static long currentTimeMillis()
    {
        return System.currentTimeMillis();
    }

    /**
     * True once span milliseconds have passed since last.
     */
    public static boolean isElapsed(long now, long last, long span)
    {
        // Compares the difference rather than last + span. Example: now 5000, last 2000, span 3000
        // gives 3000 >= 3000, so true. A last later than now gives a negative difference and
        // false.
        return now - last >= span;
    }

    public static boolean isNetworkAvailable(Context context)
    {
        // Any nonzero type counts as connected, Wi-Fi or not; unlike canPlay, the Wi-Fi-only
        // setting is not read here.
        return XwNetworkStatusReceiver.getNetworkType(context) != 0;
    }

    /**
     * A network is up, and it is Wi-Fi when the Wi-Fi-only setting is on.
     */
    public static boolean canPlay(Context context)
    {
        int type = XwNetworkStatusReceiver.getNetworkType(context);
        // Example: type 1 passes whatever the setting is. Any other nonzero type passes only while
        // getWifiNetworkOnly is false. Type 0 never passes.
        return type != 0 && (type == 1 || !AppSettings.getWifiNetworkOnly(context));
    }

    /**
     * Stores the flag, then tells every open list through PlayStateReceiver.
     */
    public static void setFavorite(Context context, int id, boolean favorite)
    {
        // The flag is stored before the broadcast, so a receiver that reads FavoriteStore when the
        // broadcast arrives finds the new value, not the old one.
        FavoriteStore.setFavorite(context, id, favorite);
        PlayStateReceiver.sendFavorite(context, id, favorite);
    }

    public static void applyTransition(Activity activity)
    {
        // overridePendingTransition applies to the start or finish that was just requested, so
        // this must follow startActivity or finish. The new screen slides in from the left while
        // the old one fades.
        activity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.fade_out);
    }

    public static void animateClose(Activity activity)
    {
        // The reverse of applyTransition, for leaving a screen: the next one fades in while the
        // closing one slides out to the right.
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.slide_out_right);
    }

    public static String encode(String value)
    {
        // NO_WRAP keeps the result on one line with no line breaks, so it can go into a request as
        // a single value; for example "abc" becomes "YWJj".
        return Base64.encodeToString(value.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    public static String decrypt(String value)
    {
        // The inverse of encode: decrypt(encode(s)) gives back s. Text that is not valid Base64
        // makes Base64.decode throw IllegalArgumentException, which is not caught here.
        return new String(Base64.decode(value, Base64.NO_WRAP), StandardCharsets.UTF_8);
    }

    /**
     * The players take the link as it is stored.
     */
    public static String convertLink(String link)
    {
        return link;
    }

    public static void initialize(Context context)
    {
        // mkdirs on a folder that already exists does nothing, and its result is ignored either
        // way.
        context.getFilesDir().mkdirs();
    }

    public static String getFilePath(Context context, String name)
    {
        // Only joins name to the files directory; no file is created.
        return new File(context.getFilesDir(), name).getPath();
    }

    public static void deleteFile(String path)
    {
        // The result of delete() is dropped, so a missing file and a failed delete look the same
        // to the caller.
        new File(path).delete();
    }

    /**
     * The local copy of an icon, kept in the files folder under the name its URL ends with.
     */
    public static String getIconPath(Context context, String icon)
    {
        // Example: an icon ending in "/img/a.png" maps to "a.png" in the files folder. An icon
        // with no '/' gives lastIndexOf -1, so the whole string becomes the name.
        return getFilePath(context, icon.substring(icon.lastIndexOf('/') + 1));
    }

    public static boolean isFileExists(String path)
    {
        // isFile is false both for a missing path and for a directory.
        return new File(path).isFile();
    }

    public static String getAndroidId(Context context)
    {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A null from Settings becomes "", so callers can use the result without a null check.
        return id == null ? "" : id;
    }

    public static String getMacAddress(Context context)
    {
        try {
            // Any exception on the way, such as from the service lookup or a null connection info,
            // is caught and gives "", as a null address does.
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            String mac = wifi.getConnectionInfo().getMacAddress();
            return mac == null ? "" : mac;
        }
        catch (Exception e) {
            return "";
        }
    }

    public static String getLanguage(Context context)
    {
        // Reads the locale of the resources' configuration rather than Locale.getDefault(), giving
        // a code such as "en".
        return context.getResources().getConfiguration().locale.getLanguage();
    }

    public static String getCountry(Context context)
    {
        return context.getResources().getConfiguration().locale.getCountry();
    }

    public static int getOsVersion()
    {
        return Build.VERSION.SDK_INT;
    }

    public static String getModel()
    {
        return Build.MODEL;
    }

    public static int getVersionCode(Context context)
    {
        try {
            // versionCode is the manifest's integer build number; 0 means the app's own package
            // was not found.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        }
        catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /**
     * The agent name sent to stream servers; the type-2 loader pages mark their parts with it.
     */
    public static String getUserAgent(String extra)
    {
        // extra is appended as is; StreamInfoReader passes "" and so sends the bare name.
        return "CCMRadio" + extra;
    }

    public static boolean isPackageInstalled(Context context, String packageName)
    {
        try {
            // Only whether the lookup succeeds matters; the returned package info is dropped.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        }
        catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * The radio plays through Vitamio, so a device where it cannot start is not supported.
     */
    public static boolean isSupportedDevice(Activity activity)
    {
        return Vitamio.isInitialized(activity);
    }

    public static void openUrl(Context context, String url)
    {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Without NEW_TASK, starting an activity from a context that is not an Activity, such as a
        // service, is rejected by the platform.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        }
        catch (ActivityNotFoundException e) {
            // Only the case where no app can open the URL is caught; the URL is then shown as a
            // toast instead.
            Toast.makeText(context, url, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens the store page at url, or this app's page when url is empty.
     */
    public static void openMarket(Context context, String url)
    {
        // url must not be null, because isEmpty is called on it.
        openUrl(context, url.isEmpty() ? "market://details?id=" + context.getPackageName() : url);
    }

    /**
     * The login reply's ad type: "am" is AdMob (2), "an" the native ads (6), anything else no ads
     * (1).
     */
    public static int parseSpType(String spType)
    {
        // Matching ignores case, so "AM" also gives 2; a null spType throws.
        if (spType.equalsIgnoreCase("am")) return 2;
        if (spType.equalsIgnoreCase("an")) return 6;
        return 1;
    }

    /**
     * May be called from any thread; the message shows on the main thread.
     */
    public static void reportError(final Context context, final String title, final String message)
    {
        // Each call makes a new Handler on the main looper. post only queues the toast, so it
        // appears after the main thread finishes its current work.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // An empty title drops the title line: ("", "x") shows "x", while ("T", "x") shows
                // "T" with "x" on the next line.
                Toast.makeText(context, title.isEmpty() ? message : title + "\n" + message, Toast.LENGTH_LONG).show();
            }
        });
    }

    static Intent shareIntent(Activity activity)
    {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // share_text is a format string whose one argument is this package's store page.
        intent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.share_text,
                "https://play.google.com/store/apps/details?id=" + activity.getPackageName()));
        return intent;
    }

    public static void shareApp(Activity activity)
    {
        // createChooser always shows a picker titled with the app name, even when the user has set
        // a default share app.
        activity.startActivity(Intent.createChooser(shareIntent(activity), activity.getString(R.string.app_name)));
    }

    /**
     * Shares through KakaoTalk; without it the store opens at KakaoTalk's page.
     */
    public static void shareKakao(Activity activity)
    {
        final String kakao = "com.kakao.talk";
        // If the package is missing, an intent bound to it with setPackage has no receiver and
        // startActivity would throw, so the store page opens instead.
        if (!isPackageInstalled(activity, kakao)) {
            openMarket(activity, "market://details?id=" + kakao);
            return;
        }

        // setPackage limits ACTION_SEND to the package in kakao, which skips the chooser.
        activity.startActivity(shareIntent(activity).setPackage(kakao));
    }
}
