/*
 * Checks that the favorite star writes its flag to FavoriteStore and that every open list of the
 * same links follows it without being reloaded. The first test stars a station in the radio tab
 * and reads the flag back from the store, the favorites tab and the radio tab. The second test
 * seeds three favorites before launch. It then selects, plays and deletes rows on FavActivity, and
 * checks that the main screen's favorites tab, taken before FavActivity opened, loses the deleted
 * rows too.
 */
package com.zentevio.ccmradio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.ListView;

import com.zentevio.ccmradio.AppTestBase;
import com.zentevio.ccmradio.R;
import com.zentevio.ccmradio.db.FavoriteStore;
import com.zentevio.ccmradio.db.TbLinkArray;
import com.zentevio.ccmradio.ui.dialog.TubeNoticeDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

/** Job 7: the star stores the flag and every open list follows; the favorites screen's buttons. */
public class FavoritesTest extends AppTestBase {

    @Test
    public void theStarInTheListAddsToTheFavoritesTab() {
        MainActivity main = startApp();
        // Tapping the vFavorite view inside row 1, not the row itself, toggles the star without
        // starting playback; the asserts below show that row 1 holds link 102.
        tapInRow((ListView) main.findViewById(R.id.lvItem), 1, R.id.vFavorite);
        // The other tabs learn of the change through work posted to the main looper, so the queue
        // is run before any list is inspected.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(FavoriteStore.isFavorite(app, 102));
        FavoriteFragment favorites = (FavoriteFragment) main.tabFragments[3];
        assertEquals(102, favorites.radioLinks.get(0).id);
        LinkListFragment radios = (LinkListFragment) main.tabFragments[0];
        // The radio tab's own copy of link 102 now carries favorite, so the star updates each open
        // list and not just the store.
        assertTrue(radios.links.findById(102).favorite);
    }

    @Test
    public void theFavoritesScreenSelectsPlaysAndDeletes() {
        // Links 201 and 202 are videos and 101 is a station, so the favorites tab splits them into
        // two videoLinks and one radioLinks.
        FavoriteStore.setFavorite(app, 201, true);
        FavoriteStore.setFavorite(app, 202, true);
        FavoriteStore.setFavorite(app, 101, true);
        MainActivity main = startApp();
        FavoriteFragment favoritesTab = (FavoriteFragment) main.tabFragments[3];
        assertEquals(2, favoritesTab.videoLinks.size());

        main.findViewById(R.id.llFav).performClick();
        FavActivity fav = open(main, FavActivity.class);
        ListView list = fav.findViewById(R.id.lvItem);
        // The favorites screen shows all three favorites in one list, videos and station together.
        assertEquals(3, list.getCount());

        Button selectAll = fav.findViewById(R.id.btnSelAll);
        // The first click selects every row and relabels the button; the second click clears the
        // selection again, so that only rows 1 and 2 are chosen for play.
        selectAll.performClick();
        assertEquals(fav.getString(R.string.btn_unsel_all), selectAll.getText().toString());
        selectAll.performClick();
        tapRow(list, 1);
        tapRow(list, 2);
        // Playing first raises a TubeNoticeDialog, and only its OK button starts the player.
        fav.findViewById(R.id.btnSelPlay).performClick();
        ((TubeNoticeDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.btnOK).performClick();
        Intent play = shadowOf(fav).getNextStartedActivity();
        TbLinkArray played = play.getParcelableExtra("LINK");
        assertEquals(2, played.size());
        // The selection goes out as a TbLinkArray under "LINK". Two rows were picked, and row 1's
        // link comes first, so the played order follows the list order.
        assertEquals(fav.links.get(1).id, played.get(0).id);

        tapRow(list, 0);
        tapRow(list, 1);
        // Two rows are selected when delete is pressed, so one of the three favorites is left, and
        // link 201 must be cleared in the store.
        fav.findViewById(R.id.btnDelFav).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getCount());
        assertFalse(FavoriteStore.isFavorite(app, 201));
        // The main screen's tab fragment was taken before FavActivity opened, so this shows that a
        // deletion there reaches it as well.
        assertEquals(1, favoritesTab.videoLinks.size() + favoritesTab.radioLinks.size());
    }
}
