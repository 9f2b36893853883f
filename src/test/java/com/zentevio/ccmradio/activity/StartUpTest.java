/*
 * Checks the splash screen's exchange with the server and the branches of its reply. A good reply
 * stores the user key, install time and the settings from the server's settings.properties, and
 * the splash then finishes into MainActivity. Broken or refused replies, and ones naming a newer
 * app version, instead end in an AlertDialog whose message names the case. dialogAfterSplash also
 * checks that no activity was started after the dialog appeared.
 */
package com.zentevio.ccmradio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import com.zentevio.ccmradio.AppTestBase;
import com.zentevio.ccmradio.R;
import com.zentevio.ccmradio.config.AppSettings;
import com.zentevio.ccmradio.config.ConfigPrefs;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 1: the splash asks the server, stores its settings and opens the main screen. */
public class StartUpTest extends AppTestBase {

    @Test
    public void splashStoresTheServersSettingsAndOpensMain() {
        // setup runs the splash through create, start and resume, and open waits until
        // MainActivity is the activity it starts.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        open(splash, MainActivity.class);

        assertFalse(AppSettings.getUserKey(app).isEmpty());
        assertTrue(AppSettings.getInstallTime(app) > 0);
        // The ad type, grouping flag, banner unit and popup interval are copied from the server's
        // settings reply into the two preference stores.
        assertEquals(2, ConfigPrefs.getAdType(app));
        assertTrue(AppSettings.getUGroup(app));
        assertEquals("ca-app-stub/banner1", ConfigPrefs.getPrefAmBan1(app));
        assertEquals(30000, ConfigPrefs.getPAdInterval(app));
        // The splash interstitial was shown and closed, which stamps the popup time.
        assertTrue(ConfigPrefs.getLastPopupTime(app) > 0);
        assertTrue(splash.isFinishing());
    }

    /** The login reply's error and update branches: the dialog the splash shows instead of going on. */
    String dialogAfterSplash() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The await waits for the first alert dialog to appear.
        AlertDialog dialog = await(() -> (AlertDialog) ShadowAlertDialog.getLatestAlertDialog());
        // Moving the splash's looper on four seconds lets any delayed step run, so the null check
        // below shows the splash really stopped at the dialog.
        shadowOf(splash.getMainLooper()).idleFor(java.time.Duration.ofSeconds(4));
        assertNull(shadowOf(splash).getNextStartedActivity());
        return message(dialog);
    }

    @Test
    public void noReplyIsANetworkError() {
        // With the server stopped there is no reply at all, which shows the network error message.
        server.stop();
        assertEquals(app.getString(R.string.err_network), dialogAfterSplash());
    }

    @Test
    public void aRefusedAppKeyShowsTheServersMessage() throws Exception {
        // A different app_key makes the server refuse the login. Its own message is shown, and no
        // user key is saved.
        useData(dataWith("settings.properties", "app_key", "SOME_OTHER_APP"));
        assertEquals("unknown app", dialogAfterSplash());
        assertTrue(AppSettings.getUserKey(app).isEmpty());
    }

    @Test
    public void aMalformedReplyIsACommunicationError() throws Exception {
        // A group value of "yes" makes the reply malformed, and that is reported as a
        // communication error, not a network error.
        useData(dataWith("settings.properties", "group", "yes"));
        assertEquals(app.getString(R.string.err_comm), dialogAfterSplash());
    }

    @Test
    public void belowTheMinimumVersionOnlyAnUpdateLeadsOn() throws Exception {
        // A minimum version code of 5 triggers the low-version dialog, and the splash goes no
        // further.
        useData(dataWith("settings.properties", "min_ver_code", "5"));
        assertEquals(app.getString(R.string.low_version_msg), dialogAfterSplash());
    }

    @Test
    public void aNewVersionIsOfferedAndClosingGoesOn() throws Exception {
        useData(dataWith("settings.properties", "app_ver_code", "2"));
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AlertDialog dialog = await(() -> (AlertDialog) ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(app.getString(R.string.new_version_msg), message(dialog));
        // The offered version code is recorded as the last new-version popup.
        assertEquals(2, AppSettings.getLastNewVersionPopup(app));

        // The negative button closes the offer and lets the splash continue to MainActivity.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        open(splash, MainActivity.class);
    }

    static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }
}
