/*
 * Runs the main screen of a radio-link app: a ViewPager of three or four link tabs, a navigation
 * drawer, a notice line, a playback box and banner, native or interstitial ads. onCreate builds
 * the tabs and ads, then starts the notice request, a background RefreshTask that fetches,
 * downloads and parses the channel list into the shared groups and links, and the startup-ad
 * chain. Tab fragments call back into tryPlayAt and onLinkClicked, which either open PlayActivity,
 * possibly after an interstitial closes, or send commands to PlayService. A PlayStateReceiver
 * subclass copies service state into the playback box and favorite flags into every tab.
 */
package com.zentevio.ccmradio.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.zentevio.ccmradio.R;
import com.zentevio.ccmradio.ads.AdManager;
import com.zentevio.ccmradio.ads.AdsInitializer;
import com.zentevio.ccmradio.ads.BannerAd;
import com.zentevio.ccmradio.ads.InterstitialAdHolder;
import com.zentevio.ccmradio.config.AppSettings;
import com.zentevio.ccmradio.config.AppUtils;
import com.zentevio.ccmradio.config.ConfigPrefs;
import com.zentevio.ccmradio.config.NoticeResponse;
import com.zentevio.ccmradio.config.PlayBoxView;
import com.zentevio.ccmradio.db.FavoriteStore;
import com.zentevio.ccmradio.db.GroupItem;
import com.zentevio.ccmradio.db.GroupList;
import com.zentevio.ccmradio.db.GroupTable;
import com.zentevio.ccmradio.db.LinkTable;
import com.zentevio.ccmradio.db.TbLink;
import com.zentevio.ccmradio.db.TbLinkArray;
import com.zentevio.ccmradio.ui.dialog.BaseDialog;
import com.zentevio.ccmradio.ui.dialog.ExitDialog;
import com.zentevio.ccmradio.ui.dialog.ReviewDialog;
import com.zentevio.ccmradio.ui.dialog.StopTimerDialog;
import com.zentevio.ccmradio.net.ApiTask;
import com.zentevio.ccmradio.net.HttpTaskManager;
import com.zentevio.ccmradio.system.AppService;
import com.zentevio.ccmradio.system.PlayService;
import com.zentevio.ccmradio.system.PlayStateReceiver;
import com.zentevio.ccmradio.adapter.WaitDialog;
import com.zentevio.ccmradio.xwlib.HttpUtil;
import com.zentevio.ccmradio.xwlib.Logger;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Static, so every instance shares it; onCreate overwrites it from AppSettings.getUGroup
     * before building the tabs, and selectTab reads it to remap button indexes to pager pages.
     */
    static public boolean useFourTabs = false;
    static public String logTag = MainActivity.class.getSimpleName();

    /**
     * Registered in onCreate, then unregistered and nulled in onDestroy; onPlayStateChanged checks
     * it for null, so a state callback that arrives after teardown leaves the playback box alone.
     */
    PlayStateListener playStateListener;
    //
    WaitDialog progressIndicator;
    /**
     * Its task uses message id 3, and the result comes back through responseListener; exitApp
     * cancels its tasks before finishing.
     */
    HttpTaskManager noticeFetcher;  // 공지글 받기용

    //
    ViewPager viewPager;
    TabPagerAdapter pagerAdapter;

    /**
     * Sized to tabCount in onCreate; index i is both the pager page and the matching entry in
     * tabButtons, so the two arrays must stay aligned.
     */
    BaseLinkFragment [] tabFragments;
    Button[] tabButtons;

    // 리스트
    TbLinkArray links = new TbLinkArray();  // 모든 링크리스트
    /**
     * Shared by parseRadioList, saveLists and reloadLists and written on the RefreshTask
     * background thread; after a refresh, links holds rows loaded from the tables, with group
     * names and favorites filled in.
     */
    GroupList groups = new GroupList();

    // 리뷰창
    ReviewDialog supportDialog = null;
    boolean listReady = false;   // 준비 완료
    /**
     * Set by tryPlayAt just before the exit ad is shown and used by onExitAdClosed, which resets
     * it to -1 after opening the player; pendingLinks holds the list this index points into.
     */
    int pendingIndex = -1;  // 광고가 있을 경우 시작시킬 재생의 인덱스(play list)
    TbLinkArray pendingLinks = null;

    //
    PlayBoxView playback = new PlayBoxView();
    ExitDialog exitDialog;  // 나가기 창
    BannerAd bannerAd;  // 배너 광고
    InterstitialAdHolder startupAd; // 시작시 광고
    InterstitialAdHolder exitAd;
    AdManager nativeAd;  // 네이티브 광고
    /**
     * Index of the highlighted tab button in pager-page terms; updateTabButtons is its only
     * writer, and selectTab compares against it to skip taps on the current tab.
     */
    int currentTab = 0;
    // notice-api
    TextView noticeView ;
    String noticeText = "";
    String noticeUrl = "";

    //
    int tabCount = 3;

    /////////////////////////////////////////////////////////////////
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        progressIndicator = new WaitDialog();
        noticeFetcher = new HttpTaskManager(this);

        // The tab layout is fixed here for the activity's life: four tabs put the genre fragment
        // at index 1, and three tabs leave it out and hide its button.
        useFourTabs = AppSettings.getUGroup(this);
        if (useFourTabs) {
            tabCount = 4;
        } else {
            tabCount = 3;
        }

        // 버전이 바뀌면 li-tv 업데이트 키를 초기화한다.
        AppUtils.initialize( this );
        // Comparing with the stored version code clears the live-TV update key once per new app
        // version. For example, a stored 40 with a running 41 clears the key and stores 41, and
        // later launches of 41 skip this branch.
        int vercode = AppUtils.getVersionCode(this);
        if (vercode != AppSettings.getInitAppVer(this)) {
            // li-tv만 읽어 오도록 한다.
            AppSettings.setLiveTvUpdateKey(this, "");
            // 저장
            AppSettings.setInitAppVer( this, vercode );
        }

        // notice
        noticeView = (TextView) findViewById(R.id.tvNotice);
        noticeView.setVisibility(View.GONE);

        // navigation
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        navigationView.getMenu();


        // Both arrays are sized before they are filled, and TabPagerAdapter.getItem returns these
        // fragment objects directly, so they must exist before setAdapter below.
        tabFragments = new BaseLinkFragment[tabCount];
        tabButtons = new Button[tabCount];


        /////////////////////////////////////////////////
        //
        /////////////////////////////////////////////////
        tabFragments[0] = LinkListFragment.newInstance(this);
        // The first tab is the link list with btnTab1 in both layouts.
        tabButtons[0] = (Button)findViewById(R.id.btnTab1); tabButtons[0].setOnClickListener(clickListener);

        //
        if (useFourTabs) {
            tabFragments[1] = GenreFragment.newInstance(this);
            tabFragments[2] = PlayLinkFragment.newPlayInstance(this);
            tabFragments[3] = FavoriteFragment.newInstance(this);

            tabButtons[1] = (Button)findViewById(R.id.btnTab2); tabButtons[1].setOnClickListener(clickListener);
            tabButtons[2] = (Button)findViewById(R.id.btnTab3); tabButtons[2].setOnClickListener(clickListener);
            tabButtons[3] = (Button)findViewById(R.id.btnTab4); tabButtons[3].setOnClickListener(clickListener);
        } else {
            // In the three-tab layout the pages are list, play and favorite, while their buttons
            // keep the btnTab3 and btnTab4 ids; selectTab maps the indexes 2 and 3 those buttons
            // send down to pages 1 and 2.
            tabFragments[1] = PlayLinkFragment.newPlayInstance(this);
            tabFragments[2] = FavoriteFragment.newInstance(this);

            // 장르 tab만 보이지 않도록 한다.
            tabButtons[1] = (Button)findViewById(R.id.btnTab3); tabButtons[1].setOnClickListener(clickListener);
            tabButtons[2] = (Button)findViewById(R.id.btnTab4); tabButtons[2].setOnClickListener(clickListener);

            //
            findViewById(R.id.btnTab2).setVisibility(View.GONE);
        }

        viewPager = (ViewPager) findViewById(R.id.pager);
        viewPager.addOnPageChangeListener(pageChangeListener);
        // A limit of 10 is more than the three or four pages, so ViewPager keeps every tab
        // fragment alive while swiping, which lets onDataLoaded and notifyTabsFavorite reach all
        // of them.
        viewPager.setOffscreenPageLimit(10);
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);


        // 플레이박스
        playback.refresh(this);
        playback.playButton.setOnClickListener(clickListener);
        // The play button and title row share clickListener with the tabs, drawer, favorite and
        // search views; its switch routes each by view id.
        playback.titleLayout.setOnClickListener(clickListener);
        //
        if ( PlayService.getInstance() != null && PlayService.getInstance().getState() == 3 ) {
            // Reached only when a service instance exists and reports state 3; the stored title is
            // shown right away instead of waiting for the next title broadcast, and an empty title
            // leaves whatever refresh set.
            String title = PlayService.getCurrentTitle( this );
            if ( title.length() > 0 ) {
                playback.setTitle( title );
            }
        }

        ((Button)findViewById(R.id.btnOpenDrawer)).setOnClickListener(clickListener);
        findViewById(R.id.llFav).setOnClickListener(clickListener);
        findViewById(R.id.llSearch).setOnClickListener(clickListener);


        /////////////////////////////////////////////////
        playStateListener = new PlayStateListener();
        playStateListener.register( this );

        /////////////////////////////////////////////////
        // 광고
        int adtype = ConfigPrefs.getAdType(this);
        // Ad type 1 sets up nothing, 2 initialises the ad SDK and loads a banner into llBanner,
        // and any other value creates the native AdManager. The lifecycle methods null-check
        // bannerAd and nativeAd because at most one of them exists.
        if (adtype == 1) {
        } else if (adtype == 2) {
            // ad - initialize
            AdsInitializer.initialize( this );
            //
            ViewGroup adView = (ViewGroup) findViewById( R.id.llBanner );
            String bannerId = ConfigPrefs.getPrefAmBan1(this);
            bannerAd = new BannerAd();
            bannerAd.load( this, adView, bannerId);
        }
        else {
            // native 이므로 광고로더는 직접 생성 한다.
            nativeAd = new AdManager( this );
        }

        //
        updateTabButtons(0);

        /////////////////////////////////////////////////////////////////
        // 공지글 요청
        loadNotice();

        // The list refresh runs in the background and ends in onDataLoaded; loadStartupAd runs
        // right after it without waiting for the list.
        refreshChannelList();

        ///////////////////////////////////////////////////////
        loadStartupAd();
    }

    @Override
    public void onResume() {
        super.onResume();

        // native-ad
        if (nativeAd != null) {
            nativeAd.onResume( this );
        }

        // banner-ad
        if (bannerAd != null) {
            bannerAd.resume();
        }
    }

    @Override
    public void onPause() {

        // native-ad
        if (nativeAd != null) {
            // Ads are paused before super.onPause, mirroring onResume, which resumes them after
            // super.onResume.
            nativeAd.onPause( this );
        }

        // banner-ad
        if (bannerAd != null) {
            bannerAd.pause();
        }

        //
        super.onPause();
    }

    @Override
    public void onDestroy() {

        // native-ad
        if (nativeAd != null) {
            nativeAd.onDestroy( this );
        }

        // banner-ad
        if (bannerAd != null) {
            bannerAd.destroy();
        }

        // play-state
        if (playStateListener != null) {
            // Nulling the field after unregistering makes onPlayStateChanged ignore any state
            // callback that still arrives.
            playStateListener.unregister( this );
            playStateListener = null;
        }

        //
        super.onDestroy();
    }

    ///////////////////////////////////////////////////////////////////////////
    // menu function
    ///////////////////////////////////////////////////////////////////////////
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        // Every item, handled or not, closes the drawer afterwards, and returning true tells
        // NavigationView to show the item as selected.
        if (id == R.id.nav_katalk) {
            // 친구와 카톡
            AppUtils.shareKakao(this);
        } else
        if (id == R.id.nav_share) {
            // share
            AppUtils.shareApp( this );
        } else if (id == R.id.nav_rating) {
            // 스토아로
            AppUtils.openUrl( this, String.format("market://details?id=%s", "com.zentevio.ccmradio" ) );
        } else if (id == R.id.nav_stop_time) {
            // stop timer
            StopTimerDialog stopTimer = new StopTimerDialog(this);
            stopTimer.show();
        }

        // close
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        //
        return true;
    }

    @Override
    public void onBackPressed() {
        confirmExit();
    }

    // onBackPressed 에서 이 메소드를 호출한다.
    void confirmExit() {
        // 리뷰 팝업 조건
        if (AppSettings.getEnableReviewPopup(this)) {
            if (!AppSettings.getReviewClicked(this)) {
                // The review dialog replaces the exit dialog only while the popup is enabled, the
                // review button has never been pressed, and 604800000 ms (7 days) have passed
                // since it was last shown. showSupportExitDialog stores the new time, so another
                // back press within the week gets the plain exit dialog.
                if (AppUtils.isElapsed(
                        AppUtils.currentTimeMillis(),
                        AppSettings.getLastReviewPopupTime(this),
                        604800000L)) {
                    //
                    showSupportExitDialog();
                    return;
                }
            }
        }

        // 종료창을 보이도록 한다.
        ConfigPrefs.getExAdType(this);
        showExitDialog();
    }

    // 종료창을 표시한다.
    private void showExitDialog() {
        //
        dismissExitDialog();

        // (...)
        BaseDialog.DismissListener dismissListener = new BaseDialog.DismissListener() {
            // Dismisses first so exitDialog is null again; result code 1 finishes the app, and any
            // other code only closes the dialog.
            @Override
            public void onResult(BaseDialog dialog, int code, int extra) {
                dismissExitDialog();
                if (code == 1) {
                    // 종료
                    exitApp();
                }
            }
        };

        // (...)
        exitDialog = new ExitDialog(this);
        exitDialog.setListener(dismissListener);
        exitDialog.show();
    }

    // 종료창을 닫는다.
    void dismissExitDialog() {
        //
        if (exitDialog != null) {
            // Any exception from dismiss is swallowed, and the field is cleared either way so the
            // next showExitDialog starts from null.
            try {
                exitDialog.dismiss();
            } catch (Exception ie) {
            }
            exitDialog = null;
        }
    }

    // 어플을 종료한다.
    void exitApp() {
        //
        progressIndicator.release();
        // Releases the wait indicator and cancels the notice tasks before finish; the RefreshTask
        // is not cancelled here.
        noticeFetcher.cancelAll();
        //
        finish();
    }

    ///////////////////////////////////////////////////////////////////////////
    // 광고 처리
    ///////////////////////////////////////////////////////////////////////////
    void loadStartupAd() {
        //
        int adType = ConfigPrefs.getAdType( this );
        // Intervals below 5000 ms are replaced with 600000 ms. For example, a stored 3000 becomes
        // 600000, while 5000 or more is used as it is.
        int showInterval = ConfigPrefs.getPAdInterval( this );
        String startupAdId = ConfigPrefs.getPrefAmPop1( this );

        // 시작시 전면 광고
        if (showInterval < 5000)
            showInterval = 10*60*1000;

        //
        if ( adType == 2) {
            // The startup interstitial loads only for ad type 2 with a pop1 id and once the
            // interval has passed since the last popup time; every other type-2 path goes straight
            // to prepareExitAd. Type 6 reads its id but neither loads an ad nor calls
            // prepareExitAd, so no exit ad is prepared for it.
            if (!startupAdId.isEmpty()) {
                //
                if (AppUtils.isElapsed(AppUtils.currentTimeMillis(), ConfigPrefs.getLastPopupTime(this), showInterval)) {
                    startupAd = new InterstitialAdHolder();
                    startupAd.init( this, startupAdId, false);
                    startupAd.setListener(startupAdListener);
                    startupAd.load(this);
                } else {
                    // 광고보여주기 시간 경과 안된것임.(패스)
                    prepareExitAd();
                }
            } else {
                //
                prepareExitAd();
            }
        } else if ( adType == 6 ) {
            //
            String nativeAdId = ConfigPrefs.getPrefInAnPop1( this );
            if (!nativeAdId.isEmpty()) {
            }
        } else {
            //
            prepareExitAd();
        }
    }

    //
    void prepareExitAd() {
        // 데이터 준비 됐다.
        listReady = true;

        // exit-ad 지원.
        if ( ConfigPrefs.getAdType( this ) == 2) {
            // pop2
            String exitAdId = ConfigPrefs.getPrefAmPop2( this );
            // The exit ad is created only for ad type 2 with a non-empty pop2 id; otherwise exitAd
            // stays null and tryPlayAt opens the player directly.
            if (exitAdId.length() > 0) {
                //
                exitAd = new InterstitialAdHolder();
                exitAd.init( this, exitAdId, true);
                exitAd.setListener(exitAdListener);
                exitAd.load(this);
            }
        }
    }

    // callback
    InterstitialAdHolder.InterstitialListener exitAdListener = new InterstitialAdHolder.InterstitialListener() {
        @Override
        public void onLoaded() {
            //
        }
        // The exit ad is the one tryPlayAt shows. Closing it is what finally opens the player the
        // user asked for.
        @Override
        public void onClosed() {
            //
            onExitAdClosed();
        }
        @Override
        public void onFailed() {
        }
    };
    //
    InterstitialAdHolder.InterstitialListener startupAdListener = new InterstitialAdHolder.InterstitialListener() {
        // Showing on load and then calling prepareExitAd puts the two interstitials in order: the
        // exit ad starts loading only after the startup ad has either loaded or failed, and
        // onClosed plays no part in that order.
        @Override
        public void onLoaded() {
            //
            startupAd.show(MainActivity.this);
            //
            prepareExitAd();
        }
        @Override
        public void onClosed() {
            // 닫힘이 되면 이벤트가 발생되는 함수
        }
        @Override
        public void onFailed() {
            prepareExitAd();
        }
    };

    //
    void onExitAdClosed() {
        //
        if (pendingIndex >= 0) {
            // Only a pending index of zero or more opens the player, and it is reset to -1
            // afterwards, so a second close event with no new tryPlayAt opens nothing.
            openPlayer( pendingIndex, pendingLinks);
            pendingIndex = -1;
        }
    }


    ////////////////////////////////////////////////////////////////////////
    // notice
    //
    void loadNotice() {
        // param
        noticeFetcher.createTask(3, responseListener).execute(new String[0]);
        progressIndicator.acquire( MainActivity.this);
    }

    ApiTask.ResponseListener responseListener = new ApiTask.ResponseListener() {
        @Override
        public void onResult(ApiTask task, int msgId, String body) {
            // Id 3 carries the notice body; id 5 runs the same list-update parsing that
            // RefreshTask uses, on whichever thread delivers this callback.
            switch (msgId) {
                case 3:
                    //
                    onNoticeResponse(body);
                    break;

                case 5:
                    //
                    parseUpdateResponse( body );
                    //
                    break;
            }
        }
    };

    //
    void onNoticeResponse(String body) {
        //
        progressIndicator.release();
        NoticeResponse r = NoticeResponse.parse(body);
        // A null parse result or a non-zero result code leaves the stored notice and the view
        // untouched. On success the text is stored even when empty, but only non-empty text is
        // shown.
        if ((r != null) && (r.resultCode == 0)) {
            // save as user-notice
            AppSettings.setLineNoticeText(this, r.text);
            // show
            if (r.text.length() > 0) {
                showNotice(r.text, r.url);
            }
        }
    }

    void showNotice(String text, String url) {
        //
        noticeText = text;
        noticeUrl = url;
        //
        noticeView.setSingleLine(true);
        // Single-line mode, marquee ellipsizing and setSelected(true) work together: a TextView
        // marquee scrolls only while the view is selected or focused.
        noticeView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        noticeView.setSelected(true);
        //
        if (noticeText.length() > 0) {
            noticeView.setText(noticeText);
            noticeView.setVisibility(View.VISIBLE);
            noticeView.setOnClickListener( clickListener );
        } else {
            noticeView.setVisibility(View.GONE);
        }
    }

    ////////////////////////////////////////////////////////////////////////
    // 리스트 다운로드
    //
    // call then download
    void refreshChannelList() {
        // task-execute
        RefreshTask task = new RefreshTask(this);
        // The wait indicator acquired after execute is released by onDataLoaded, which
        // onPostExecute calls on the main thread.
        task.execute();
        //
        progressIndicator.acquire( MainActivity.this);
    }

    //
    public class RefreshTask extends AsyncTask<Void, Void, Boolean> {
        Context context;
        public RefreshTask(Context context) {
            this.context = context;
        }
        @Override
        protected void onPostExecute(Boolean result) {
            onDataLoaded(result.booleanValue());
        }
        /**
         * Runs off the main thread. It fetches the update response with the stored list key,
         * parses it, and saves new tables only when listUpdated is true. reloadLists always runs
         * at the end, so groups and links match the stored tables even when the fetch or parse
         * fails, and a null body counts as failure.
         */
        @Override
        protected Boolean doInBackground(Void... urls) {

            // list-update
            boolean result = true;
            String lastKey = AppSettings.getListUpdateKey(MainActivity.this);
            //
            String body;
            body = ApiTask.fetchList(MainActivity.this, lastKey);
            if (body == null) {
                result = false;
            }
            //
            if (result) {
                //
                result = parseUpdateResponse(body);
                //
                if (listUpdated) {
                    saveLists();
                }
            }

            //
            reloadLists();

            return Boolean.valueOf(result);
        }
    }

    // 리스트 관련 상태
    String targetListText = "";
    /**
     * The raw text of the first entry in the downloaded zip; parseRadioList reads it right after
     * the download.
     */
    String updateKey = "";
    /**
     * RefreshTask reads this right after parseUpdateResponse to decide whether saveLists runs.
     */
    boolean listUpdated = false;
    /**
     * Holds the server's res_msg when res_code is non-zero, or the communication-error string when
     * the response is not JSON or lacks a field.
     */
    String errorMessage = "";
    //
    boolean parseUpdateResponse(String body) {
        //
        boolean result = false;
        String list_url;
        try {
            //
            JSONObject task_result = new JSONObject(body);
            // A missing key or a non-JSON body throws here and lands in the catch below, which
            // returns false with the communication-error message.
            int res_code = task_result.getInt("res_code");
            String res_msg = task_result.getString("res_msg");

            //
            if (res_code != 0) {
                // 에러 발생된것임
                errorMessage = res_msg;
                return result;
            }

            // list-url
            int need_update = task_result.getInt( "update" );
            // When update is 0, the stored tables are reloaded and true is returned without
            // downloading, and listUpdated keeps its previous value.
            if ( need_update == 0 ) {
                // 저장된 리스트를 읽는다.
                reloadLists();
                //
                return true;
            }
            list_url = task_result.getString( "list_url" );

        } catch (Exception e) {
            errorMessage = getResources().getString( R.string.err_comm );
            return result;
        }

        // Cleared before the download and set again only once the new list has parsed, so a
        // failed download or parse leaves the stored tables as they are.
        listUpdated = false;

        // 리스트 파일 받기
        String targetZip = AppUtils.getFilePath( this, "rlist" );
        // The previous archive is deleted before the download; if downloadFile returns false,
        // result stays false and nothing is parsed.
        AppUtils.deleteFile(targetZip);
        //
        if (HttpUtil.downloadFile(list_url, targetZip)) {
            // read
            try (FileInputStream fis = new FileInputStream( targetZip );
                 ZipInputStream zis = new ZipInputStream(fis)) {
                //
                StringBuffer buf = new StringBuffer();
                //
                int read = 0;
                char[] data = new char[1024];
                // Only the first zip entry is read, as UTF-8 text in 1024-char chunks; an archive
                // with no entries returns false.
                ZipEntry ze = zis.getNextEntry();
                if ( ze != null) {
                    //
                    BufferedReader reader = new BufferedReader(new InputStreamReader(zis, "utf-8"));
                    while( (read = reader.read(data)) > 0) {
                        buf.append(data, 0, read);
                    }
                    reader.close();
                } else {
                    return result;
                }

                // get string
                targetListText = buf.toString();
            } catch (Exception e) {
                Logger.errorWithFile( this, logTag, "readFileTargetList() zip exception : " + e.getMessage() );
                return result;
            }

            // translate
            if (parseRadioList( targetListText )) {
                //
                listUpdated = true;
                // Only a successful parse sets listUpdated and result together; a false from
                // parseRadioList leaves both false, so RefreshTask skips saveLists.
                result = true;
            }
        }

        //
        return result;
    }

    // 리스트를 파싱한다.
    boolean parseRadioList(String body) {
        //
        updateKey = "";
        // Both lists are cleared before parsing, so a parse error leaves them partly filled;
        // RefreshTask then skips saving, and reloadLists refills them from the tables.
        groups.clear();
        links.clear();
        //
        JSONObject task_result;
        try {
            task_result = new JSONObject(body);
            int versionCode = AppUtils.getVersionCode(this);
            TbLink link;
            GroupItem group;
            //
            updateKey = task_result.getString( "ukey" );

            //grp
            JSONArray grps = task_result.getJSONArray( "grp" );
            // Groups are parsed before links because each link below looks up its group name in
            // groups.
            for (int i = 0; i < grps.length(); i++) {
                JSONObject grpItem = grps.getJSONObject( i );
                // new
                group = new GroupItem();
                // parse
                group.id = grpItem.getInt( "id" );
                group.name = grpItem.getString( "name" );
                group.rank = grpItem.getInt( "rank" );
                group.mtype = grpItem.getInt( "mtype" );
                // add
                groups.add( group );
            }

            // list
            JSONArray lis = task_result.getJSONArray( "list" );
            for (int i = 0; i < lis.length(); i++) {
                JSONObject lisItem = lis.getJSONObject( i );
                link = new TbLink();

                // 리스트 체크한다.
                int minVersion = lisItem.getInt( "min" );
                int maxVersion = lisItem.getInt( "max" );
                // A link is skipped when min is above the running version code, or when max is
                // positive and below it, so max 0 sets no upper limit. For example, with version
                // 40, min 30/max 0 and min 30/max 45 are kept, while min 41 or max 35 is skipped.
                if (minVersion > versionCode)
                    continue;
                if (maxVersion > 0)
                if (versionCode > maxVersion)
                    continue;

                // parse
                link.id = lisItem.getInt( "id" );
                link.groupId = lisItem.getInt( "grp" );
                link.icon = lisItem.getString( "icon" );
                link.title = lisItem.getString( "title" );
                link.mtype = lisItem.getInt( "mtype" );
                link.playType = lisItem.getInt( "ptype" );

                // JSONObject.isNull is true for both a missing and a null stype, and either case
                // is stored as 99 instead of failing in getInt.
                if (lisItem.isNull( "stype" )) {
                    link.stype = 99;
                } else {
                    link.stype = lisItem.getInt( "stype" );
                }

                link.link = lisItem.getString( "link" );
                link.time = lisItem.getString( "time" );
                link.score = lisItem.getInt( "score" );
                link.fav = lisItem.getInt( "fav" );
                link.cmode = lisItem.getInt( "cmode" );
                //
                link.lowerTitle = link.title.toLowerCase();
                // save
                String groupName = groups.nameOf(link.groupId);
                // Links whose group id resolves to an empty name are dropped from the parsed list;
                // reloadLists does not drop them later.
                if (!groupName.isEmpty()) {
                    //
                    link.groupName = groupName;
                    //
                    links.add( link );
                }
            }

        } catch (Exception e) {
            // Any exception stops the whole parse: it is logged and reported, false is returned,
            // and the new update key is not saved.
            Logger.info(logTag, "doRadioListDownload() exception : " + e.getMessage());
            //
            AppUtils.reportError(this, "", getResources().getString(R.string.msg_receive_error));
            //
            return false;
        }

        // update-key - JSON 파싱이 정상 수행되면 저장한다.
        AppSettings.setListUpdateKey(this, updateKey);

        //
        return true;
    }

    ///////////////////////////////////////////////////////////////////////////
    // 재생 요청 (전면광고 처리)
    //
    public void tryPlayAt(int index, TbLinkArray playLinks /* 장르/검색 등에 따라....*/) {

        // adType이 admob이고, prefAmPop2가 설정된것임.
        String exitAdId = ConfigPrefs.getPrefAmPop2( this );
        // This uses the raw interval, without the 10-minute fallback from loadStartupAd, so a
        // value of 0 or less always skips the ad.
        int showInterval = ConfigPrefs.getPAdInterval( this );

        // 범위 체크를 한다.
        if (index < 0 || index >= playLinks.size()) {
            // An out-of-range index returns without opening anything or touching the pending
            // fields.
            return;
        }

        // 팝업광고를 제외한 버전이면 무조건 오픈한다.
        if (exitAdId.length() <= 0 || showInterval <= 0 || exitAd == null) {
            // With no pop2 id, an interval of zero or less, or no exit-ad holder, the player opens
            // at once; exitAd is null unless prepareExitAd ran for ad type 2.
            openPlayer( index, playLinks );
            return;
        }

        //
        if (!AppUtils.isElapsed(AppUtils.currentTimeMillis(), ConfigPrefs.getLastPopupTime(this), showInterval)) {
            // 광고보여주기 시간이 안된 것임.
            openPlayer( index, playLinks );
            return;
        }

        // show exit-ad
        if (!exitAd.isReady(this)) {
            // not ready
            openPlayer( index, playLinks );
            // A holder that is not ready also opens the player directly; only a ready ad delays
            // the open.
            return;
        }

        //
        pendingIndex = index;
        // The request is stored before show so the exit ad's close callback can open it; each
        // delayed request overwrites the previous one.
        pendingLinks = playLinks;
        exitAd.show(this);
    }

    //
    void openPlayer(int index, TbLinkArray playLinks /* 장르/검색 등에 따라....*/) {

        // error-check
        if (index < 0 || index >= playLinks.size()) {
            //
            return;
        }

        //
        PlayActivity.start( this, playLinks, index );
    }

    ///////////////////////////////////////////////////////////////////////////
    void openDrawer() {

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (!drawer.isDrawerOpen(GravityCompat.START)) {
            // drawer open
            drawer.openDrawer(GravityCompat.START);
        }
    }

    /* tab */
    void selectTab(int tabIndex) {

        //
        if (!useFourTabs) {
            // 장르 tab이 없으므로 인덱스를 당긴다.
            if (tabIndex > 0) {
                // Buttons pass 0 to 3 in both modes; in three-tab mode btnTab3 sends 2 and btnTab4
                // sends 3, which become pages 1 and 2 here. currentTab is compared after this
                // shift.
                tabIndex--;
            }
        }

        //
        if (currentTab != tabIndex) {
            // move-tab
            viewPager.setCurrentItem(tabIndex);

            // buttons
            updateTabButtons(tabIndex);
        }
    }


    ///////////////////////////////////////////////////////////////////////////
    void onPlayButtonClicked() {
        //
        if (playback.linkId <= 0) {
            //
            Toast.makeText( this, getResources().getString( R.string.msg_not_exist_broadcast ), Toast.LENGTH_SHORT ).show();
            return;
        }

        // 현재 플레이 정지 (throw intent)
        if (playback.state == 3) {
            //
            PlayService.sendPlayCommand( this, 2, playback.linkId );
        }
        // 준비 중이면 정지 확인창
        else if ( playback.state == 2 ) {
            // dialog
            AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
            // State 2 asks first, and the positive button sends command 2 only if canPlay allows
            // it. State 3 sends the same command without asking, and state 1 sends command 1 after
            // canPlay.
            alt_bld.setMessage( getResources().getString( R.string.ready_stop_msg ) ).setPositiveButton( getResources().getString( R.string.btn_stop ),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Action for 'Yes' Button
                            dialog.dismiss();
                            if ( AppUtils.canPlay(MainActivity.this) ) {
                                PlayService.sendPlayCommand( MainActivity.this, 2, playback.linkId );
                            }
                        }
                    }).setNegativeButton(  getResources().getString( R.string.btn_cancel ),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Action for 'NO' Button
                            dialog.dismiss();
                            //
                        }
                    });
            AlertDialog alert = alt_bld.create();
            alert.show();
        }
        // STOP => PLAYING
        else if ( playback.state == 1 ) {
            //
            if ( AppUtils.canPlay(this) ) {
                PlayService.sendPlayCommand( this, 1, playback.linkId );
            }
        }
    }

    //
    void onPlayTitleClicked() {
        //
        if (playback.linkId > 0) {
            // Tapping the title opens RadioPlayActivity only when the box holds a positive link
            // id.
            startActivity(new Intent(this, RadioPlayActivity.class));
        }
    }

    //
    void openFavorites() {

        //
        Intent favIntent = new Intent( this, FavActivity.class );
        //
        startActivity( favIntent );
        AppUtils.applyTransition( this );
    }

    //
    void openSearch() {

        //
        Intent searchIntent = new Intent( this, SearchActivity.class );
        //
        startActivity( searchIntent );
        AppUtils.applyTransition( this );
    }


    //
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // xml 에 정의된 id별로 정리
            switch (v.getId()) {
                case R.id.btnOpenDrawer :
                    openDrawer();
                    break;

                case R.id.llFav :
                    openFavorites();
                    break;

                case R.id.llSearch :
                    openSearch();
                    break;

                case R.id.btnTab1 : selectTab(0); break;
                case R.id.btnTab2 : selectTab(1); break;
                case R.id.btnTab3 : selectTab(2); break;
                case R.id.btnTab4 : selectTab(3); break;

                case R.id.btnPlayBoxPlay :
                    //
                    onPlayButtonClicked();
                    break;

                case R.id.liPlayBoxTitle :
                    //
                    onPlayTitleClicked();
                    break;
            }
        }
    };

    //
    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrollStateChanged(int state) {

        }
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }
        // Swipes reach updateTabButtons through here, so the buttons and currentTab follow the
        // pager as well as button taps.
        @Override
        public void onPageSelected(int position) {
            //
            onPageChanged(position);
        }
    };


    //
    public class TabPagerAdapter extends FragmentPagerAdapter {
        //
        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }
        //
        @Override
        public Fragment getItem(int position) {
            // Returns the fragments built in onCreate instead of creating new ones, which is why
            // tabFragments must be filled before setAdapter.
            return tabFragments[position];
        }
        //
        @Override
        public int getCount() {
            return tabCount;
        }
    }

    //
    void updateTabButtons(int selIndex) {
        //
        for (int i = 0; i < tabButtons.length; i++) {
            //
            if (i == selIndex) {
                tabButtons[i].setBackgroundResource(R.drawable.tab_sub_button_sel);
                tabButtons[i].setTextColor(getResources().getColor(R.color.main_tab_text_sel));
            } else {
                tabButtons[i].setBackgroundResource(R.drawable.tab_sub_button);
                tabButtons[i].setTextColor(getResources().getColor(R.color.main_tab_text));
            }
        }
        //
        currentTab = selIndex;
    }

    /////////////////////////////////////////////////////////////////////////
    // tabfragment
    void onDataLoaded(boolean success) {
        //
        progressIndicator.release();

        //
        if (success) {
            // On success every tab fragment is asked to load from the refreshed lists; on failure
            // only the wait indicator is released and the tabs are not asked to reload.
            for (int i=0;i<tabCount;i++) {
                tabFragments[i].requestLoad();
            }
        }
    }

    //
    void saveLists() {
        // Each table is replaced as a whole with the parsed list; this runs on the background
        // thread only when listUpdated is true.
        GroupTable.replaceAll( this, groups );
        LinkTable.replaceAll( this, links );
    }

    //
    void reloadLists() {
        //
        groups.clear();
        // Rebuilds both lists from the tables, adds favorites to the links, resolves each link's
        // group name again and then renumbers the links; unlike parseRadioList, links with an
        // empty group name are kept.
        links.clear();
        //
        GroupTable.loadAll( this, groups );
        LinkTable.loadAll( this, links );
        FavoriteStore.loadFavorites( this, links );
        //
        for (int i=0;i<links.size();i++) {
            TbLink link = links.get(i);
            link.groupName = groups.nameOf(link.groupId);
        }
        links.renumber();
    }

    ///////////////////////////////////////////////////////////////////////////
    //
    //
    ///////////////////////////////////////////////////////////////////////////
    void dismissSupportDialog() {
        if (supportDialog != null) {
            try {
                supportDialog.dismiss();
            } catch (Exception ie) {
            }
            supportDialog = null;
        }
    }

    // 리뷰창을 표시한다.
    private void showSupportExitDialog() {
        //
        dismissSupportDialog();
        // (...)
        BaseDialog.DismissListener dismissListener = new BaseDialog.DismissListener() {
            @Override
            public void onResult(BaseDialog dialog, int code, int extra) {
                dismissSupportDialog();
                // Code 1 exits. Code 11 opens the market page from settings and stores
                // reviewClicked, which stops confirmExit from showing this dialog again. Other
                // codes only close it.
                if (code == 1) {
                    // 종료
                    exitApp();
                } else if (code == 11) {
                    // 리뷰 버튼 클릭 - 마켓으로 이동
                    AppUtils.openMarket( MainActivity.this, AppSettings.getMarketUrl(MainActivity.this) );
                    //
                    AppSettings.setReviewClicked( MainActivity.this, true );
                }
            }
        };

        // (...)
        supportDialog = new ReviewDialog(this);
        supportDialog.setListener(dismissListener);
        // The popup time is stored as soon as the dialog is shown, not when it closes, so the
        // 7-day wait in confirmExit starts now whatever the user picks.
        supportDialog.show();

        //
        AppSettings.setLastReviewPopupTime( this, AppUtils.currentTimeMillis() );
    }

    ///////////////////////////////////////////////////////////////////////////
    // listener
    //
    ///////////////////////////////////////////////////////////////////////////
    void onPageChanged(int position) {
        updateTabButtons(position);
    }

    /**
     * Time of the last accepted play click; it changes only when a command is actually sent, so
     * ignored taps do not extend the wait.
     */
    long lastPlayClickTime = 0;
    /**
     * Sends command 1 and records a link hit only when canPlay allows it and isElapsed accepts the
     * 2000 ms gap since the last accepted click. For example, if the gap is now minus the last
     * click, taps at 0 and 1500 ms send one command and a tap at 2100 ms sends another.
     */
    public void onLinkClicked(TbLink link) {
        //
        long now = AppUtils.currentTimeMillis();

        //
        if ( AppUtils.canPlay( this ) ) {
            // 연속 클릭 방지
            if ( AppUtils.isElapsed(now, lastPlayClickTime, 2000L) ) {
                //
                lastPlayClickTime = now;
                //
                int linkid = link.id;
                //
                PlayService.sendPlayCommand( this, 1, linkid );
                //
                AppService.startLinkHit( this, linkid, 3 );
            }
        }
    }


    ///////////////////////////////////////////////////////////////////////////
    // 플레이
    ///////////////////////////////////////////////////////////////////////////
    class PlayStateListener extends PlayStateReceiver {
        /**
         * Each receiver callback is passed on to the activity; the id is dropped for state changes
         * because playback.refresh takes no id.
         */
        @Override
        public void onStateChanged( int id, int state ) {
            //
            onPlayStateChanged( state );
        }
        @Override
        public void onTitleChanged( int id, String stitle ) {
            //
            onPlayTitleChanged( id, stitle );
        }
        @Override
        public void onFavoriteChanged( int id, boolean flag ) {
            //
            notifyTabsFavorite( id, flag );
        }
    }

    //
    void onPlayStateChanged(int statecode) {
        //
        if (playStateListener != null) {
            //
            playback.refresh( MainActivity.this );
        }
    }

    //
    void onPlayTitleChanged( int id, String stitle ) {
        //
        if (playback.linkId == id)
            playback.setTitle( stitle );
    }

    //
    void notifyTabsFavorite( int id, boolean flag ) {

        for (int i=0;i<tabFragments.length;i++) {
            // Every non-null tab gets the favorite change, whether or not it lists that link.
            if ( tabFragments[i] != null )
                //
                tabFragments[i].setFavorite( id, flag );
        }
    }

}
