/*
 * Exercises the main screen against the data the server serves. It covers the list download and
 * its storage keyed by the server's list key, tabs that are detached and attached again, the
 * scrolling notice, tab buttons and pager swipes, the three-tab layout, the drawer actions, the
 * back-button dialogs and the banner and interstitial ads. Most tests call startApp; some first
 * swap the server's data with useData and dataWith or dataEdited. State is read straight from
 * MainActivity fields such as tabFragments, links, exitAd, startupAd and pendingIndex, and from
 * AppSettings and ConfigPrefs.
 */
package com.zentevio.ccmradio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.zentevio.ccmradio.AppTestBase;
import com.zentevio.ccmradio.R;
import com.zentevio.ccmradio.config.AppSettings;
import com.zentevio.ccmradio.config.ConfigPrefs;
import com.zentevio.ccmradio.db.FavoriteStore;
import com.zentevio.ccmradio.db.LinkTable;
import com.zentevio.ccmradio.db.TbLinkArray;
import com.zentevio.ccmradio.ui.dialog.ExitDialog;
import com.zentevio.ccmradio.ui.dialog.ReviewDialog;
import com.zentevio.ccmradio.ui.dialog.StopTimerDialog;
import com.zentevio.ccmradio.ui.dialog.TubeNoticeDialog;

import androidx.test.platform.app.InstrumentationRegistry;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 2, 3, 4, 11, 12 and 13: the main screen's list, notice, tabs, drawer, exit and banner. */
public class MainScreenTest extends AppTestBase {

