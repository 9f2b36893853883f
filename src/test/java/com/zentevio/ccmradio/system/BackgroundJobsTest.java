package com.zentevio.ccmradio.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.zentevio.ccmradio.AppTestBase;
import com.zentevio.ccmradio.activity.SplashActivity;
import com.zentevio.ccmradio.config.AlarmSettings;
import com.zentevio.ccmradio.config.AppSettings;
import com.zentevio.ccmradio.config.AppUtils;

import java.util.Calendar;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Jobs 14 and 15: the heartbeat on unlock and the alarm, with the timing rules they rest on. */
public class BackgroundJobsTest extends AppTestBase {

    static final long HOUR = 3600000L;

    void unlock() {
        new AppReceiver().onReceive(app, new Intent(Intent.ACTION_USER_PRESENT));
    }

    @Test
    public void unlockingSendsTheHeartbeatAndStoresItsResult() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        await(() -> !AppSettings.getUserKey(app).isEmpty());

        unlock();
        runServices(AppService.class);
        await(() -> AppSettings.getLastHeartbeatCheckResult(app));
        assertTrue(AppSettings.getLastHeartbeatSuccessTime(app) > 0);
    }

    @Test
    public void aKeyTheServerNeverIssuedFails() {
        AppSettings.setUserKey(app, "not-issued");
        unlock();
        runServices(AppService.class);
        await(() -> AppSettings.getLastHeartbeatCheckTime(app) > 0);
        assertFalse(AppSettings.getLastHeartbeatCheckResult(app));
    }

    @Test
    public void theHeartbeatIsDueTwelveHoursAfterSuccessAndAnHourAfterATry() {
        long now = AppUtils.currentTimeMillis();
        AppSettings.setLastHeartbeatSuccessTime(app, now - 11 * HOUR);
        AppSettings.setLastHeartbeatCheckTime(app, now - 2 * HOUR);
        unlock();
        assertNull(shadowOf(app).getNextStartedService());

        AppSettings.setLastHeartbeatSuccessTime(app, now - 13 * HOUR);
        AppSettings.setLastHeartbeatCheckTime(app, now - HOUR / 2);
        unlock();
        assertNull(shadowOf(app).getNextStartedService());

        AppSettings.setLastHeartbeatCheckTime(app, now - 2 * HOUR);
        unlock();
        assertEquals(AppService.CMD_HEARTBEAT, shadowOf(app).getNextStartedService().getIntExtra("CMD", 0));
    }

    static void setAlarm(Calendar at, int radioSeq, boolean everyDay) {
        android.content.Context app = org.robolectric.RuntimeEnvironment.getApplication();
        AppSettings.putBoolean(app, "CONFIG", "Alarm_Use", true);
        AppSettings.putInt(app, "CONFIG", "Alarm_Hour", at.get(Calendar.HOUR_OF_DAY));
        AppSettings.putInt(app, "CONFIG", "Alarm_Minute", at.get(Calendar.MINUTE));
        AppSettings.putInt(app, "CONFIG", "Alarm_RadioSeq", radioSeq);
        int today = new AlarmSettings().toWeekIndex(Calendar.getInstance().get(Calendar.DAY_OF_WEEK));
        for (int day = 1; day <= 7; day++) {
            AppSettings.putBoolean(app, "CONFIG", "Alarm_Week" + day, everyDay || day == today);
        }
    }

    @Test
    public void theAlarmPlaysItsStationWhenItsTimeComes() {
        startApp();
        // An alarm at this minute: today's has just passed.
        Calendar thisMinute = Calendar.getInstance();
        setAlarm(thisMinute, 103, true);

        new AlarmReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        AlarmService alarm = runServices(AlarmService.class);
        assertTrue(AlarmService.isAlarmRunning());

        // The thread last looked before this minute, when the next alarm was still today's.
        await(() -> alarm.alarmThread.nextAlarm);
        alarm.alarmThread.nextAlarm = (Calendar) thisMinute.clone();
        alarm.alarmThread.nextAlarm.set(Calendar.SECOND, 0);
        alarm.alarmThread.nextAlarm.set(Calendar.MILLISECOND, 0);
        alarm.alarmThread.checkAlarm();
        runServices(PlayService.class);
        await(() -> PlayService.getCurrentState() == 3);
        assertEquals(103, AppSettings.getPlayRadioId(app));
    }

    @Test
    public void theNextAlarmIsTodayAheadOrTheNextEnabledDay() {
        Calendar now = Calendar.getInstance();
        Calendar hourAgo = (Calendar) now.clone();
        hourAgo.add(Calendar.HOUR_OF_DAY, -1);
        if (hourAgo.get(Calendar.DATE) != now.get(Calendar.DATE)) {
            hourAgo = (Calendar) now.clone();
            hourAgo.set(Calendar.HOUR_OF_DAY, 0);
            hourAgo.set(Calendar.MINUTE, 0);
        }
        hourAgo.set(Calendar.SECOND, 0);
        hourAgo.set(Calendar.MILLISECOND, 0);
        setAlarm(hourAgo, 101, false);
        AlarmSettings alarm = new AlarmSettings();
        alarm.load(app);
        Calendar next = alarm.getNextAlarmTime();
        long days = Math.round((next.getTimeInMillis() - hourAgo.getTimeInMillis()) / (24.0 * HOUR));
        assertEquals(7, days);

        setAlarm(hourAgo, 101, true);
        alarm.load(app);
        days = Math.round((alarm.getNextAlarmTime().getTimeInMillis() - hourAgo.getTimeInMillis()) / (24.0 * HOUR));
        assertEquals(1, days);

        AppSettings.putBoolean(app, "CONFIG", "Alarm_Use", false);
        new AlarmReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertNull(shadowOf(app).getNextStartedService());
    }
}
