/*
 * Plays a list of YouTube links in an embedded player next to a selectable list, moving on to the
 * next link when a video ends. The static start method checks AppUtils.canPlay and may show a
 * notice dialog first. launch then passes the list and start position through the intent. In
 * onCreate the player is initialized, and its success callback plays startPos. A handler ticks
 * every second to record a play once a video has run over a minute, guarded by
 * PlayTimeStore.wasPlayedToday. A broadcast receiver stops playback on service event 3 and keeps
 * favorite flags in sync, and a sleep timer finishes the activity when it expires.
 */
package com.zentevio.ccmradio.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;
import com.zentevio.ccmradio.R;
import com.zentevio.ccmradio.ads.NativeAd;
import com.zentevio.ccmradio.adapter.LinkListAdapter;
import com.zentevio.ccmradio.config.AppSettings;
import com.zentevio.ccmradio.config.AppUtils;
import com.zentevio.ccmradio.config.ConfigPrefs;
import com.zentevio.ccmradio.db.PlayTimeStore;
import com.zentevio.ccmradio.db.TbLink;
import com.zentevio.ccmradio.db.TbLinkArray;
import com.zentevio.ccmradio.ui.dialog.BaseDialog;
import com.zentevio.ccmradio.ui.dialog.StopTimerDialog;
import com.zentevio.ccmradio.ui.dialog.TubeNoticeDialog;
import com.zentevio.ccmradio.system.AppService;
import com.zentevio.ccmradio.system.PlayService;
import com.zentevio.ccmradio.system.PlayStateReceiver;
import com.zentevio.ccmradio.system.SleepTimer;

public class PlayActivity extends YouTubeBaseActivity {

    /**
     * Position in links of the cued video; -1 means none, which makes playNext do nothing and lets
     * playItem accept any valid position.
     */
    int currentIndex = -1;
    TbLinkArray links;
    YouTubePlayerView playerView;
    YouTubePlayer player;
    ListView listView;
    LinkListAdapter adapter;
    PlayHandler handler;
    /**
     * Read from the START_POS extra; played once the player initializes and scrolled to on the
     * first resume.
     */
    int startPos = 0;
    boolean fullscreen = false;
    /**
     * Time when the current video reported it had started; 0 means not started, so checkPlayTime
     * counts nothing yet.
     */
    long playStartTime = 0L;
    /**
     * True once the current link's play is recorded or was already recorded today; this stops
     * further checks until playItem resets it.
     */
    boolean playRecorded = false;
    /**
     * When true, playNext wraps from the last link back to position 0; when false it stops after
     * the last link.
     */
    boolean autoLoop = true;
    NativeAd adBanner;
    AlertDialog updateDialog;
    boolean updateRequired = false;
    PlayStateReceiver playStateReceiver;
    SleepTimer sleepTimer;

    /**
     * When the sleep timer expires, playback stops and the activity closes.
     */
    SleepTimer.SleepTimerListener timerListener = new SleepTimer.SleepTimerListener() {
        @Override
        public void onExpired() {
            stopAndFinish();
        }
    };

    /**
     * Passes the adapter's value straight to toggleFavorite, which treats it as a list position.
     */
    LinkListAdapter.OnFavoriteClickListener adapterListener = new LinkListAdapter.OnFavoriteClickListener() {
        @Override
        public void onFavoriteClick(int _id) {
            toggleFavorite(_id);
        }
    };

