/*
 * Shows a search screen over stored links. onCreate loads either one group's links or all links
 * into allLinks and applies favorite flags. When the user presses the search key or button,
 * filterLinks copies each link whose lower-cased title contains the lower-cased query into
 * radioLinks (mtype 2) or videoLinks (any other mtype). Each of those lists backs its own
 * ListView, and the tabs switch which one is visible. A play box mirrors PlayService, and the
 * nested PlayStateHandler pushes state, title and favorite changes back into the box and the lists
 * until onDestroy unregisters it.
 */
package com.zentevio.ccmradio.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zentevio.ccmradio.R;
import com.zentevio.ccmradio.ads.NativeAd;
import com.zentevio.ccmradio.adapter.LinkListAdapter;
import com.zentevio.ccmradio.config.AppUtils;
import com.zentevio.ccmradio.config.ConfigPrefs;
import com.zentevio.ccmradio.config.PlayBoxView;
import com.zentevio.ccmradio.db.FavoriteStore;
import com.zentevio.ccmradio.db.LinkTable;
import com.zentevio.ccmradio.db.TbLink;
import com.zentevio.ccmradio.db.TbLinkArray;
import com.zentevio.ccmradio.system.PlayService;
import com.zentevio.ccmradio.system.PlayStateReceiver;

public class SearchActivity extends AppCompatActivity {

    /**
     * Each ListView gets its own adapter, built in onCreate over radioLinks or videoLinks. Those
     * list objects are never replaced, so filterLinks must clear and refill them in place for the
     * adapters to see results.
     */
    ListView radioList, videoList;
    LinkListAdapter radioAdapter, videoAdapter;
    TextView descText;
    EditText searchInput;
    NativeAd adBanner;
    PlayBoxView playBox = new PlayBoxView();
    PlayStateHandler playStateReceiver;
    Button[] tabButtons;

    int groupId = 0;
    String groupName = "";
    /**
     * Full source for searching, loaded once in onCreate; it is never shown directly, so changes
     * to it need no adapter notification.
     */
    TbLinkArray allLinks = new TbLinkArray();
    TbLinkArray radioLinks = new TbLinkArray();
    TbLinkArray videoLinks = new TbLinkArray();
    /**
     * Starts empty, so a first search with an empty box takes filterLinks' unchanged branch and
     * both lists simply stay empty.
     */
    String lastQuery = "";
    boolean ready = true;
    /**
     * Starts at 0 so that onCreate's selectTab(1) is not skipped by the equality check; afterwards
     * it holds 1 or 2.
     */
    int currentTab = 0;
    /**
     * Set only when playLink accepts a tap, so the 2000 ms wait counts from the last accepted tap,
     * not the last attempt.
     */
    long lastClickTime = 0;
    boolean enabled = true;

