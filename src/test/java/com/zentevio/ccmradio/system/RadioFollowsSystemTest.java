package com.zentevio.ccmradio.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.zentevio.ccmradio.AppTestBase;
import com.zentevio.ccmradio.config.AppSettings;
import com.zentevio.ccmradio.config.AppUtils;
import com.zentevio.ccmradio.xwlib.XwHeadsetReceiver;

import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Jobs 10 (the service's part) and 16: the radio stops and resumes with the system. */
public class RadioFollowsSystemTest extends AppTestBase {

    PlayService play(int linkId) {
        startApp();
        PlayService.sendPlayCommand(app, 1, linkId);
        PlayService service = runServices(PlayService.class);
        await(() -> PlayService.getCurrentState() == 3);
        return service;
    }

    void setNetwork(Integer type) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(type == null ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Test
    public void losingTheNetworkStopsAndWiFiReconnects() {
        play(101);
        setNetwork(null);
        await(() -> PlayService.getCurrentState() == 1);
        setNetwork(ConnectivityManager.TYPE_WIFI);
        await(() -> PlayService.getCurrentState() == 3);
    }

    @Test
    public void mobileDataStopsTheRadioOnlyWhenSetToWiFiOnly() {
        play(101);
        setNetwork(ConnectivityManager.TYPE_WIFI);
        await(() -> PlayService.getCurrentState() == 3);
        setNetwork(ConnectivityManager.TYPE_MOBILE);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, PlayService.getCurrentState());

        setNetwork(ConnectivityManager.TYPE_WIFI);
        await(() -> PlayService.getCurrentState() == 3);
        AppSettings.putBoolean(app, "CONFIG", "WifiNetworkOnly", true);
        setNetwork(ConnectivityManager.TYPE_MOBILE);
        await(() -> PlayService.getCurrentState() == 1);
    }

    @Test
    public void unpluggingTheHeadsetStopsUntilTheServiceEnds() {
        PlayService service = play(101);
        service.lastHeadsetTime = AppUtils.currentTimeMillis() - 6000;
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        await(() -> PlayService.getCurrentState() == 1);

        services.remove(PlayService.class).destroy();
        assertTrue(shadowOf(app).getRegisteredReceivers().stream()
                .noneMatch(receiver -> receiver.getBroadcastReceiver() instanceof XwHeadsetReceiver));
    }

    @Test
    public void aCallPausesAndItsEndResumes() {
        TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        PlayService service = play(102);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        runServices(PlayService.class);
        await(() -> PlayService.getCurrentState() == 1);
        assertTrue(service.isPausedByCall());

        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        runServices(PlayService.class);
        await(() -> PlayService.getCurrentState() == 3);
        assertEquals(102, service.getCurrentSeq());
    }

    @Test
    public void theReservedStopTimeStopsTheRadio() {
        play(101);
        AppSettings.setReservedStopTime(app, AppUtils.currentTimeMillis());
        await(() -> PlayService.getCurrentState() == 1);
        assertEquals(0, AppSettings.getReservedStopTime(app));
    }
}
