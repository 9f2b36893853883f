/*
 * Checks SearchActivity across all links and across one genre's links, and the genre tab with its
 * GenreActivity. The search helper fills the input and fires the keyboard's search action. The
 * results are read from radioLinks and videoLinks, which feed a radio list and a video list
 * switched by tab buttons. The genre test walks from the genre tab into a group's screen, stars
 * and plays a station there, and searches from inside it.
 */
package com.zentevio.ccmradio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.NativeExpressAdView;
import com.zentevio.ccmradio.AppTestBase;
import com.zentevio.ccmradio.R;
import com.zentevio.ccmradio.config.AppSettings;
import com.zentevio.ccmradio.db.FavoriteStore;
import com.zentevio.ccmradio.system.PlayService;

import org.junit.Test;

/** Jobs 8 and 9: search over all links or a group's, and the genre tab and screen. */
public class SearchAndGenreTest extends AppTestBase {

    /**
     * Setting the text alone does not search; the IME search action on the input is what runs the
     * query.
     */
    static void search(SearchActivity search, String text) {
        EditText input = search.findViewById(R.id.etSearch);
        input.setText(text);
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    @Test
    public void searchFindsRadioAndVideoByTitlePlaysAndStars() {
        MainActivity main = startApp();
        main.findViewById(R.id.llSearch).performClick();
        SearchActivity search = open(main, SearchActivity.class);

        // "GRACE" in capitals still finds Grace FM and video 201, so matching ignores case.
        search(search, "GRACE");
        ListView radios = search.findViewById(R.id.lvRadioItem);
        assertListAndPlayBoxInWindow(search, radios);
        assertEquals(1, radios.getCount());
        assertEquals(101, search.radioLinks.get(0).id);
        // The video results stay in their own list, which only becomes visible after the video tab
        // button is pressed.
        search.findViewById(R.id.btnTabVideo).performClick();
        ListView videos = search.findViewById(R.id.lvVideoItem);
        assertEquals(View.VISIBLE, videos.getVisibility());
        assertEquals(201, search.videoLinks.get(0).id);

        tapInRow(videos, 0, R.id.vFavorite);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(search.videoLinks.get(0).favorite);

        // Tapping a search result plays it through PlayService just as the main list does, and the
        // played station's id is stored in AppSettings.
        tapRow(radios, 0);
        runServices(PlayService.class);
        assertEquals(101, AppSettings.getPlayRadioId(app));
    }

    @Test
    public void theGenreTabOpensAGroupsStationsWhichPlayStarAndSearchWithinIt() {
        MainActivity main = startApp();
        GenreFragment genres = (GenreFragment) main.tabFragments[1];
        assertEquals(2, genres.groups.size());
        assertEquals("찬양", genres.groups.get(0).name);
        // Both groups in the genre tab have mtype 2.
        assertTrue(genres.groups.stream().allMatch(g -> g.mtype == 2));

        tapRow((ListView) genres.getView().findViewById(R.id.lvItem), 0);
        GenreActivity genre = open(main, GenreActivity.class);
        assertEquals("찬양", ((TextView) genre.findViewById(R.id.tvTitle)).getText().toString());
        ListView stations = genre.findViewById(R.id.lvItem);
        assertEquals(2, stations.getCount());
        assertListAndPlayBoxInWindow(genre, stations);
        // GenreActivity's banner slot holds a NativeExpressAdView, not the AdView the main screen
        // uses.
        assertTrue(((android.view.ViewGroup) genre.findViewById(R.id.llBanner)).getChildAt(0) instanceof NativeExpressAdView);

        // Row 1 of this group is link 102; starring it here updates the store and the group's own
        // list.
        tapInRow(stations, 1, R.id.vFavorite);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(FavoriteStore.isFavorite(app, 102));
        assertTrue(genre.links.get(1).favorite);

        tapRow(stations, 0);
        runServices(PlayService.class);
        await(() -> PlayService.getCurrentState() == 3);
        assertEquals("Grace FM", ((TextView) genre.findViewById(R.id.tvPlayBoxTitle)).getText().toString());

        genre.findViewById(R.id.btnSearch).performClick();
        SearchActivity search = open(genre, SearchActivity.class);
        // Searching "radio" from inside the group returns only station 102, so the search opened
        // from GenreActivity is limited to that group's links.
        search(search, "radio");
        assertEquals(1, search.radioLinks.size());
        assertEquals(102, search.radioLinks.get(0).id);
    }
}