    /**
     * Order matters here: views and listeners are wired first, then intent extras, banner and play
     * box, link loading, focus and keyboard, receiver registration, and finally selectTab(1),
     * which makes the radio list visible after both lists were hidden above.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        radioList = findViewById(R.id.lvRadioItem);
        radioAdapter = new LinkListAdapter(this, radioLinks, 0);
        radioList.setAdapter(radioAdapter);
        radioList.setOnItemClickListener(radioItemClickListener);
        radioAdapter.setOnFavoriteClickListener(radioFavoriteListener);

        videoList = findViewById(R.id.lvVideoItem);
        videoAdapter = new LinkListAdapter(this, videoLinks, 0);
        videoList.setAdapter(videoAdapter);
        videoList.setOnItemClickListener(videoItemClickListener);
        videoAdapter.setOnFavoriteClickListener(videoFavoriteListener);

        Button backButton = findViewById(R.id.btnBack);
        backButton.setOnClickListener(clickListener);
        Button searchButton = findViewById(R.id.btnSearch);
        searchButton.setOnClickListener(clickListener);
        // タブ
        Button tabRadio = findViewById(R.id.btnTabRadio);
        tabRadio.setOnClickListener(clickListener);
        Button tabVideo = findViewById(R.id.btnTabVideo);
        tabVideo.setOnClickListener(clickListener);
        // タブボタンの配列
        tabButtons = new Button[2];
        tabButtons[0] = findViewById(R.id.btnTabRadio);
        tabButtons[1] = findViewById(R.id.btnTabVideo);

        descText = findViewById(R.id.tvDesc);
        searchInput = findViewById(R.id.etSearch);
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int action, KeyEvent event) {
                boolean result = false;
                if (action == EditorInfo.IME_ACTION_SEARCH) {
                    // 検索実行
                    performSearch();
                    result = true;
                }
                return result;
            }
        });
        searchInput.addTextChangedListener(searchTextWatcher);

        // インテントから取得
        Intent intent = getIntent();
        if (intent != null) {
            groupId = intent.getIntExtra("GROUP_ID", 0);
            // GROUP_NAME is read only for a nonzero id; otherwise groupName stays empty and the
            // description falls back to the all-groups string.
            if (groupId != 0) {
                groupName = intent.getStringExtra("GROUP_NAME");
            }
        }
        String searchName = (groupName.isEmpty()) ? getResources().getString(R.string.search_all_group) : groupName;
        descText.setText(searchName);
        descText.setVisibility(View.GONE);

        // リスト非表示
        radioList.setVisibility(View.INVISIBLE);
        videoList.setVisibility(View.INVISIBLE);

        // 準備中の状態
        ready = false;

        // バナー
        ViewGroup adFrame = findViewById(R.id.llBanner);
        adBanner = new NativeAd();
        String adUnitId = ConfigPrefs.getPrefAmBan1Copy(this);
        adBanner.load(this, adFrame, adUnitId);

        // 再生ボックスの準備
        playBox.refresh(this);
        playBox.playButton.setOnClickListener(clickListener);
        playBox.titleLayout.setOnClickListener(clickListener);
        PlayService playService = PlayService.getInstance();
        // The title is restored only when the service exists and reports state 3, the state in
        // which togglePlayback sends the stop command.
        if (playService != null && playService.getState() == 3) {
            String title = PlayService.getCurrentTitle(this);
            if (title.length() > 0) {
                playBox.setTitle(title);
            }
        }

        // リンクをロード
        if (groupId > 0) {
            LinkTable.loadByGroup(this, allLinks, groupId);
        } else {
            LinkTable.loadAll(this, allLinks);
        }
        // お気に入りデータを更新
        FavoriteStore.loadFavorites(this, allLinks);

        // フォーカスの設定
        searchInput.setFocusable(true);
        searchInput.requestFocus();
        // ソフトキーボードの表示を遅らせる
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager inputMgr = (InputMethodManager) SearchActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMgr.showSoftInput(searchInput, 0);
            }
        }, 50);

        // 再生開始状態を受信
        playStateReceiver = new PlayStateHandler();
        playStateReceiver.register(this);

        selectTab(1);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adBanner != null) adBanner.resume();
    }

    @Override
    public void onPause() {
        if (adBanner != null) adBanner.pause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        releaseResources();
        if (adBanner != null) adBanner.destroy();
        // 受信停止
        if (playStateReceiver != null) {
            playStateReceiver.unregister(this);
            playStateReceiver = null;
        }
        super.onDestroy();
    }

    // バックボタン
    @Override
    public void onBackPressed() {
        // 終了処理
        exit();
    }

    // 終了処理
    void exit() {
        // finish() runs before animateClose, so the closing transition applies to this screen.
        finish();
        AppUtils.animateClose(this);
    }

    // リソースの解放
    void releaseResources() {

    }

    // タブを選択 (1: ラジオ, 2: 動画)
    void selectTab(int tabType) {
        // Selecting the tab that is already current does nothing; any value other than 1 shows the
        // video list.
        if (tabType != this.currentTab) {
            currentTab = tabType;
            updateTabStyles(tabType);
            if (tabType == 1) {
                radioList.setVisibility(View.VISIBLE);
                videoList.setVisibility(View.GONE);
            } else {
                radioList.setVisibility(View.GONE);
                videoList.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The button index is tabType minus one. Tab 1 highlights tabButtons[0] (radio) and tab 2
     * highlights tabButtons[1] (video); every other button gets the plain style.
     */
    void updateTabStyles(int tabType) {
        Resources res = getResources();
        for (int i = 0; i < tabButtons.length; i++) {
            if (i == tabType - 1) {
                tabButtons[i].setBackgroundResource(R.drawable.tab_button_sel);
                tabButtons[i].setTextColor(res.getColor(R.color.fav_tab_text_sel));
            } else {
                tabButtons[i].setBackgroundResource(R.drawable.tab_button);
                tabButtons[i].setTextColor(res.getColor(R.color.fav_tab_text));
            }
        }
    }

