/*
 * Runs radio playback as an Android service. Numbered commands arrive through intents built by
 * sendPlayCommand, and onStartCommand looks the station up in LinkTable. playRadio then either
 * hands the URL straight to a player or first resolves a playlist with PlaylistTask, whose result
 * comes back on the main thread through onPlaylistLoaded. Player callbacks move the shared
 * playState from ready (2) to playing (3) or back to stopped (1), and setPlayState is the only
 * writer, broadcasting each change through PlayStateReceiver. While playing, a TitlePollThread
 * polls stream metadata and posts titles to InfoHandler. Network, headset, call-state and
 * notification-button receivers feed the same play and stop paths, and a StopTimerThread posts a
 * timed stop to PlayHandler.
 */
package com.zentevio.ccmradio.system;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.zentevio.ccmradio.R;
import com.zentevio.ccmradio.activity.MainActivity;
import com.zentevio.ccmradio.config.AlarmSettings;
import com.zentevio.ccmradio.config.AppSettings;
import com.zentevio.ccmradio.config.AppUtils;
import com.zentevio.ccmradio.config.PlayHistory;
import com.zentevio.ccmradio.config.StreamInfoReader;
import com.zentevio.ccmradio.db.LinkTable;
import com.zentevio.ccmradio.db.TbLink;
import com.zentevio.ccmradio.xwlib.Logger;
import com.zentevio.ccmradio.xwlib.Player;
import com.zentevio.ccmradio.xwlib.SystemPlayer;
import com.zentevio.ccmradio.xwlib.VideoPlayer;
import com.zentevio.ccmradio.xwlib.XwHeadsetReceiver;
import com.zentevio.ccmradio.xwlib.XwNetworkStatusReceiver;

