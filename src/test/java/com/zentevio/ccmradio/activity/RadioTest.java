/*
 * Checks radio playback from the main list through PlayService and the play box that mirrors it.
 * tapStation taps a row, runs the service intents that were started and drains the main looper.
 * The tests then await PlayService.getCurrentState and compare streamsPlayed against the stream
 * URLs in the server's data. They also cover playlist and ASX resolution, the recent-station list,
 * the stop confirmation, opening RadioPlayActivity and the notification's broadcast buttons.
 */
package com.zentevio.ccmradio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.zentevio.ccmradio.AppTestBase;
import com.zentevio.ccmradio.R;
import com.zentevio.ccmradio.config.AppSettings;
import com.zentevio.ccmradio.system.PlayService;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.util.DataSource;

/** Jobs 5 and 17: a tapped station plays through PlayService, and the play box follows it. */
public class RadioTest extends AppTestBase {

    static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /**
     * lastPlayClickTime is cleared before every tap, so a tap that follows an earlier one within
     * the same test is judged as if no click came before.
     */
    PlayService tapStation(MainActivity main, int position) {
        main.lastPlayClickTime = 0;
        tapRow((ListView) main.findViewById(R.id.lvItem), position);
        // The tap only queues a start of PlayService; runServices runs it and returns the
        // instance, and idling then lets the play box take in the new state.
        PlayService service = runServices(PlayService.class);
        shadowOf(Looper.getMainLooper()).idle();
        return service;
    }

    @Test
    public void aTappedStationPlaysWithItsTitleThenTheSong() {
        MainActivity main = startApp();
        PlayService service = tapStation(main, 0);

        // Right after the tap, before any stream is prepared, the play box already shows the
        // station title and the ready state.
        assertEquals("Grace FM", text(main, R.id.tvPlayBoxTitle));
        assertEquals(main.getString(R.string.state_ready), text(main, R.id.tvPlayBoxState));
        await(() -> PlayService.getCurrentState() == 3);
        // Once the awaited state is reached, the first source handed to the player is Grace FM's
        // stream URL.
        assertEquals(DataSource.toDataSource("http://radio.example/stream/grace"), streamsPlayed.get(0));
        assertEquals(main.getString(R.string.state_play), text(main, R.id.tvPlayBoxState));
        await(() -> text(main, R.id.tvPlayBoxSong).equals("Amazing Grace"));
        await(() -> server.hits.get("101:3"));
        // The service runs in the foreground with a notification that has a custom content view,
        // which later tests drive through broadcasts.
        assertTrue(shadowOf(service).getLastForegroundNotification().contentView != null);

        // Stop from the play box.
        main.findViewById(R.id.btnPlayBoxPlay).performClick();
        // The stop click also goes through a service intent, which must be run before the play box
        // can show the stop state.
        runServices(PlayService.class);
        await(() -> text(main, R.id.tvPlayBoxState).equals(main.getString(R.string.state_stop)));
    }

    @Test
    public void playlistsAndTheLoaderPlayTheUrlTheyName() {
        MainActivity main = startApp();
        // Rows 1 to 3 are each awaited in turn, so that streamsPlayed records one resolved live
        // URL per station, in tap order, rather than the URLs as listed.
        tapStation(main, 1);
        await(() -> PlayService.getCurrentState() == 3);
        tapStation(main, 2);
        await(() -> PlayService.getCurrentState() == 3);
        tapStation(main, 3);
        await(() -> PlayService.getCurrentState() == 3);
        assertEquals(DataSource.toDataSource("http://radio.example/stream/hope-live"), streamsPlayed.get(0));
        assertEquals(DataSource.toDataSource("http://radio.example/stream/word-live"), streamsPlayed.get(1));
        assertEquals(DataSource.toDataSource("http://radio.example/stream/praise-live"), streamsPlayed.get(2));

        // The recent stations, newest first and without repeats.
        tapStation(main, 1);
        await(() -> PlayService.getCurrentState() == 3);
        // The recent list holds 3 entries, not 4: re-tapping station 102 moves it to the front
        // instead of adding it again, and 104 and 103 follow in reverse order of play.
        assertEquals(3, AppSettings.getRecentRadioCount(app));
        assertEquals(102, AppSettings.getRecentRadioNo(app, 0));
        assertEquals(104, AppSettings.getRecentRadioNo(app, 1));
        assertEquals(103, AppSettings.getRecentRadioNo(app, 2));
    }

    @Test
    public void anAsxPlaylistPlaysTheUrlItRefersTo() throws Exception {
        // Station 0's URL is pointed at an .asx file written into the server's data, and the href
        // inside that file is the stream expected to play.
        Path data = dataEdited("list.json", "stream/grace\"", "stream/grace.asx\"");
        Files.write(data.resolve("stream/grace.asx"),
                "<asx version=\"3.0\">\n<entry>\n<ref href=\"http://radio.example/stream/grace-live\"/>\n</entry>\n</asx>\n".getBytes("UTF-8"));
        useData(data);
        tapStation(startApp(), 0);
        await(() -> PlayService.getCurrentState() == 3);
        assertEquals(DataSource.toDataSource("http://radio.example/stream/grace-live"), streamsPlayed.get(0));
    }

    @Test
    public void stoppingWhilePreparingAsksFirst() {
        MainActivity main = startApp();
        tapStation(main, 0);
        main.findViewById(R.id.btnPlayBoxPlay).performClick();
        // Pressing stop while the station is still preparing raises a confirmation dialog rather
        // than stopping at once.
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.ready_stop_msg),
                ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void thePlayBoxTitleOpensTheRadioPlayScreen() {
        MainActivity main = startApp();
        tapStation(main, 0);
        main.findViewById(R.id.liPlayBoxTitle).performClick();
        // open fails unless RadioPlayActivity is the next activity started from the main screen.
        open(main, RadioPlayActivity.class);
    }

    @Test
    public void theNotificationsButtonsStopAndClose() {
        MainActivity main = startApp();
        PlayService service = tapStation(main, 0);
        await(() -> PlayService.getCurrentState() == 3);

        // The notification's buttons are plain broadcasts. BTN_PLAY while playing moves the state
        // to 1, and BTN_CLOSE makes the service stop itself.
        app.sendBroadcast(new Intent("com.zentevio.ccmradio.BTN_PLAY"));
        await(() -> PlayService.getCurrentState() == 1);
        app.sendBroadcast(new Intent("com.zentevio.ccmradio.BTN_CLOSE"));
        await(() -> shadowOf(service).isStoppedBySelf());
    }
}