    // リストアイテムのクリック
    void onListItemClick(int type, int position) {

        // Type 1 reads radioLinks and anything else reads videoLinks. An out-of-range position is
        // ignored. mtype 1 opens PlayActivity with the whole list and the position, mtype 2 goes
        // through playLink, and other mtype values do nothing.
        TbLinkArray items;
        if (type == 1) {
            items = radioLinks;
        } else {
            items = videoLinks;
        }
        if (position >= 0 && position < items.size()) {
            TbLink item = items.get(position);
            if (item.mtype == 1) {
                // 動画再生
                PlayActivity.start(this, items, position);
            } else if (item.mtype == 2) {
                // サービスを起動
                playLink(item);
            }
        }
    }

    // リンクの再生
    public void playLink(TbLink link) {
        // Requires both a network and AppUtils.isElapsed accepting a 2000 ms gap since
        // lastClickTime. For example, a tap at 10000 ms accepted and another at 11000 ms is
        // dropped, while lastClickTime stays 10000.
        long mills = AppUtils.currentTimeMillis();
        // 準備OK
        if (AppUtils.isNetworkAvailable(this) && AppUtils.isElapsed(mills, lastClickTime, 2000L)) {
            // 連続クリックチェック
            lastClickTime = mills;
            // サービスを起動
            PlayService.sendPlayCommand(this, 1, link.id);
        }
    }


    // 検索実行
    void performSearch() {
        // The raw text is used without trimming, so surrounding spaces become part of the
        // substring test. The keyboard is hidden before filtering starts.
        String query = searchInput.getText().toString();
        // キーボードを非表示
        InputMethodManager inputMgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMgr.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
        // リンクを検索
        filterLinks(query);
    }

    // リンクをキーワードでフィルタ
    void filterLinks(String query) {

        // Repeating the previous query leaves both lists and adapters exactly as the first pass
        // built them. For example, searching "rock" twice rebuilds nothing.
        if (lastQuery.equals(query)) {
            // 最後と同じ検索語はスキップ
            updateListViews();
        } else {
            // Both lists are cleared before the empty check, so a new empty query shows no links
            // rather than all of them.
            String lowerQuery = query.toLowerCase();
            radioLinks.clear();
            videoLinks.clear();
            lastQuery = query;

            if (query.isEmpty()) {
                updateListViews();
                radioAdapter.notifyDataSetChanged();
                videoAdapter.notifyDataSetChanged();

            } else {
                TbLinkArray srcLinks = allLinks;
                TbLink srcItem, destItem;
                for (int i = 0; i < srcLinks.size(); i++) {
                    srcItem = srcLinks.get(i);
                    // Matching is a plain substring test of the lower-cased query against the
                    // lower-cased title that every load sets.
                    if (srcItem.lowerTitle.contains(lowerQuery)) {
                        destItem = new TbLink();
                        // Result lists hold copies, not the allLinks objects, which is why
                        // setFavorite must update allLinks and each result list separately.
                        destItem.copyFrom(srcItem);
                        // Both sides are lower-cased, so "ROCK" matches a title "Morning Rock".
                        // With mtype 2 that link lands in radioLinks; mtype 1 or any other value
                        // lands in videoLinks.
                        if (destItem.mtype == 2) {
                            radioLinks.add(destItem);
                        } else {
                            videoLinks.add(destItem);
                        }
                    }
                }
                updateListViews();
                radioLinks.renumber();
                videoLinks.renumber();
                radioAdapter.notifyDataSetChanged();
                videoAdapter.notifyDataSetChanged();
            }
        }
    }

    // リストの変更を反映
    void updateListViews() {
    }

