/*
 * Each test feeds small hand-made data to one piece and checks the result: parseRadioList on
 * MainActivity, the sort and numbering of TbLinkArray, FavoriteStore, PlayTimeStore, and then
 * those stores plus LinkTable under a locale with other digits. The tests need AppTestBase only
 * for the Robolectric application and its fresh database.
 */
package com.zentevio.ccmradio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zentevio.ccmradio.AppTestBase;
import com.zentevio.ccmradio.config.AppSettings;
import com.zentevio.ccmradio.config.AppUtils;
import com.zentevio.ccmradio.db.FavoriteStore;
import com.zentevio.ccmradio.db.LinkTable;
import com.zentevio.ccmradio.db.PlayTimeStore;
import com.zentevio.ccmradio.db.TbLink;
import com.zentevio.ccmradio.db.TbLinkArray;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The rules the list jobs rest on: the list's filters and key, its order and numbering, the stores. */
public class DataRulesTest extends AppTestBase {

    static String link(int id, int grp, String stype, int min, int max) {
        // Builds one list entry in the server's JSON shape. stype is inserted raw, so "null"
        // becomes a JSON null; min and max are the version bounds the list filter checks.
        return "{\"id\":" + id + ",\"grp\":" + grp + ",\"icon\":\"\",\"title\":\"T" + id + "\",\"mtype\":2,\"ptype\":1,"
                + "\"stype\":" + stype + ",\"link\":\"\",\"time\":\"\",\"score\":0,\"fav\":0,\"cmode\":1,"
                + "\"min\":" + min + ",\"max\":" + max + "}";
    }

    @Test
    public void theListKeepsLinksInTheVersionRangeWithAKnownGroup() {
        // get() without setup only constructs the activity, which is enough to call parseRadioList
        // without starting the screen.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).get();
        String list = "{\"ukey\":\"k1\",\"grp\":[{\"id\":1,\"name\":\"G\",\"rank\":1,\"mtype\":2}],\"list\":["
                + link(1, 1, "null", 0, 0) + "," + link(2, 1, "11", 2, 0) + "," + link(3, 1, "21", 0, 1) + ","
                + link(4, 9, "31", 0, 0) + "," + link(5, 1, "31", 1, 0) + "]}";

        // Expected: link 2 (min 2) falls outside the app's version range, and link 4 points to
        // group 9, which grp does not list, so only 1, 3 and 5 remain. Link 3's max of 1 and link
        // 5's min of 1 still admit them.
        assertTrue(main.parseRadioList(list));
        assertEquals(3, main.links.size());
        assertEquals(Arrays.asList(1, 3, 5), Arrays.asList(main.links.get(0).id, main.links.get(1).id, main.links.get(2).id));
        // Link 1's null stype becomes the default 99.
        assertEquals(99, main.links.get(0).stype);
        assertEquals("G", main.links.get(1).groupName);
        assertEquals("k1", AppSettings.getListUpdateKey(app));

        // A reply with no list fails, and the stored key stays k1, so the key is saved only when a
        // list parsed.
        assertFalse(main.parseRadioList("{\"ukey\":\"k2\",\"grp\":[]}"));
        assertEquals("k1", AppSettings.getListUpdateKey(app));
    }

    static TbLink item(int id, int stype, int score) {
        TbLink link = new TbLink();
        link.id = id;
        link.stype = stype;
        link.score = score;
        return link;
    }

    @Test
    public void linksSortByTypeThenScoreThenIdAndOnlyPlainOnesAreNumbered() {
        TbLinkArray links = new TbLinkArray();
        // Expected order is stype ascending, then score descending, then id ascending: 5 (11, 7),
        // 3 (11, 1), 1 (99, 9), 2 (99, 5), 4 (99, 5).
        links.addAll(Arrays.asList(item(4, 99, 5), item(3, 11, 1), item(2, 99, 5), item(1, 99, 9), item(5, 11, 7)));
        links.sortLinks();
        links.renumber();

        int[] ids = new int[5];
        int[] numbers = new int[5];
        for (int i = 0; i < 5; i++) {
            ids[i] = links.get(i).id;
            numbers[i] = links.get(i).number;
        }
        assertEquals("[5, 3, 1, 2, 4]", Arrays.toString(ids));
        // Only the stype 99 links are numbered, from 1; the two of type 11 keep 0.
        assertEquals("[0, 0, 1, 2, 3]", Arrays.toString(numbers));
        // After sorting, id 2 is fourth, at index 3.
        assertEquals(3, links.indexOfId(2));
    }

    @Test
    public void theFavoriteStoreUpdatesRowsAndListsOnlyFavorites() {
        FavoriteStore.setFavorite(app, 7, true);
        FavoriteStore.setFavorite(app, 8, true);
        // Clearing 7 after setting it leaves only 8 listed.
        FavoriteStore.setFavorite(app, 7, false);

        ArrayList<Integer> ids = new ArrayList<>();
        FavoriteStore.getAllFavoriteIds(app, ids);
        assertEquals(Arrays.asList(8), ids);

        TbLinkArray links = new TbLinkArray();
        links.add(item(7, 99, 0));
        links.add(item(8, 99, 0));
        links.get(0).favorite = true;
        // loadFavorites sets each flag from the store in both directions: link 7's preset true is
        // reset to false.
        FavoriteStore.loadFavorites(app, links);
        assertFalse(links.get(0).favorite);
        assertTrue(links.get(1).favorite);
    }

    @Test
    public void aPlayCountsForTheDayItWasMade() {
        long now = AppUtils.currentTimeMillis();
        // Two days back is a different day in any time zone, so it must not count as today.
        PlayTimeStore.setPlayTime(app, 9, now - 2 * 24 * 3600000L);
        assertFalse(PlayTimeStore.wasPlayedToday(app, 9));
        PlayTimeStore.setPlayTime(app, 9, now);
        assertTrue(PlayTimeStore.wasPlayedToday(app, 9));
        // An id that was never stored does not count as played today.
        assertFalse(PlayTimeStore.wasPlayedToday(app, 10));
    }

    @Test
    public void theStoresWorkWhereTheLocaleWritesOtherDigits() {
        Locale saved = Locale.getDefault();
        // fa-IR writes numbers with Persian digits, so any store that builds keys or queries
        // through default-locale formatting would produce them; each store must still round-trip
        // its values.
        Locale.setDefault(Locale.forLanguageTag("fa-IR"));
        try {
            PlayTimeStore.setPlayTime(app, 9, AppUtils.currentTimeMillis());
            assertTrue(PlayTimeStore.wasPlayedToday(app, 9));
            FavoriteStore.setFavorite(app, 7, true);
            assertTrue(FavoriteStore.isFavorite(app, 7));
            TbLinkArray links = new TbLinkArray();
            links.add(item(7, 99, 0));
            LinkTable.replaceAll(app, links);
            assertEquals(7, LinkTable.findLink(app, 7).id);
        } finally {
            // The default locale is shared by the whole JVM, so it is restored even when an
            // assertion fails, which keeps later tests on their own locale.
            Locale.setDefault(saved);
        }
    }
}