    View.OnClickListener buttonListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btnBack:
                    goBack();
                    break;
                case R.id.btnFullscreen:
                    enterFullscreen();
                    break;
                case R.id.btnStopTimer:
                    showTimerDialog();
                    break;
            }
        }
    };

    /**
     * Tapping a row plays that position; tapping the row already playing is ignored by playItem.
     */
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long _id) {
            playItem(position);
        }
    };

    YouTubePlayer.OnInitializedListener initListener = new YouTubePlayer.OnInitializedListener() {
        @Override
        public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult result) {
            boolean checkupdate = false;
            String msgCode = "";
            // Maps each failure to a toast message. A service version update shows the update
            // dialog instead, and any other result leaves the message empty so nothing is shown.
            switch (result) {
                case INTERNAL_ERROR:
                    msgCode = "Youtube Internal Error!";
                    break;
                case UNKNOWN_ERROR:
                    msgCode = "Youtube Unknown Error!";
                    break;
                case SERVICE_DISABLED:
                    msgCode = "Youtube service disabled";
                    break;
                case SERVICE_INVALID:
                    msgCode = "Youtube service invalid";
                    break;
                case SERVICE_MISSING:
                    msgCode = "Youtube service missing";
                    break;
                case SERVICE_VERSION_UPDATE_REQUIRED:
                    msgCode = "";
                    checkupdate = true;
                    break;
                case CLIENT_LIBRARY_UPDATE_REQUIRED:
                    msgCode = "client library update required!";
                    break;
                case ERROR_CONNECTING_TO_SERVICE:
                    msgCode = "error connecting to service";
                    break;
                default:
                    msgCode = "";
            }

            if (checkupdate) {
                updateRequired = true;
                showUpdateDialog();
            }
            else if (!msgCode.isEmpty()) {
                Toast.makeText(PlayActivity.this, msgCode, Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
            AppSettings.getUserType(PlayActivity.this);
            ConfigPrefs.getRMode(PlayActivity.this);
            // Stored before playItem runs, because playItem returns early with a toast while
            // player is null.
            PlayActivity.this.player = player;
            PlayActivity.this.player.setPlayerStyle(YouTubePlayer.PlayerStyle.DEFAULT);
            PlayActivity.this.player.setPlayerStateChangeListener(stateListener);
            PlayActivity.this.player.setOnFullscreenListener(fullscreenListener);
            // currentIndex is still -1 here, so playItem does not skip startPos as already
            // playing.
            playItem(startPos);
        }
    };
    YouTubePlayer.PlayerStateChangeListener stateListener = new YouTubePlayer.PlayerStateChangeListener() {
        @Override
        public void onLoading() {
        }

        @Override
        public void onLoaded(String s) {
            // cueVideo only loads the video, so playback starts here once loading finishes.
            PlayActivity.this.player.play();
        }

        @Override
        public void onAdStarted() {
        }

        @Override
        public void onVideoStarted() {
            // Set when the video starts, not when it is cued, so loading time is not counted
            // toward the one-minute threshold.
            playStartTime = AppUtils.currentTimeMillis();
        }

        @Override
        public void onVideoEnded() {
            // Moves to the next link, wrapping or stopping depending on autoLoop.
            playNext();
        }

        @Override
        public void onError(YouTubePlayer.ErrorReason reason) {
        }
    };
    YouTubePlayer.OnFullscreenListener fullscreenListener = new YouTubePlayer.OnFullscreenListener() {

        @Override
        public void onFullscreen(boolean isFullscreen) {
            // Tracked so Back leaves fullscreen instead of closing the screen.
            fullscreen = isFullscreen;
        }
    };

    /**
     * Returns silently when AppUtils.canPlay is false. If the notice popup is hidden it launches
     * directly; otherwise it launches only when the notice dialog reports code 1, and it dismisses
     * the dialog either way.
     */
    public static void start(final Activity activity, final TbLinkArray arr, final int startPos) {
        if (!AppUtils.canPlay(activity)) {
            return;
        }

        if (AppSettings.getHideTubeNoticePopup(activity)) {
            PlayActivity.launch(activity, arr, startPos);
        }
        else {
            BaseDialog.DismissListener dlgListener = new BaseDialog.DismissListener() {

                @Override
                public void onResult(BaseDialog dialog, int code, int reason) {
                    if (code == 1) {
                        PlayActivity.launch(activity, arr, startPos);
                    }

                    dialog.dismiss();
                }
            };

            TubeNoticeDialog dialog = new TubeNoticeDialog(activity);
            dialog.setListener(dlgListener);
            dialog.show();
        }
    }

    /**
     * Puts the list, cast to Parcelable, and the start position into the extras that onCreate
     * reads, then applies the app's transition.
     */
    static void launch(Activity activity, TbLinkArray arr, int startPos) {
        Intent i = new Intent(activity, PlayActivity.class);
        i.putExtra("LINK", (Parcelable) arr);
        i.putExtra("START_POS", startPos);
        activity.startActivity(i);
        AppUtils.applyTransition(activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Intent intent = getIntent();

        handler = new PlayHandler();
        // First tick one second out; each tick reschedules itself in checkPlayTime, forming a
        // one-second loop until releaseResources clears the handler.
        handler.sendEmptyMessageDelayed(0, 1000);
        links = intent.getExtras().getParcelable("LINK");
        links.renumber();
        startPos = intent.getExtras().getInt("START_POS", 0);

        // main
        playerView = (YouTubePlayerView) findViewById(R.id.vTube);
        playerView.initialize("YOUR_YOUTUBE_API_KEY", initListener);

        // button
        ((Button) findViewById(R.id.btnBack)).setOnClickListener(buttonListener);
        ((Button) findViewById(R.id.btnFullscreen)).setOnClickListener(buttonListener);
        ((Button) findViewById(R.id.btnStopTimer)).setOnClickListener(buttonListener);

        // list
        listView = (ListView) findViewById(R.id.lvItem);
        adapter = new LinkListAdapter(this, links, 0);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
        adapter.setOnFavoriteClickListener(adapterListener);

        // receiver
        playStateReceiver = new PlayStateCallback();
        playStateReceiver.register(this);

        // Clears any selection carried in the parceled list; playItem later marks only the playing
        // row.
        for (int i = 0; i < links.size(); i++) {
            TbLink link = links.get(i);
            link.selected = false;
        }

        // ad
        adBanner = new NativeAd();
        ViewGroup adWrapper = (ViewGroup) findViewById(R.id.llBanner);
        String adId = ConfigPrefs.getPrefAmBan1Copy(this);
        adBanner.load(this, adWrapper, adId);

        sleepTimer = new SleepTimer();
        sleepTimer.start(this, timerListener);
    }

    boolean firstResume = true;

    @Override
    public void onResume() {
        super.onResume();

        if (firstResume) {
            firstResume = false;

            // Done only on the first resume, so coming back from another screen does not jump the
            // list back to startPos.
            listView.requestFocusFromTouch();
            adapter.notifyDataSetChanged();
            listView.setSelection(startPos);
        }

        if (adBanner != null) adBanner.resume();
    }

    @Override
    public void onPause() {
        if (adBanner != null) adBanner.pause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (adBanner != null) adBanner.destroy();

        // Stopped before teardown so the timer cannot call stopAndFinish on a destroyed activity.
        if (sleepTimer != null) {
            sleepTimer.stop();
            sleepTimer = null;
        }

        releaseResources();
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        try {
            super.onSaveInstanceState(outState);
        } catch (Exception ex) {
        }
    }

    @Override
    public void onBackPressed() {
        // Back first leaves fullscreen; only a press outside fullscreen closes the activity.
        if (fullscreen) player.setFullscreen(false);
        else goBack();
    }

    void goBack() {
        finish();
        AppUtils.animateClose(this);
    }

    /**
     * Removes the pending tick and nulls the handler so checkPlayTime stops rescheduling. It then
     * unregisters the receiver, pauses and releases the player, and dismisses the update dialog,
     * ignoring exceptions from the player and dialog calls.
     */
    void releaseResources() {
        if (handler != null) {
            handler.removeMessages(0);
            handler = null;
        }

        if (playStateReceiver != null) playStateReceiver.unregister(this);

        if (player != null) {
            try {
                if (player.isPlaying()) {
                    player.pause();
                }
                player.release();
            } catch (Exception ex) {
            }
        }

        if (updateDialog != null) {
            try {
                updateDialog.dismiss();
                updateDialog = null;
            } catch (Exception ex) {
            }
        }
    }

    void playItem(int idx) {
        // Ignores the current position and out-of-range ones; with 5 links, idx 5 or -1 returns
        // with no change.
        if (currentIndex == idx || idx < 0 || idx >= links.size()) return;

        TbLink detail = links.get(idx);

        if (player == null) {
            Toast.makeText(this, getResources().getText(R.string.not_init_yplayer), Toast.LENGTH_LONG).show();
            return;
        }

        // Sends command 2 to PlayService when it reports playing, before this video is cued.
        if (PlayService.isPlaying()) {
            PlayService.sendPlayCommand(this, 2, 0);
        }

        player.cueVideo(detail.link);

        currentIndex = idx;
        // If the link was already recorded today, playRecorded starts true and checkPlayTime won't
        // record it again.
        playRecorded = PlayTimeStore.wasPlayedToday(this, detail.id);
        // Stays 0 until onVideoStarted fires for the new video.
        playStartTime = 0;

        // Leaves exactly one row, idx, marked selected.
        for (int i = 0; i < links.size(); i++) {
            TbLink link = links.get(i);
            if (i == idx) {
                link.selected = true;
            }
            else {
                link.selected = false;
            }
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * Resets tracking; with currentIndex -1, any valid position is accepted by the next playItem
     * and playNext does nothing.
     */
    void stopPlayback() {
        if (player == null) return;

        if (player.isPlaying()) {
            player.pause();
        }

        currentIndex = -1;
        playStartTime = 0;
        playRecorded = false;
    }

    void playNext() {
        if (currentIndex < 0) return;

        // With 4 links and currentIndex 3, autoLoop false stops playback, while autoLoop true
        // plays (3 + 1) % 4 = 0.
        if (!autoLoop && currentIndex == links.size() - 1) {
            stopPlayback();
        }
        else {
            playItem((currentIndex + 1) % links.size());
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
        }
        else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
        }
    }

    /**
     * Every message, whatever its code, runs one play-time check.
     */
    class PlayHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            checkPlayTime();
        }
    }

    // Records a play event once the current video has run for more than a minute, then re-schedules itself every second.
    private void checkPlayTime() {
        if (currentIndex >= 0 && !playRecorded) {
            if (playStartTime > 0) {
                int diff = (int) (AppUtils.currentTimeMillis() - playStartTime);
                // Started at 1,000,000 ms, a tick at 1,060,500 gives diff 60,500, which is over
                // 60,000, so the play is recorded; a diff of exactly 60,000 waits for the next
                // tick.
                if (diff > 60000) {
                    TbLink detail = links.get(currentIndex);

                    // Checks the store again because the link may have been recorded after
                    // playItem read it; either way playRecorded turns true so this play sends no
                    // further hits.
                    if (!PlayTimeStore.wasPlayedToday(this, detail.id)) {
                        AppService.startLinkHit(this, detail.id, 3);
                        PlayTimeStore.setPlayTime(this, detail.id, AppUtils.currentTimeMillis());
                    }

                    playRecorded = true;
                }
            }
        }

        // Schedules the next one-second tick; the loop ends once releaseResources nulls handler.
        if (handler != null) handler.sendEmptyMessageDelayed(0, 1000);
    }

    /**
     * Takes a list position and only requests the flip through AppUtils.setFavorite; the local
     * flag changes when the receiver's onFavoriteChanged calls setFavorite.
     */
    void toggleFavorite(int idx) {
        if (idx < 0 || idx >= links.size()) return;

        TbLink item = links.get(idx);
        if (item == null) return;

        AppUtils.setFavorite(this, item.id, !item.favorite);
    }

    /**
     * Dismisses any earlier dialog first, so only one update dialog is shown and tracked; it can't
     * be cancelled, so the user must choose a button.
     */
    void showUpdateDialog() {
        dismissUpdateDialog();

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.youtube_update);
        builder.setTitle(getResources().getString(R.string.msg_notice));
        builder.setCancelable(false);

        // 업데이트 버튼
        builder.setPositiveButton(getResources().getString(R.string.btn_update), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                // Opens the store page of the YouTube app through a market URI.
                AppUtils.openUrl(PlayActivity.this, "market://details?id=com.google.android.youtube");
            }
        });

        //취소 버튼
        builder.setNegativeButton(getResources().getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        updateDialog = builder.create();
        updateDialog.show();
    }

    /**
     * Dismiss errors are ignored; the field is cleared either way.
     */
    void dismissUpdateDialog() {
        if (updateDialog != null) {
            try {
                updateDialog.dismiss();
            } catch (Exception ex) {
            }
            updateDialog = null;
        }
    }

    /**
     * Looks the link up by id, not position, and refreshes the list only when the flag actually
     * changes.
     */
    void setFavorite(int _id, boolean favorite) {
        TbLink item = links.findById(_id);

        if (item != null && item.favorite != favorite) {
            item.favorite = favorite;
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Only event 3 is handled; it stops the player, and the activity stays open.
     */
    void onServiceEvent(int event) {
        if (event == 3) {
            stopPlayback();
        }
    }

    void stopAndFinish() {
        stopPlayback();
        sleepTimer.stop();
        finish();
    }

    void enterFullscreen() {
        if (player != null) player.setFullscreen(true);
    }

    /**
     * A new dialog is created on each tap and is not kept in a field.
     */
    void showTimerDialog() {
        StopTimerDialog dialog = new StopTimerDialog(this);
        dialog.show();
    }

    /**
     * Forwards state changes to onServiceEvent and favorite changes to setFavorite; title changes
     * are ignored.
     */
    class PlayStateCallback extends PlayStateReceiver {

        @Override
        public void onStateChanged(int _id, int state) {
            PlayActivity.this.onServiceEvent(state);
        }

        @Override
        public void onTitleChanged(int _id, String title) {

        }

        @Override
        public void onFavoriteChanged(int _id, boolean favorite) {
            PlayActivity.this.setFavorite(_id, favorite);
        }
    }
}