    // 再生ボックスのアイコンをクリック
    void togglePlayback() {

        // Without a link id above zero there is nothing to control, so only a toast is shown.
        // State 3 sends command 2 at once, state 2 asks for confirmation first, state 1 sends
        // command 1 when a network is present, and other states do nothing.
        if (playBox.linkId > 0) {
            if (playBox.state == 3) {
                // 停止
                PlayService.sendPlayCommand(this, 2, playBox.linkId);
            } else if (playBox.state == 2) {
                AlertDialog.Builder dlg = new AlertDialog.Builder(this);
                dlg.setMessage(getResources().getString(R.string.ready_stop_msg));
                // 停止ボタン
                dlg.setPositiveButton(getResources().getString(R.string.btn_stop), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // サービスを停止
                        dialog.dismiss();
                        // The network is checked when Stop is pressed, not when the dialog opened,
                        // and the link id is read from the box at that moment.
                        if (AppUtils.isNetworkAvailable(SearchActivity.this)) {
                            PlayService.sendPlayCommand(SearchActivity.this, 2, playBox.linkId);
                        }
                    }
                });
                // キャンセルボタン
                dlg.setNegativeButton(getResources().getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                dlg.create().show();

            } else if (playBox.state == 1) {
                boolean isNetwork = AppUtils.isNetworkAvailable(this);
                if (isNetwork) {
                    // サービスを開始
                    PlayService.sendPlayCommand(this, 1, playBox.linkId);
                }
            }
        } else {
            Toast.makeText(SearchActivity.this, getResources().getString(R.string.msg_not_exist_broadcast), Toast.LENGTH_SHORT).show();
        }
    }

    // 再生ボックスのタイトルをクリック
    void openPlayBox() {
        // The player screen opens only while the box holds a link; otherwise the tap is ignored
        // without a message.
        if (playBox.linkId > 0) {
            startActivity(new Intent(this, RadioPlayActivity.class));
        }
    }

    // リストクリックのリスナー
    AdapterView.OnItemClickListener radioItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            onListItemClick(1, position);
        }
    };
    AdapterView.OnItemClickListener videoItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            onListItemClick(2, position);
        }
    };

    // クリックリスナー
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // One listener serves the back, search, tab and play box views, dispatching on view
            // id; unlisted ids fall through and do nothing.
            switch (v.getId()) {
                // 再生ボックス
                case R.id.btnPlayBoxPlay:
                    togglePlayback();
                    break;
                case R.id.liPlayBoxTitle:
                    openPlayBox();
                    break;
                // バックボタン
                case R.id.btnBack:
                    exit();
                    break;
                // 検索ボタン
                case R.id.btnSearch:
                    performSearch();
                    break;
                // タブ
                case R.id.btnTabRadio:
                    selectTab(1);
                    break;
                case R.id.btnTabVideo:
                    selectTab(2);
                    break;
            }
        }
    };

    // お気に入りボタンをクリックした時
    LinkListAdapter.OnFavoriteClickListener radioFavoriteListener = new LinkListAdapter.OnFavoriteClickListener() {
        @Override
        public void onFavoriteClick(int position) {
            toggleFavorite(1, position);
        }
    };
    LinkListAdapter.OnFavoriteClickListener videoFavoriteListener = new LinkListAdapter.OnFavoriteClickListener() {
        @Override
        public void onFavoriteClick(int position) {
            toggleFavorite(2, position);
        }
    };

    // リンクのお気に入りを更新
    void setFavorite(int linkId, boolean favorite) {
        // リスト上のアイテムを検索
        TbLink foundItem;
        TbLink item = allLinks.findById(linkId);
        if (item != null) {
            item.favorite = favorite;
        }
        foundItem = radioLinks.findById(linkId);
        if (foundItem != null && foundItem.favorite != favorite) {
            foundItem.favorite = favorite;
            radioAdapter.notifyDataSetChanged();
        }
        foundItem = videoLinks.findById(linkId);
        if (foundItem != null && foundItem.favorite != favorite) {
            foundItem.favorite = favorite;
            videoAdapter.notifyDataSetChanged();
        }
    }

    // お気に入りボタンをクリックした時
    void toggleFavorite(int type, int position) {

        TbLinkArray items;
        if (type == 1) {
            items = radioLinks;
        } else {
            items = videoLinks;
        }
        if (position >= 0 && position < items.size()) {
            TbLink link = items.get(position);
            if (link != null) {
                boolean favorite = !link.favorite;
                AppUtils.setFavorite(this, link.id, favorite);
            }
        }
    }

    // 検索欄
    TextWatcher searchTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    };

    // 受信機
    class PlayStateHandler extends PlayStateReceiver {

        // 再生状態変更を取得
        @Override
        public void onStateChanged(int linkId, int state) {
            // The passed state is not used; refreshPlayBox has playBox.refresh reread it.
            refreshPlayBox(state);
        }
        // ラジオ名の更新を受信
        @Override
        public void onTitleChanged(int linkId, String name) {
            updatePlayTitle(linkId, name);
        }
        // お気に入りを受信
        @Override
        public void onFavoriteChanged(int linkId, boolean favorite) {
            setFavorite(linkId, favorite);
        }
    }

    // 再生ボックスを更新
    void refreshPlayBox(int state) {
        // Skips callbacks that arrive after onDestroy has nulled the receiver.
        if (playStateReceiver != null) {
            playBox.refresh(this);
        }
    }

    // 再生ボックスのタイトルを更新
    void updatePlayTitle(int linkId, String name) {
        // A name is applied only when it belongs to the link the box currently holds; names for
        // any other link are dropped.
        if (playBox.linkId == linkId) {
            playBox.setTitle(name);
        }
    }
}