import io.vov.vitamio.Vitamio;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PlayService extends Service {
	private static final String TAG = PlayService.class.getSimpleName();

	/**
	 * Set in onCreate and cleared first thing in onDestroy, so the static getters return their
	 * defaults (state 1, not playing, empty title) whenever no service is alive.
	 */
	static private PlayService instance = null;

	/** 재생 중인 radio info */
	TbLink	currentLink;
	/** indicator 용 remoteView */
	RemoteViews		notificationViews;

	/** 재생 상태 (1 : stop, 2 : ready, 3 : play) */
	int	playState = 1;
	/**
	 * Starts at 1, but both play paths (playRadio and onPlaylistLoaded) set it to 2 before calling
	 * play, so systemPlayer is only returned here before the first playback.
	 */
	int activePlayerIndex = 1; // 1 : system player, 2 : video player
	Player systemPlayer = new SystemPlayer();
	Player videoPlayer = new VideoPlayer();

	/** application notification */
	Notification notification = null;

	/** 전화 상태 listener */
	CallStateListener phoneListener = null;

	/** notification Icon */
	Bitmap		albumBitmap = null;

	/** network 상태 변화 */
	XwNetworkStatusReceiver	networkReceiver = null;
	int		networkState = 0;
	/** 재생중이었으나 network 상태 때문에 중지된 경우에 true */
	private boolean	pausedByNetwork = false;

	/** reserved stop */
	StopTimerThread	stopTimerThread = null;

	/** title */
	TitlePollThread		titleThread = null;
	
	/** 명령 3 에 의해 중지된 경우 true */
	boolean		pausedByCall = false;
	/** 명령 3 을 받았을 때 재생 중이던 seq */
	int			  pausedSeq = 0;

	/** 재생 목록(pls, m3u 등)을 읽는 task */
	PlaylistTask	loaderTask = null;

	/** 현재 곡 이름 */
	String	currentTitle = "";


	/**
	 * Created with the no-argument Handler constructor inside onCreate, so both handlers run their
	 * messages on the service's main thread even when background threads post to them.
	 */
	PlayHandler playHandler;
	InfoHandler infoHandler;

	AudioFocusHelper audioFocusHelper; 
	ActionReceiver actionReceiver;

	XwHeadsetReceiver headsetReceiver = null;

	/** 이 값이 설정된 후 5초 간은 이어폰이 떨어진 이벤트를 무시한다. */
	long	lastHeadsetTime = 0;


	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * The order here matters: the handlers must exist before StopTimerThread starts, because that
	 * thread posts to playHandler. lastHeadsetTime is set to the current time at the end so that
	 * an unplug report arriving within 5 seconds of registering the headset receiver is ignored by
	 * onHeadsetPlug.
	 */
	@Override
	public void onCreate() {
		Logger.info(TAG, "onCreate");

		super.onCreate();

		// The result is not used here; onStartCommand checks it again before handling each
		// command.
		Vitamio.isInitialized(this);

		playHandler = new PlayHandler();
		infoHandler = new InfoHandler();

		// Polls the reserved stop time once a second for the whole life of the service until
		// onDestroy stops it.
		stopTimerThread = new StopTimerThread(this);
		stopTimerThread.start();

		// network 상태 변화시 호출되는 핸들러 
		networkReceiver = new XwNetworkStatusReceiver(this);
		networkReceiver.setListener(networkListener);
		networkReceiver.register(this);
		// Seeds the current network type before the first change event arrives.
		networkState = XwNetworkStatusReceiver.getNetworkType(this);

		// notification 의 action 버튼 핸들러
		actionReceiver = new ActionReceiver();
		IntentFilter	filter = new IntentFilter();
		filter.addAction("com.zentevio.ccmradio.BTN_PLAY");
		filter.addAction("com.zentevio.ccmradio.BTN_CLOSE");
		filter.addAction("com.zentevio.ccmradio.VOLUME_CHANGED");
		// Only these three actions reach ActionReceiver; the notification's play and close buttons
		// broadcast the first two.
		registerReceiver(actionReceiver, filter);

		// Both players report prepared or failed into onPlayerPrepared, and either player's stop
		// event runs stopPlayback.
		systemPlayer.setPlaybackListener(playbackListener);
		videoPlayer.setPlaybackListener(videoPlaybackListener);
		systemPlayer.setStopListener(stopListener);
		videoPlayer.setStopListener(stopListener);


		// Published only after the receivers and players are wired, so callers of getInstance see
		// a fully set up service.
		instance = this;

		registerPhoneListener();

		// audio focus 요청
		audioFocusHelper = new AudioFocusHelper();
		// The focus taken here is abandoned in onDestroy.
		audioFocusHelper.requestFocus(this);
		
		// 이어폰이 탈착되면 음악 멈추기 위한 handler
		headsetReceiver = new XwHeadsetReceiver();
		headsetReceiver.setListener(headsetListener);
		headsetReceiver.register(this);

		// 지금 시간이 무의미하지만 처리함(0이외의 값이면 됨)
		lastHeadsetTime = AppUtils.currentTimeMillis();
	}

	/**
	 * The static instance is cleared first so that status queries made during teardown already
	 * report the stopped defaults.
	 */
	@Override
	public void onDestroy() {
		Logger.info(TAG, "onDestroy");

		instance = null;
		
		// audio focus 해제
		if(audioFocusHelper != null) {
			audioFocusHelper.abandonFocus(this);
			audioFocusHelper = null;
		}
		
		unregisterPhoneListener();

		if (actionReceiver != null) {
			unregisterReceiver(actionReceiver);
		}

		// Leaves the foreground state and removes the notification before playback is torn down.
		if (notification != null) {
			stopForeground(true);
			notification = null;
		}

		// Stops the title poller and both players, cancels any playlist load, and broadcasts state
		// 1 if the state was not already 1.
		stopPlayback();

		if (networkReceiver != null) {
			networkReceiver.unregister(this);
		}

		if (headsetReceiver != null) {
			headsetReceiver.unregister(this);
		}

		if (albumBitmap != null) {
			albumBitmap.recycle();
			albumBitmap = null;
		}
		if (systemPlayer != null) {
			systemPlayer.stop();
		}
		if (videoPlayer != null) {
			videoPlayer.stop();
		}

		if (stopTimerThread != null) {
			stopTimerThread.stopThread();
			stopTimerThread = null;
		}
		super.onDestroy();
	}

	/**
	 * Commands carried in RADIO_CMD: 0 does nothing, 1 plays RADIO_SEQ, 2 stops, 3 stops while
	 * remembering the station, and 6 plays the alarm station. START_NOT_STICKY is returned on
	 * every path, so the system does not restart the service with a null intent after killing it.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		try {
			// If Vitamio is not ready, or the check throws, the command is dropped without
			// touching playback or the notification.
			if (Vitamio.isInitialized(getApplicationContext()) == false) {
				return START_NOT_STICKY;
			}
		}
		catch (Exception e) {
			Logger.info(TAG, "Video init fail......");
			return START_NOT_STICKY;
		}

		if (intent != null) {
			int cmd = intent.getIntExtra("RADIO_CMD", 0);
			// Example: if station 42 is playing when command 3 arrives, pausedSeq becomes 42 and
			// pausedByCall becomes true, and the command then runs as a stop. Any other command
			// clears pausedByCall, and isPausedByCall only reports it while the state is 1.
			if (cmd == 3) {		// 중지 전의 방송 seq 를 기억하고 중지 명령으로 처리
				if (currentLink != null) {
					pausedSeq = currentLink.id;
					pausedByCall = true;
				}
				cmd = 2;
			} else {
				pausedByCall = false;
			}

			if (cmd == 0) {		////////// command 정보가 없음
				Logger.info(TAG, "onStartCommand : unknown command");
			} else if (cmd == 1 || cmd == 2) {		// play, stop
				if (cmd == 1) {
					Logger.info(TAG, "onStartCommand : CMD_PLAY");
					pausedByNetwork = false;

					// While a stream is still in the ready state, a play request only shows a
					// toast; it neither switches stations nor restarts playback.
					if (playState == 2) {
						showReadyToast();
					} else {
						int radioSeq = intent.getIntExtra("RADIO_SEQ", 0);
						// If no station matches the sequence number, playback is left unchanged,
						// but the notification below is still shown or refreshed.
						TbLink	linkInfo = LinkTable.findLink(getApplicationContext(), radioSeq);
						if (linkInfo != null) {
							// The stop runs before currentLink is replaced so that its state-1
							// broadcast carries the old station's sequence number.
							stopPlayback();

							currentLink = linkInfo;

							// 현재 재생중인거 기록
							AppSettings.setPlayRadioId(getApplicationContext(), radioSeq);

							playRadio();
						}
					}
				} else {
					Logger.info(TAG, "onStartCommand : CMD_STOP");
					pausedByNetwork = false;
					stopPlayback();
				}

				// The first play or stop command creates the notification and moves the service to
				// the foreground; later commands only refresh it.
				if (notification == null) {
					showNotification();
				} else {
					updateNotification();
				}
			} else if (cmd == 6) {		// alarm 재생
				// The alarm plays only when it is enabled and has a positive station number.
				// showNotification is called each time, which rebuilds the views.
				AlarmSettings	info = new AlarmSettings();
				info.load(this);
				if (info.enabled && info.radioSeq > 0) {
					TbLink linkInfo = LinkTable.findLink(getApplicationContext(), info.radioSeq);
					if (linkInfo != null) {
						Logger.debug(TAG, "onStartCommand : play alarm");
						stopPlayback();

						currentLink = linkInfo;

						// 현재 재생중인거 기록
						AppSettings.setPlayRadioId(getApplicationContext(), info.radioSeq);

						playRadio();
						showNotification();
					}
				}
			}
		} else {
			Logger.info(TAG, "onStartCommand : intent is null");
		}

		return START_NOT_STICKY;
	}

	/**
	 * Any earlier listener is detached before the new one is attached, so at most one
	 * CallStateListener is registered at a time.
	 */
	private void registerPhoneListener() {
		// 전화 상태 listener 등록
		TelephonyManager phoneManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		if (phoneListener != null) {
			phoneManager.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
			phoneListener = null;
		}
		phoneListener = new CallStateListener(this);
		// listen to phone state
		phoneManager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
	}


	private void unregisterPhoneListener() {
		if (phoneListener != null) {
			TelephonyManager phoneManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			phoneManager.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
			phoneListener = null;
		}
	}

	/**
	 * Handles the notification's play/stop button as a toggle. State 3 stops, state 2 only shows
	 * the toast and skips the notification refresh, and state 1 starts playRadio. Any other value
	 * returns without doing anything.
	 */
	private void onPlayButton() {
		// When playback is stopped and there is no network, the press is ignored and the
		// notification is not refreshed.
		if (playState == 1 && !AppUtils.isNetworkAvailable(this)) {
			return;
		}

		pausedByNetwork = false;

		if (playState == 3) {
			stopPlayback();
		} else if (playState == 2) {
			showReadyToast();
			return;
		} else if (playState == 1) {
			playRadio();
		} else {
			return;
		}

		if (notification == null) {
			showNotification();
		} else {
			updateNotification();
		}
	}

	/**
	 * stopSelf then leads to onDestroy, which releases the receivers, the notification and the
	 * threads.
	 */
	private void onCloseButton() {
		pausedByNetwork = false;

		if (playState != 1) {
			stopPlayback();
		}

		Logger.debug(TAG, "onBtnClose");

		stopSelf();
	}


	/**
	 * 현재 실행중인 service 객체를 반환 함.
	 *
	 * @return
	 */
	public static PlayService getInstance() {
		return instance;
	}


	/**
	 * Returns 1 (stopped) when no service instance exists.
	 */
	static public int getCurrentState() {
		return instance == null ? 1 : instance.getState();
	}


	/**
	 * The ready state counts as playing here, so a stream that is still connecting reports true.
	 */
	static public boolean isPlaying() {
		return (instance != null && (instance.getState() == 3 || instance.getState() == 2));
	}


	public int getState() {
		return playState;
	}

	/**
	 * True only while playback is stopped and the last command was 3; any later command other than
	 * 3 clears the flag.
	 */
	public boolean isPausedByCall() {
		return getState() == 1 && pausedByCall;
	}
	

	/**
	 * 현재 방송듣기 서비스가 재생 중인 방송의 SEQ# 를 알아낸다.
	 *
	 * @return 재생중인 방송 seq#
	 */
	public int getCurrentSeq() {
		return currentLink == null ? 0 : currentLink.id;
	}

	private void onVolumeChanged() {
		applyVolume();
	}

	/**
	 * Returns null for any index other than 1 or 2, and every caller checks for null.
	 */
	private Player getActivePlayer() {
		if (activePlayerIndex == 1) {
			return systemPlayer;
		} else if (activePlayerIndex == 2) {
			return videoPlayer;
		}
		return null;
	}

	/**
	 * Whatever the broadcast carried, the active player is always set to full volume (1.0) on both
	 * channels. Exceptions are only logged so that a volume failure cannot abort playRadio or
	 * onPlaylistLoaded.
	 */
	private void applyVolume() {
		Player player = getActivePlayer();
		if (player != null) {
			try {
				player.setVolume(1.0f, 1.0f);
			} catch (Exception e) {
				Logger.info(TAG, "setVolume exception : " + e.getMessage());
			}
		}
	}

	void showReadyToast() {
		Toast.makeText(getApplicationContext(), getResources().getText(R.string.play_ready_msg),
				Toast.LENGTH_SHORT).show();
	}


	/**
	 * 현재 재생중인 곡의 title 을 반환한다.
	 *
	 * @param context 호출자 context
	 * @return 곡 title
	 */
	public static String getCurrentTitle(Context context) {
		// Returns "" when no service is running, and after stopPlayback has reset the title.
		return instance == null ? "" : instance.currentTitle;
	}


	/**
	 * 현재 방송을 재생한다.
	 *
	 * 재생 목록 형식(pls, m3u, asx)이면 PlaylistTask 로 실제 재생할 url 을 구한 뒤
	 * onPlaylistLoaded() 에서 재생한다.
	 *
	 * @return boolean
	 */
	private boolean playRadio() {
		// The result is true only when a player was started directly or a playlist load was
		// launched. Playback itself is confirmed later through onPlayerPrepared.
		Logger.debug(TAG, "playRadio");

		boolean successed = false;
		try {
			// Resets the state to 1 first, so the following setPlayState(2) always broadcasts.
			stopPlayback();

			if (currentLink == null) {
				setPlayState(1, false);
				return successed;
			}

			setPlayState(2, false);

			// Any playType other than 1 is resolved by startLoader from the raw link, without the
			// mms conversion or extension check.
			if (currentLink.playType != 1) {
				successed = startLoader();
				return successed;
			}

			String url = convertMmsUrl(currentLink.link);

			int type = parseStreamType(url);
			if (type != 0) {
				return startLoaderForType(type);
			}

			// A direct stream stays in state 2 until the player's PlaybackListener calls
			// onPlayerPrepared.
			activePlayerIndex = 2;
			Player player = getActivePlayer();
			if (player != null) {
				player.play(getApplicationContext(), url);
			}

			applyVolume();

			// 재생기록 남기기
			PlayHistory.add(this, currentLink.id);

			// The play history is recorded when playback is requested, before the player confirms
			// it has started.
			successed = true;
		} catch (Exception e) {
			Logger.info(TAG, "playRadio exception : " + e.getMessage());
		}

		return successed;
	}


	/**
	 * url 의 확장자로 재생 목록 형식을 구한다.
	 *
	 * @return 0 : 그대로 재생, 2 : pls, 3 : m3u, 4 : asx
	 */
	private int parseStreamType(String url) {
		// 일단 type 을 구한다.
		int	type = 0;

		// query variable 제거
		int off = url.lastIndexOf('?');
		if (off >= 0) {
			url = url.substring(0, off);
		}

		// extension 을 구한다.
		off = url.lastIndexOf('/');
		if (off >= 0) {
			url = url.substring(off + 1, url.length());
			off = url.lastIndexOf('.');
			if (off >= 0) {
				url = url.substring(off + 1, url.length());

				if (url.equalsIgnoreCase("pls")) {
					type = 2;
				} else if (url.equalsIgnoreCase("m3u")) {
					type = 3;
				} else if (url.equalsIgnoreCase("asx")) {
					type = 4;
				}

				if (type != 0) {
					return type;
				}
			}
		}

		return type;
	}


	/**
	 * playType 2 fetches the link as a type-1 playlist (parsed by parseAsx). Every other playType
	 * sets state 1 and returns false, leaving the UI in the stopped state.
	 */
	private boolean startLoader() {
		boolean successed = false;

		if (currentLink.playType == 2 || currentLink.playType == 3) {
			if (currentLink.playType == 2) {
				PlaylistTask task = new PlaylistTask(1, currentLink.link);
				task.execute();
				loaderTask = task;

				successed = true;
			} else {
				setPlayState(1, false);
			}
		} else {
			setPlayState(1, false);
		}

		return successed;
	}


	/**
	 * Always returns true because the outcome is only known when the task finishes.
	 */
	private boolean startLoaderForType(int type) {
		PlaylistTask task = new PlaylistTask(type, currentLink.link);
		task.execute();
		loaderTask = task;

		return true;
	}


	/**
	 * Does nothing when loaderTask is null, which is the case after stopPlayback has cancelled it.
	 * This keeps a late result from starting playback after the user has stopped or switched
	 * stations.
	 */
	private void onPlaylistLoaded(boolean succeeded, int type, String url) {
		if (loaderTask != null) {
			loaderTask = null;
			if (currentLink != null) {
				if (succeeded == false) {
					setPlayState(1, false);
				} else {
					// Stored so that onPlayerPrepared polls titles from the resolved stream rather
					// than from the playlist URL.
					currentLink.playUrl = url;

					try {
						activePlayerIndex = 2;
						Player player = getActivePlayer();
						if (player != null) {
							player.play(getApplicationContext(), currentLink.playUrl);
						}

						applyVolume();

						// 재생기록 남기기
						PlayHistory.add(this, currentLink.id);
					} catch (Exception e) {
						Logger.info(TAG, "playRadio exception : " + e.getMessage());
					}
				}
			}
		}
	}
	
	
	private String convertMmsUrl(String url) {
		if (url.startsWith("mms://")) {
			url = "mmsh://" + url.substring(6, url.length());
		}
		
		return url;
	}


	/**
	 * 재생을 멈추고 상태를 stop 으로 바꾼다.
	 */
	private void stopPlayback() {
		// The title poller is stopped first so it cannot post a title for a station that is being
		// stopped.
		stopTitleThread();

		if (systemPlayer != null) {
			systemPlayer.stop();
		}
		if (videoPlayer != null) {
			videoPlayer.stop();
		}
		// cancel(true) makes deliverResult skip its callback, and nulling the field makes
		// onPlaylistLoaded ignore any result that still arrives.
		if (loaderTask != null) {
			loaderTask.cancel(true);
			loaderTask = null;
		}
		currentTitle = "";

		setPlayState(1, false);
	}


	/**
	 * 이전의 playState가 지금의 상태와 다를 경우에만 전달함
	 * @param nState 재생, 준비, 멈춤
	 * @param bForce 값이 같아도 전달할지 확인
	 */
	private void setPlayState(int nState, boolean bForce)
	{
		// Example: with playState 1, setPlayState(1, false) sends nothing, while setPlayState(2,
		// false) sends the current station's sequence number with state 2. The sequence number is
		// 0 when no station is set.
		if (bForce || playState != nState) {
			int	radioSeq = 0;
			if (currentLink != null) {
				radioSeq = currentLink.id;
			}

			playState = nState;

			PlayStateReceiver.sendState(this, radioSeq, nState);
		}
	}


	/**
	 * Keeps at most one poller running. The sequence number tags each title so that InfoHandler
	 * can drop titles from a station that is no longer current.
	 */
	void startTitleThread(int seq, String url) {
		if (titleThread != null) {
			stopTitleThread();
		}

		titleThread = new TitlePollThread(this, seq, url);
		titleThread.start();
	}


	/**
	 * Builds a fresh notification and views on each call. If there is no current station, the
	 * title and icon are left as the layout defaults. The notification is posted in the foreground
	 * under id 1, the same id that updateNotification later re-posts.
	 */
	@TargetApi(16)
	private void showNotification() {
		Intent 				notiIntent = new Intent(getApplicationContext(), MainActivity.class);
		Notification.Builder	builder = new Notification.Builder(getApplicationContext());
		PendingIntent 		pendingIntent;

		pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0,
				notiIntent, 0);

		builder.setContentIntent(pendingIntent);

		builder.setSmallIcon(R.drawable.icon_radio);
		builder.setAutoCancel(false);

		// build() exists from API 16; older versions fall back to getNotification().
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			notification = builder.build();
		} else {
			notification = builder.getNotification();
		}

		RemoteViews		views = new RemoteViews(getPackageName(), R.layout.notification);

		// set image button click handler
		Intent playIntent = new Intent();
		playIntent.setAction("com.zentevio.ccmradio.BTN_PLAY");
		// The play and close broadcasts use request codes 0 and 1 so that the two PendingIntents
		// stay distinct.
		views.setOnClickPendingIntent(R.id.btnPlay, PendingIntent.getBroadcast(this, 0, playIntent, 0));
		Intent intent = new Intent();
		intent.setAction("com.zentevio.ccmradio.BTN_CLOSE");
		views.setOnClickPendingIntent(R.id.btnClose, PendingIntent.getBroadcast(this, 1, intent, 0));

		notification.contentView = views;


		// 방송 제목
		if (currentLink != null) {
			// set text
			views.setTextViewText(R.id.tvTitle, currentLink.title);

			// set icon
			String iconPath = AppUtils.getIconPath(this, currentLink.icon);
			// If the icon file is missing or cannot be decoded, the launcher icon is shown
			// instead.
			if (AppUtils.isFileExists(iconPath)) {
				Bitmap bitmap = BitmapFactory.decodeFile(iconPath);
				if (bitmap != null) {
					views.setImageViewBitmap(R.id.ivIcon, bitmap);
					if (albumBitmap != null) {
						albumBitmap.recycle();
						albumBitmap = bitmap;
					}
				} else {
					views.setImageViewResource(R.id.ivIcon, R.mipmap.ic_launcher);
				}
			} else {
				views.setImageViewResource(R.id.ivIcon, R.mipmap.ic_launcher);
			}
		}

		notificationViews = views;

		// set play or stop button icon
		if (playState == 3) {
			notificationViews.setImageViewResource(R.id.btnPlay, R.drawable.btn_noti_stop);
		} else {
			notificationViews.setImageViewResource(R.id.btnPlay, R.drawable.btn_noti_play);
		}

		startForeground(1, notification);
	}


	/**
	 * Changes the views built by showNotification and re-posts the same Notification object under
	 * id 1. It relies on showNotification having run first so that notification and
	 * notificationViews are set.
	 */
	private void updateNotification() {
		if (currentLink != null) {
			// set text
			notificationViews.setTextViewText(R.id.tvTitle, currentLink.title);

			// set icon
			String iconPath = AppUtils.getIconPath(this, currentLink.icon);
			if (AppUtils.isFileExists(iconPath)) {
				Bitmap bitmap = BitmapFactory.decodeFile(iconPath);
				if (bitmap != null) {
					notificationViews.setImageViewBitmap(R.id.ivIcon, bitmap);
					if (albumBitmap != null) {
						albumBitmap.recycle();
						albumBitmap = bitmap;
					}
				} else {
					notificationViews.setImageViewResource(R.id.ivIcon, R.mipmap.ic_launcher);
				}
			} else {
				notificationViews.setImageViewResource(R.id.ivIcon, R.mipmap.ic_launcher);
			}
		}

		// set play or stop button icon
		if (playState == 3) {
			notificationViews.setImageViewResource(R.id.btnPlay, R.drawable.btn_noti_stop);
		} else {
			notificationViews.setImageViewResource(R.id.btnPlay, R.drawable.btn_noti_play);
		}

		NotificationManager mgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		mgr.notify(1, notification);
	}

	
	/**
	 * Sets the poller's running flag to false and wakes it without joining it. Exceptions are
	 * ignored because the reference is dropped either way.
	 */
	void stopTitleThread() {
		if (titleThread != null) {
			try {
				titleThread.stopThread();
			}
			catch(Exception e) {
				;
			}

			titleThread = null;
		}
	}


	/**
	 * xwlib package 내부에 있는 XwNetworkStatusReceiver 에 지정된 listener
	 *
	 * network 상태가 변경되는 경우에 호출되는 메쏘드
	 */
	XwNetworkStatusReceiver.NetworkTypeListener networkListener = new XwNetworkStatusReceiver.NetworkTypeListener() {
		@Override
		public void onNetworkTypeChanged(int networkType) {
			networkState = networkType;
			// For type 1: when stopped after a network pause, playback resumes only if
			// reconnection is enabled, and the flag is cleared in both cases. When ready or
			// playing, the same station is restarted.
			if (networkType == 1) {
				if (getState() == 1) {
					if (pausedByNetwork) {
						// 자동 재연결 옵션이 켜져있으면 재생한다.
						if (AppSettings.getUseReconnection(PlayService.this)) {
							playRadio();
							pausedByNetwork = false;
						} else {
							pausedByNetwork = false;
						}
					}
				} else {
					stopPlayback();
					playRadio();
				}
			} else if (networkType == 2) {
				if (playState == 1) {
					if (!AppSettings.getWifiNetworkOnly(PlayService.this) && pausedByNetwork) {
						playRadio();
					}
				} else {
					if (AppSettings.getWifiNetworkOnly(PlayService.this) && !pausedByNetwork) {
						stopPlayback();
						pausedByNetwork = true;
					}
				}
			} else if (networkType == 0) {
				if (playState == 3 ||
						playState == 2) {
					stopPlayback();
					if (AppSettings.getUseReconnection(PlayService.this)) {
						pausedByNetwork = true;
					}
				}
			}
		}
	};


	/**
	 * xwlib.XwHeadsetReceiver 에 지정된 listener
	 *
	 * Earphone(Headphone) 이 연결되거나 떨어질 때 호출됨
	 */
	XwHeadsetReceiver.HeadsetListener headsetListener = new XwHeadsetReceiver.HeadsetListener() {
		@Override
		public void onPlugChanged(boolean plugged) {
			PlayService.this.onHeadsetPlug(plugged);
		}
	};

	/**
	 * Only unplug events are handled. Example: created at t=1000, an unplug at t=4000 (3000 ms
	 * elapsed) is ignored. One at t=7000 (6000 ms) stops playback and resets lastHeadsetTime to 0,
	 * so later unplugs are never ignored.
	 */
	void onHeadsetPlug(boolean plugged) {
		if (plugged == false) {	// 이어폰이 떨어진 경우
			if (lastHeadsetTime > 0) {
				long elapsed = AppUtils.currentTimeMillis() - lastHeadsetTime;
				if (elapsed < 5000) {
					return;
				}

				lastHeadsetTime = 0;
			}

			if (playState == 3 ||
					playState == 2) {
				stopPlayback();
				if (notification == null) {
					showNotification();
				} else {
					updateNotification();
				}
			}
		}
	}


	/**
	 * Lets background threads run playback changes on the main thread. StopTimerThread posts
	 * what=2 here.
	 */
	class PlayHandler extends Handler
	{
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:		// 재생
					playRadio();
					break;
				case 2:		// 중지
					stopPlayback();
					if (notification == null) {
						showNotification();
					} else {
						updateNotification();
					}
					break;
			}
		}
	}


	/**
	 * Runs on the main thread. A title is applied only when its sequence number matches the
	 * current station, so a poller that is still finishing for a previous station cannot overwrite
	 * the title.
	 */
	class InfoHandler extends Handler {
		/**
		 * TitlePollThread 가 sendInfo() 로 전달한 곡명을 처리한다.
		 */
		@Override
		public void handleMessage(Message msg) {
			final int seq = msg.getData().getInt("INFO_SEQ");
			final String title = msg.getData().getString("INFO_TITLE");

			// Thread 에서 얻은 곡명이 현재 방송의 것이면 전달한다.
			if (currentLink != null && currentLink.id == seq) {
				Logger.debug(TAG, "title=" + title);

				PlayStateReceiver.sendTitle(PlayService.this, seq, title);

				currentTitle = title;
			}
		}

		/**
		 * Can be called from the poller thread; the message is handled on the InfoHandler's
		 * thread. The what value 0 is not checked by handleMessage.
		 */
		public void sendInfo(int seq, String title) {
			Message	msg = new Message();

			msg.what = 0;
			msg.getData().putInt("INFO_SEQ", seq);
			msg.getData().putString("INFO_TITLE", title);
			sendMessage(msg);
		}
	}


	class ActionReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			// notification bar 에 있는 play/stop 버튼을 눌렀을 때
			if(action.equals("com.zentevio.ccmradio.BTN_PLAY")) {
				onPlayButton();
			}
			
			// notification bar 에 있는 close 버튼을 눌렀을 때
			else if(action.equals("com.zentevio.ccmradio.BTN_CLOSE")) {
				onCloseButton();
			}

			else if (action.equals("com.zentevio.ccmradio.VOLUME_CHANGED")) {
				onVolumeChanged();
			}
		}
	}


	/**
	 * 재생이 시작되면 stop 될 때까지 주기적으로 SongTitle 을 읽는다.
	 */
	class TitlePollThread extends Thread {
		/**
		 * running is cleared by stopThread. titleFound and missCount decide when the loop gives up
		 * before any title has been seen.
		 */
		PlayService		owner;
		int				seq;
		String			url;
		boolean			running = true;
		boolean			titleFound = false;
		int				missCount = 0;

		public TitlePollThread(PlayService owner, int seq, String url) {
			this.owner = owner;
			this.seq = seq;
			this.url = url;
		}

		@Override
		public void run() {
			// The interval is in milliseconds and is read once, so changing the setting affects
			// only pollers started later.
			int	interval = AppSettings.getSongTitleInterval(owner);	// 단위 (ms)
			long	startTick;

			try {
				while (running) {
					startTick = AppUtils.currentTimeMillis();
					if (checkStreamInfo()) {
						titleFound = true;
						missCount = 0;
					} else if (!titleFound) {
						// Misses are counted only until the first title is found. Example: the
						// 11th failed poll with no title yet ends the thread. After a title has
						// appeared, failures never end it.
						++missCount;
						if (missCount > 10) {
							Logger.info(TAG, "read title max error");
							break;
						}
					}

					// Re-checks the flag so that a stop requested during a slow request skips the
					// wait.
					if (!running) break;

					// running false 인지 체크한 후에, 남은 시간만큼 기다리기
					int		elapsed = (int) (AppUtils.currentTimeMillis() - startTick);
					if (elapsed < interval) {
						int		remained = interval - elapsed;
						try {
							synchronized (this) {
								wait(remained);
							}
						} catch (Exception e) {
							Logger.info(TAG, "wait exception : " + e.getMessage());
						}
					}
				}
			} catch (Exception e) {
			}
		}

		/**
		 * A read IOException returns true, so network read errors do not count as misses. An empty
		 * title defers to shouldContinue, and any other exception (such as a malformed URL)
		 * returns false.
		 */
		private boolean checkStreamInfo() {
			StreamInfoReader infoReader = null;
			boolean found = true;

			try {
				infoReader = new StreamInfoReader(new URL(url));
				try {
					infoReader.read();
				} catch (IOException e) {
					Logger.info(TAG, "checkInfo() exception1 : " + e.getMessage());
					return found;
				}

				// Skips posting when the thread was stopped while the request was in flight.
				if (running) {
					String title = infoReader.getTitle();
					if (title != null && title.length() > 0) {
						if (infoHandler != null) {
							infoHandler.sendInfo(seq, title);
							Logger.debug(TAG, "title=" + title);
						}
					} else {
						found = infoReader.shouldContinue();
					}
				}
			} catch (Exception e) {
				Logger.info(TAG, "checkInfo() exception2 : " + e.getMessage());
				found = false;
			}

			return found;
		}

		/**
		 * Sets the flag, then notifies under the same lock that run() waits on, so a sleeping
		 * poller wakes immediately instead of waiting out the interval.
		 */
		public void stopThread() {
			running = false;

			synchronized(this) {
				try {
					notify();
				}
				catch (Exception e) {
					Logger.errorWithFile(owner, TAG, "stopThread() exception : " + e.getMessage());
				}
			}
		}

	}


	/**
	 * Checks the reserved stop time once a second until stopThread is called from onDestroy.
	 */
	class StopTimerThread extends Thread {
		PlayService		owner;
		boolean			running = true;

		public StopTimerThread(PlayService owner) {
			this.owner = owner;
		}

		@Override
		public void run() {
			try {
				while (running) {
					checkStopTime();

					try {
						synchronized (this) {
							wait(1000);
						}
					} catch (Exception e) {
						Logger.info(TAG, "wait exception : " + e.getMessage());
					}
				}
			} catch (Exception e) {
			}
		}

		/**
		 * A stored time of 0 means no stop is reserved. Once the time has passed it is cleared.
		 * Example: stopAt=100000 and now=104000 gives 4000 < 10000, so a playing stream is
		 * stopped. At now=115000 the time is only cleared. The stop is posted to playHandler so it
		 * runs on the main thread.
		 */
		private void checkStopTime() {
			long	stopAt = AppSettings.getReservedStopTime(owner);
			long	now = AppUtils.currentTimeMillis();

			if (stopAt == 0 || now < stopAt) {
				return;
			}

			// 설정 값 삭제
			AppSettings.setReservedStopTime(owner, 0);

			// 설정한 시간에서 10초 이내이고 방송이 재생되고 있을 때만 중지한다.
			if (now - stopAt < 10 * 1000 && playState == 3) {
				playHandler.sendEmptyMessage(2);
			}
		}

		public void stopThread() {
			running = false;

			synchronized(this) {
				try {
					notify();
				}
				catch (Exception e) {
					Logger.errorWithFile(owner, TAG, "stopThread() exception : " + e.getMessage());
				}
			}
		}
	}


	/**
	 * 재생 목록 url 을 읽어서 실제 재생할 url 을 구한다.
	 * AsyncTask 로 실행되므로 cancel 할 수 있다.
	 */
	class PlaylistTask extends AsyncTask<Void, Void, Boolean> {
		/**
		 * Type 1 comes from startLoader (playType 2), and types 2 to 4 come from the URL
		 * extension. The fetch and parse run in doInBackground off the main thread, and
		 * onPostExecute delivers the result on the main thread.
		 */
		int		type = 0;
		String	url = "";
		String	content = "";
		String	resolvedUrl = "";

		/**
		 * Background 에서 처리한다.
		 */
		@Override
		protected Boolean doInBackground(Void... args) {
			return fetchAndCheck(args);
		}


		@Override
		protected void onPostExecute(Boolean result) {
			deliverResult(result.booleanValue());
		}


		public PlaylistTask(int type, String url) {
			this.type = type;
			this.url = url;
		}


		/**
		 * Type 1 uses fetchText, which sends the User-Agent header and joins lines without
		 * separators. The other types use fetchTextLimited, which keeps a newline after each line.
		 * Null or empty content counts as failure.
		 */
		protected Boolean fetchAndCheck(Void... args) {
			if (type == 1) {
				content = fetchText(url, 5000);
			} else {
				// 최대 10Kbyte 까지만 읽는다.
				content = fetchTextLimited(url, 5000);
			}
			if (content == null || content.length() <= 0) {
				return Boolean.FALSE;
			}

			return checkType() == true ? Boolean.TRUE : Boolean.FALSE;
		}


		private boolean checkType() {
			boolean result = false;
			if (type == 2) {
				result = parsePls();
			} else if (type == 3) {
				result = parseM3u();
			} else if (type == 4) {
				result = parseAsxRef();
			}

			if (type == 1) {
				result = parseAsx();
			}

			return result;
		}

		/**
		 * Finds the app's user-agent string in the content and takes the first quoted text after
		 * it. It then does the same after the next occurrence of the string and concatenates the
		 * two quoted values as the stream URL. Any missing piece returns false.
		 */
		private boolean parseAsx() {
			int userAgent = content.indexOf(AppUtils.getUserAgent(""));
			if (userAgent < 0) return false;

			int firstRefStart = content.indexOf('\"', userAgent + 10);
			if (firstRefStart < 0) return false;

			int firstRefEnd = content.indexOf('\"', firstRefStart + 1);
			if (firstRefEnd < 0) return false;

			String firstRef = content.substring(firstRefStart + 1, firstRefEnd);

			int secondUserAgent = content.indexOf(AppUtils.getUserAgent(""), firstRefEnd);
			if (secondUserAgent < 0) return false;

			int secondRefStart = content.indexOf('\"', secondUserAgent + 10);
			if (secondRefStart < 0) return false;

			int secondRefEnd = content.indexOf('\"', secondRefStart + 1);
			if (secondRefEnd < 0) return false;

			resolvedUrl = firstRef + content.substring(secondRefStart + 1, secondRefEnd);

			return true;
		}


		private boolean parseAsxRef() {
			// 첫번째 <ref href="..."> 값을 추출
			Matcher m = Pattern.compile("<ref\\s+href\\s*=\\s*\"([^\"]+)\"", Pattern.CASE_INSENSITIVE).matcher(content);
			if (!m.find()) return false;

			resolvedUrl = m.group(1).trim();

			return true;
		}


		private boolean parsePls() {
			// "File1=" key 값을 찾아서 값을 추출
			final String mark = "File1=";
			int start = content.indexOf(mark);
			if (start < 0) {
				return false;
			} else {
				int		end;
				end = content.indexOf('\n', start);
				if (end < 0) {
					end = content.indexOf('\r', start);
					if (end < 0) return false;
				}

				resolvedUrl = content.substring(start + mark.length(), end);
				resolvedUrl = resolvedUrl.replace("\r", "");

				return true;
			}
		}


		private boolean parseM3u() {
			String	tokens = content;
			String	url = "";
			int		end = 0;

			// 첫번째 line 값을 추출
			while (tokens.length() > 0) {
				end = tokens.indexOf('\n');
				if (end >= 0) {
					url = tokens.substring(0, end);
					if (tokens.length() > end + 1) {
						tokens = tokens.substring(end + 1, tokens.length());
					} else {
						tokens = "";
					}
				} else {
					url = tokens;
					tokens = "";
				}

				// trailing return 값 제거
				url = url.trim();

				if (url.length() > 0) {
					break;
				}
			}

			// Content made only of blank lines fails.
			if (url.length() < 1) return false;

			resolvedUrl = url;

			return true;
		}


		protected void deliverResult(Boolean result) {
			// A cancelled task never reports back. onPlaylistLoaded also checks loaderTask, as a
			// second guard.
			if (!isCancelled()) {
				onPlaylistLoaded(result.booleanValue(), type, resolvedUrl);
			}
		}
	}


	/**
	 * Both players share the same handler, so their outcomes are processed identically.
	 */
	Player.PlaybackListener playbackListener = new Player.PlaybackListener() {
		@Override
		public void onChanged(boolean state) {
			onPlayerPrepared(state);
		}
	};

	Player.PlaybackListener videoPlaybackListener = new Player.PlaybackListener() {
		@Override
		public void onChanged(boolean state) {
			onPlayerPrepared(state);
		}
	};

	void onPlayerPrepared(boolean state) {
		if (state) {
			setPlayState(3, false);

			updateNotification();

			String url;
			// 업데이트된 playurl 이 있는 경우는 해당 url 을 사용한다.
			if (currentLink.playUrl.length() > 0) {
				url = currentLink.playUrl;
			} else {
				url = currentLink.link;
			}

			// 곡명을 읽는 thread 를 시작한다.
			if (currentLink.streamType != 3 && ( currentLink.shoutcast || url.startsWith("http://"))) {
				startTitleThread(currentLink.id, url);
			}
		} else {
			stopPlayback();

			// 자동 재연결 옵션이 켜져있으면 network 변경시 다시 재생한다.
			if (AppSettings.getUseReconnection(PlayService.this)) {
				pausedByNetwork = true;
			}
		}
	}


	/**
	 * Example: sendPlayCommand(ctx, 1, 42) starts the service, or delivers to the running one, a
	 * request to play station 42.
	 */
	public static void sendPlayCommand(Context context, int sendCmd, int seq) {
		Intent	sendIntent = new Intent(context, PlayService.class);

		sendIntent.putExtra("RADIO_SEQ", seq);
		sendIntent.putExtra("RADIO_CMD", sendCmd);

		context.startService(sendIntent);
	}


	/**
	 * Either player stopping on its own resets the whole service to the stopped state.
	 */
	Player.StopListener stopListener = new Player.StopListener() {
		@Override
		public void onStop() {
			stopPlayback();
		}
	};


	/**
	 * Performs a GET with a connect timeout and the app's User-Agent. All lines are joined without
	 * separators. A non-200 response gives an empty string, and any exception gives null.
	 */
	public static String fetchText(String url, int waitMillis) {
		StringBuffer strBuf = new StringBuffer();
		String text;


		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection)new URL(url).openConnection();
			if (conn != null) {
				conn.setRequestProperty("User-Agent", AppUtils.getUserAgent(""));
				conn.setConnectTimeout(waitMillis);
				conn.setUseCaches(false);
				int code = conn.getResponseCode();
				if (code == HttpURLConnection.HTTP_OK) {
					InputStreamReader r = new InputStreamReader(conn.getInputStream());
					BufferedReader br = new BufferedReader(r);
					while(true) {
						String buf = br.readLine();
						if (buf == null) break;
						strBuf.append(buf);
					}
					br.close();
					conn.disconnect();
				}
			}
		}
		catch(Exception e) {
			if (e.getMessage() != null) {
				Logger.info("xwlib.XwHttp", "exception : " + e.getMessage());
			}
			return null;
		}
		finally {
			// Runs even when the catch returns null; that return value still wins. The connection
			// is always disconnected.
			text = strBuf.toString();
			if (conn != null) conn.disconnect();
		}

		return text;
	}


	/**
	 * The same kind of GET as fetchText but without the User-Agent header, and it re-adds a
	 * newline after each line so that parsePls and parseM3u can find line ends.
	 */
	public static String fetchTextLimited(String url, int waitMillis) {
		// Counted in characters, including each re-added newline, rather than in bytes.
		final int limited = 10 * 1024;
		String text;
		StringBuffer strBuf = new StringBuffer();


		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection)new URL(url).openConnection();
			if (conn != null) {
				conn.setConnectTimeout(waitMillis);
				conn.setUseCaches(false);
				int code = conn.getResponseCode();
				if (code == HttpURLConnection.HTTP_OK) {
					InputStreamReader r = new InputStreamReader(conn.getInputStream());
					BufferedReader br = new BufferedReader(r);
					int lineReadCount = 0;
					while (true) {
						String buf = br.readLine();
						if (buf == null) break;

						buf += "\n";
						strBuf.append(buf);
						lineReadCount += buf.length();

						if (lineReadCount >= limited) {
							strBuf.delete(0, strBuf.length());
							break;
						}
					}
					br.close();
					conn.disconnect();
				}
			}
		}
		catch(Exception e) {
			if (e.getMessage() != null) {
				Logger.info("xwlib.XwHttp", "exception : " + e.getMessage());
			}
			return null;
		}
		finally {
			text = strBuf.toString();
			if (conn != null) conn.disconnect();
		}

		return text;
	}
}
