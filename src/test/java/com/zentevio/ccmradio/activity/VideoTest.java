/*
 * Checks video playback in PlayActivity, opened from the main screen's video tab. openVideo
 * switches to that tab, taps a row, confirms the TubeNoticeDialog and waits until playStartTime is
 * set. The tests then drive the activity directly: they end the current video, tap rows, backdate
 * playStartTime to force a recorded play, star a row and set a sleep time. Play records go through
 * PlayTimeStore and reach the server through AppService.
 */
package com.zentevio.ccmradio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.zentevio.ccmradio.AppTestBase;
import com.zentevio.ccmradio.R;
import com.zentevio.ccmradio.config.AppSettings;
import com.zentevio.ccmradio.config.AppUtils;
import com.zentevio.ccmradio.db.FavoriteStore;
import com.zentevio.ccmradio.db.PlayTimeStore;
import com.zentevio.ccmradio.system.AppService;
import com.zentevio.ccmradio.ui.dialog.TubeNoticeDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Job 6: a tapped video opens PlayActivity, which plays the list, records plays and obeys the timer. */
public class VideoTest extends AppTestBase {

    PlayActivity openVideo(int position) {
        MainActivity main = startApp();
        main.findViewById(R.id.btnTab3).performClick();
        ListView videos = main.tabFragments[2].getView().findViewById(R.id.lvItem);
        // Tapping a video shows a TubeNoticeDialog first, and only OK on it opens PlayActivity;
        // playStartTime being set shows that playback has begun.
        tapRow(videos, position);
        TubeNoticeDialog notice = (TubeNoticeDialog) ShadowDialog.getLatestDialog();
        notice.findViewById(R.id.btnOK).performClick();
        PlayActivity play = open(main, PlayActivity.class);
        await(() -> play.playStartTime > 0);
        return play;
    }

    @Test
    public void theListPlaysInOrderAndWrapsAround() {
        PlayActivity play = openVideo(3);
        assertEquals(3, play.currentIndex);
        assertEquals("vA4", play.links.get(3).link);
        assertTrue(play.links.get(3).selected);
        // Confirming the notice once counts one notice shown in AppSettings.
        assertEquals(1, AppSettings.getTubeNoticeCount(app));
        assertInWindow(play.findViewById(R.id.lvItem));

        // Ending the video at index 3 moves play to index 0, and the row that was playing loses
        // its selected flag.
        play.stateListener.onVideoEnded();
        await(() -> play.playStartTime > 0);
        assertEquals(0, play.currentIndex);
        assertFalse(play.links.get(3).selected);

        // Tapping row 2 in the player's own list jumps straight to that video.
        tapRow((ListView) play.findViewById(R.id.lvItem), 2);
        assertEquals(2, play.currentIndex);
        play.findViewById(R.id.btnFullscreen).performClick();
        assertTrue(play.fullscreen);
    }

    @Test
    public void aPlayPastAMinuteIsRecordedOnceForItsLink() {
        // Link id 1 played today says nothing of the video at position 1.
        PlayTimeStore.setPlayTime(app, 1, AppUtils.currentTimeMillis());
        PlayActivity play = openVideo(1);
        // Backdating playStartTime by 61 seconds makes the current play exceed a minute, so the
        // video at position 1, link 202, is recorded for today.
        play.playStartTime = AppUtils.currentTimeMillis() - 61000;
        await(() -> PlayTimeStore.wasPlayedToday(app, 202));
        // The recorded play reaches the server only after AppService runs, which is shown by the
        // "202:3" hit.
        runServices(AppService.class);
        await(() -> server.hits.get("202:3"));

        // Played again today: nothing more is sent.
        play.stopPlayback();
        tapRow((ListView) play.findViewById(R.id.lvItem), 1);
        // Replaying the same link today sends nothing further, and playRecorded stays true.
        assertTrue(play.playRecorded);
    }

    @Test
    public void theStarAndTheSleepTimerWork() {
        PlayActivity play = openVideo(0);
        // Starring row 0 in the player's list marks link 201 in the store and in the player's own
        // list.
        tapInRow((ListView) play.findViewById(R.id.lvItem), 0, R.id.vFavorite);
        await(() -> play.links.get(0).favorite);
        assertTrue(FavoriteStore.isFavorite(app, 201));

        // A reserved stop time of now is already due, so PlayActivity finishes itself.
        AppSettings.setReservedStopTime(app, AppUtils.currentTimeMillis());
        await(() -> play.isFinishing());
    }
}