    /**
     * Builds the row view from the adapter with no convertView instead of reading the ListView's
     * children, so a title can be read even when the list has laid out no rows.
     */
    static String rowTitle(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.tvTitle)).getText().toString();
    }

    @Test
    public void theListIsDownloadedStoredAndReloadedUntilItChanges() throws Exception {
        MainActivity main = startApp();
        assertListAndPlayBoxInWindow(main, main.tabFragments[0].getView().findViewById(R.id.lvItem));
        TbLinkArray stored = new TbLinkArray();
        LinkTable.loadAll(app, stored);
        // The first launch saves all 8 links from the server's list into LinkTable and keeps the
        // server's list key, which later launches compare against.
        assertEquals(8, stored.size());
        assertEquals(server.listKey(), AppSettings.getListUpdateKey(app));

        // Same key: "update" 0 and the stored tables fill the tabs again.
        main.finish();
        // A fresh MainActivity is started, and its first row is still Grace FM, read from the
        // stored tables.
        ListView again = startApp().findViewById(R.id.lvItem);
        assertEquals("Grace FM", rowTitle(again, 0));

        // After list.json is edited, the next start shows the renamed title, so the list was
        // fetched again, and the stored key again equals whatever the server now reports.
        useData(dataEdited("list.json", "Grace FM", "Grace FM 2"));
        ListView changed = startApp().findViewById(R.id.lvItem);
        assertEquals("Grace FM 2", rowTitle(changed, 0));
        assertEquals(server.listKey(), AppSettings.getListUpdateKey(app));

        // An announced update whose list does not parse leaves the stored tables as they were.
        useData(dataEdited("list.json", "\"list\":", "\"items\":"));
        // This run goes through SplashActivity and waits for it to open MainActivity, and the
        // await then expects the 8 links the tables already held, not an empty or half-parsed
        // list.
        MainActivity broken = open(Robolectric.buildActivity(SplashActivity.class).setup().get(), MainActivity.class);
        await(() -> broken.links.size() == 8);
        // The tables are read again from scratch, so a count of 8 shows the failed parse did not
        // overwrite or empty them.
        stored.clear();
        LinkTable.loadAll(app, stored);
        assertEquals(8, stored.size());
    }

    @Test
    public void tabsRebuiltByThePagerListEachItemOnce() {
        FavoriteStore.setFavorite(app, 101, true);
        MainActivity main = startApp();
        FragmentManager fragments = main.getSupportFragmentManager();
        for (Fragment tab : main.tabFragments) {
            // Detaching and attaching each tab with commitNow makes every fragment build its view
            // again. Rows appended twice on a rebuild would push the counts below past 4 stations,
            // 2 groups and 1 starred station.
            fragments.beginTransaction().detach(tab).commitNow();
            fragments.beginTransaction().attach(tab).commitNow();
        }
        assertEquals(4, ((LinkListFragment) main.tabFragments[0]).links.size());
        assertEquals(2, ((GenreFragment) main.tabFragments[1]).groups.size());
        assertEquals(1, ((FavoriteFragment) main.tabFragments[3]).radioLinks.size());
    }

    @Test
    public void theNoticeRunsAcrossTheTop() {
        MainActivity main = startApp();
        // The lambda yields the notice view only once it is visible, so await hands back that
        // visible TextView.
        TextView notice = await(() -> {
            TextView view = main.findViewById(R.id.tvNotice);
            return view.getVisibility() == View.VISIBLE ? view : null;
        });
        assertEquals("성탄 특집 찬양 방송이 시작되었습니다.", notice.getText().toString());
    }

    @Test
    public void fourTabsFollowButtonsAndSwipes() {
        MainActivity main = startApp();
        ViewPager pager = main.findViewById(R.id.pager);
        Button videoTab = main.findViewById(R.id.btnTab3);

        // The third tab button moves the pager to page 2, which holds the video list, and takes
        // the selected text colour.
        videoTab.performClick();
        assertEquals(2, pager.getCurrentItem());
        assertTrue(main.tabFragments[2] instanceof PlayLinkFragment);
        assertEquals(main.getResources().getColor(R.color.main_tab_text_sel), videoTab.getCurrentTextColor());
        ListView videos = main.tabFragments[2].getView().findViewById(R.id.lvItem);
        assertEquals("Amazing Grace (Live)", rowTitle(videos, 0));

        // Setting the pager directly stands in for a swipe. The button colours must follow the
        // page: the genre tab becomes selected and the video tab goes back to the plain colour.
        pager.setCurrentItem(1);
        Button genreTab = main.findViewById(R.id.btnTab2);
        assertEquals(main.getResources().getColor(R.color.main_tab_text_sel), genreTab.getCurrentTextColor());
        assertEquals(main.getResources().getColor(R.color.main_tab_text), videoTab.getCurrentTextColor());
    }

    @Test
    public void threeTabsHideTheGenreTab() throws Exception {
        // With the server's group setting at 0 the genre tab is gone. The fourth button then
        // drives page 2, which now holds FavoriteFragment, because every later tab shifts down one
        // place.
        useData(dataWith("settings.properties", "group", "0"));
        MainActivity main = startApp();
        assertEquals(View.GONE, main.findViewById(R.id.btnTab2).getVisibility());

        main.findViewById(R.id.btnTab4).performClick();
        ViewPager pager = main.findViewById(R.id.pager);
        assertEquals(2, pager.getCurrentItem());
        assertTrue(main.tabFragments[2] instanceof FavoriteFragment);
    }

    @Test
    public void theDrawerSharesRatesAndSetsTheTimer() {
        MainActivity main = startApp();

        // The drawer callback is called directly with a RoboMenuItem, and each action's result is
        // read from the shadow's queue of started activities.
        main.onNavigationItemSelected(new RoboMenuItem(R.id.nav_katalk));
        Intent kakao = shadowOf(main).getNextStartedActivity();
        assertEquals("market://details?id=com.kakao.talk", kakao.getDataString());

        main.onNavigationItemSelected(new RoboMenuItem(R.id.nav_share));
        Intent share = shadowOf(main).getNextStartedActivity();
        // Share is wrapped in a chooser, so the text is checked on the inner intent found under
        // EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent sent = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains("com.zentevio.ccmradio"));

        main.onNavigationItemSelected(new RoboMenuItem(R.id.nav_rating));
        assertEquals("market://details?id=com.zentevio.ccmradio", shadowOf(main).getNextStartedActivity().getDataString());

        main.onNavigationItemSelected(new RoboMenuItem(R.id.nav_stop_time));
        assertTrue(ShadowDialog.getLatestDialog() instanceof StopTimerDialog);
    }

    @Test
    public void backShowsTheReviewDialogFirstThenTheExitDialogWithItsAd() {
        MainActivity main = startApp();

        // The first back press shows ReviewDialog instead of closing, and it stamps the review
        // popup time. Closing the dialog leaves the activity running.
        main.onBackPressed();
        ReviewDialog review = (ReviewDialog) ShadowDialog.getLatestDialog();
        assertTrue(AppSettings.getLastReviewPopupTime(app) > 0);
        review.findViewById(R.id.btnClose).performClick();
        assertTrue(!main.isFinishing());

        // Within seven days of the review dialog, back asks through the exit dialog.
        main.onBackPressed();
        ExitDialog exit = (ExitDialog) ShadowDialog.getLatestDialog();
        View ad = exit.findViewById(R.id.liAd);
        // The exit dialog's OK button is awaited before the ad box is checked, since the ad
        // content is loaded after the dialog appears.
        await(() -> exit.findViewById(R.id.btnOK).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, ad.getVisibility());
        exit.findViewById(R.id.ivImage).performClick();
        // Tapping the ad image records a hit for ad 1 on the server and then opens that ad's link.
        await(() -> server.adHits.get("1"));
        assertEquals("http://api.example/ad/1", shadowOf(main).getNextStartedActivity().getDataString());

        exit.findViewById(R.id.btnOK).performClick();
        assertTrue(main.isFinishing());
    }

    @Test
    public void theBannerSitsAtTheBottomAndAnAdComesBeforeAVideoOnceTheIntervalIsUp() {
        MainActivity main = startApp();
        ViewGroup banner = main.findViewById(R.id.llBanner);
        // The bottom banner holds exactly one child, an AdView.
        assertEquals(1, banner.getChildCount());
        assertNotNull((AdView) banner.getChildAt(0));

        await(() -> main.exitAd != null && main.exitAd.isReady(main));
        // Zeroing the last popup time makes the interval count as elapsed, so the next video tap
        // must show the loaded interstitial first.
        ConfigPrefs.setLastPopupTime(app, 0);
        main.tryPlayAt(0, ((LinkListFragment) main.tabFragments[2]).links);
        assertTrue(ConfigPrefs.getLastPopupTime(app) > 0);
        // pendingIndex is back to -1 and the TubeNoticeDialog is up, so the video held back by the
        // ad went on to the notice once the ad was done.
        assertEquals(-1, main.pendingIndex);
        assertTrue(ShadowDialog.getLatestDialog() instanceof TubeNoticeDialog);
    }

    @Test
    public void theBannerRunsWhileTheScreenDoesAndAStartupAdShowsOnce() throws Exception {
        MainActivity main = startApp();
        AdView banner = (AdView) ((ViewGroup) main.findViewById(R.id.llBanner)).getChildAt(0);
        // The AdView's private paused flag is read by reflection to see whether the activity's
        // pause and resume reach the banner.
        Field paused = AdView.class.getDeclaredField("paused");
        paused.setAccessible(true);
        // The instrumentation drives only the pause and resume callbacks, leaving the activity in
        // place.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        assertTrue(paused.getBoolean(banner));
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        assertFalse(paused.getBoolean(banner));

        // With the interval up, the next main screen shows its startup ad; once closed, it is spent.
        ConfigPrefs.setLastPopupTime(app, 0);
        MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The await ends once the startup ad exists and the popup time has been stamped again,
        // which happens when that ad has been shown and closed.
        await(() -> next.startupAd != null && ConfigPrefs.getLastPopupTime(app) > 0);
        assertFalse(next.startupAd.show(next));
    }
}
