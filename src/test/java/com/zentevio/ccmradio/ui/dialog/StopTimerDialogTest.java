package com.zentevio.ccmradio.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.zentevio.ccmradio.AppTestBase;
import com.zentevio.ccmradio.R;
import com.zentevio.ccmradio.config.AppSettings;
import com.zentevio.ccmradio.config.AppUtils;
import com.zentevio.ccmradio.system.SleepTimer;

import java.time.Duration;

import org.junit.Test;

/** Job 10: the dialog stores a stop time, shows what is left and cancels; the expiry window. */
public class StopTimerDialogTest extends AppTestBase {

    @Test
    public void aChosenTimeIsStoredShownAndCancelled() {
        StopTimerDialog choose = new StopTimerDialog(app);
        assertEquals(View.GONE, choose.findViewById(R.id.btnStopTimer).getVisibility());
        long before = AppUtils.currentTimeMillis();
        choose.findViewById(R.id.tvTime2).performClick();
        long stopAt = AppSettings.getReservedStopTime(app);
        assertTrue(stopAt >= before + 15 * 60000 && stopAt <= AppUtils.currentTimeMillis() + 15 * 60000);

        StopTimerDialog shown = new StopTimerDialog(app);
        String left = ((TextView) shown.findViewById(R.id.tvRemainTime)).getText().toString();
        assertTrue(left, left.equals("15:00") || left.startsWith("14:5"));
        shown.findViewById(R.id.btnStopTimer).performClick();
        assertEquals(0, AppSettings.getReservedStopTime(app));
    }

    @Test
    public void theStopFiresUpToTenSecondsLateAndOnlyOnce() {
        int[] fired = {0};
        SleepTimer checker = new SleepTimer();
        checker.start(app, () -> fired[0]++);

        AppSettings.setReservedStopTime(app, AppUtils.currentTimeMillis() - 15000);
        await(() -> AppSettings.getReservedStopTime(app) == 0);
        assertEquals(0, fired[0]);

        AppSettings.setReservedStopTime(app, AppUtils.currentTimeMillis() - 5000);
        await(() -> fired[0] == 1);
        // Once fired, polling ends until the next start().
        long next = AppUtils.currentTimeMillis();
        AppSettings.setReservedStopTime(app, next);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(1, fired[0]);
        assertEquals(next, AppSettings.getReservedStopTime(app));
    }
}
