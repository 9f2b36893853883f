/*
 * Lists the links of one group, chosen by the GROUP_ID and GROUP_NAME extras, and plays them or
 * opens a player for them. Tapping a row either opens PlayActivity with the whole list or sends a
 * play command to PlayService, depending on the link's mtype. A play box at the bottom mirrors the
 * service's current link and state, and StateListener keeps it and the rows' favorite flags up to
 * date. Favorite taps go through AppUtils.setFavorite, and the row flag changes only when
 * onFavoriteChanged reports it. The banner ad follows the activity's resume, pause and destroy.
 */
package com.zentevio.ccmradio.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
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

public class GenreActivity extends AppCompatActivity
{


	ListView		  listView;
	LinkListAdapter   adapter;

	StateListener 	  stateListener;
	int             groupId = 0;
	String			groupName = "";
	NativeAd 		adBanner;

	TbLinkArray 	links = new TbLinkArray();
	PlayBoxView		playBox = new PlayBoxView();
	/**
	 * Time of the last accepted playLink click, used to ignore rapid repeats. Rejected clicks do
	 * not update it.
	 */
	long 			lastPlayClickTime = 0;

	/**
	 * Not read by any code in this class.
	 */
	boolean loaded = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_genre);
		listView = (ListView) findViewById(R.id.lvItem);
		adapter = new LinkListAdapter(this, links, 0);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(itemClickListener);
		adapter.setOnFavoriteClickListener(adapterCallback);

		Button button = (Button) findViewById(R.id.btnBack);
		button.setOnClickListener(clickListener);
		button = (Button) findViewById(R.id.btnSearch);
		button.setOnClickListener(clickListener);

		Intent intent = getIntent();
		if (intent != null) {
			groupId = intent.getIntExtra("GROUP_ID", 0);
			groupName = intent.getStringExtra("GROUP_NAME");
		}
		TextView textView = (TextView) findViewById(R.id.tvTitle);
		textView.setText(groupName);

		// With no GROUP_ID extra, groupId stays 0 and the list stays empty.
		if (groupId > 0) {
			LinkTable.loadByGroup(this, links, groupId);
			for (int  i = 0; i < links.size(); i++) {
				TbLink link = links.get(i);
				// Favorite state is read for each row from FavoriteStore, since the group query is
				// not tied to the favorites.
				link.favorite = FavoriteStore.isFavorite(this, link.id);
				link.groupName = groupName;
			}
			links.renumber();
			adapter.notifyDataSetChanged();
		}

		playBox.refresh(this);
		playBox.playButton.setOnClickListener(clickListener);
		playBox.titleLayout.setOnClickListener(clickListener);
		// state 3: currently playing
		if (PlayService.getInstance() != null && PlayService.getInstance().getState() == 3) {
			String title = PlayService.getCurrentTitle(this);
			if (title.length() > 0) {
				playBox.setTitle(title);
			}
		}

		// Registered last, after the play box is filled, so state updates only arrive once the box
		// exists. It is unregistered in onDestroy.
		stateListener = new StateListener();
		stateListener.register(this);

		adBanner = new NativeAd();
		ViewGroup board = (ViewGroup)findViewById(R.id.llBanner);
		String unitId = ConfigPrefs.getPrefAmBan1Copy(this);
		adBanner.load(this, board, unitId);
	}


	@Override
	public void onResume() {
		super.onResume();

		if (adBanner != null) {
			adBanner.resume();
		}
	}

	@Override
	public void onPause() {
		// The ad is paused before super.onPause(), and in onDestroy it is destroyed before the
		// activity is torn down.
		if (adBanner != null) {
			adBanner.pause();
		}
		super.onPause();
	}

	@Override
	public void onDestroy() {
		if (adBanner != null) {
			adBanner.destroy();
		}
		if (stateListener != null) {
			stateListener.unregister(this);
			// Setting this to null makes updatePlayBox ignore any state update that arrives after
			// destruction.
			stateListener = null;
		}

		onStopHook();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		goBack();
	}

	void goBack() {
		finish();
		AppUtils.animateClose(this);
	}

	void openSearch() {
		Intent intent = new Intent(this, SearchActivity.class);
		intent.putExtra("GROUP_ID", groupId);
		intent.putExtra("GROUP_NAME", groupName);
		startActivity(intent);
		AppUtils.applyTransition(this);
	}

	void toggleFavorite(int idx) {
		if (idx >= 0 && idx < links.size()) {
			TbLink link = links.get(idx);
			if (link != null) {
				// Only the stored value is flipped here. link.favorite itself is changed in
				// onFavoriteChanged, which then redraws the list.
				AppUtils.setFavorite(this, link.id, !link.favorite);
			}
		}
	}

	/**
	 * The state argument is not used: refresh rereads everything it shows, presumably including
	 * playBox.state and linkId.
	 */
	void updatePlayBox(int state) {
		if (stateListener == null) {
			return;
		}

		playBox.refresh(this);
	}

	void onTitleChanged(int playId, String title) {
		// Titles for any link other than the one in the play box are ignored.
		if (playBox.linkId != playId) {
			return;
		}
		playBox.setTitle(title);
	}

	void onFavoriteChanged(int playId, boolean favorite) {
		TbLink link = links.findById(playId);
		if (link != null) {
			// The adapter is notified only when the flag really changes, so repeated messages do
			// not redraw the list.
			if (link.favorite != favorite) {
				link.favorite = favorite;
				adapter.notifyDataSetChanged();
			}
		}
	}

	void onStopHook() {
	}

	void onPlayClicked() {
		// A linkId of 0 or less means the box holds no link, so a toast is shown instead of
		// sending a command.
		if (playBox.linkId > 0) {
			// states: 3 playing, 2 preparing, 1 stopped; commands: 1 play, 2 stop
			if (playBox.state == 3) {
				PlayService.sendPlayCommand(this, 2, playBox.linkId);
			} else if (playBox.state == 2) {
				// While preparing, stopping needs confirmation, and canPlay is checked again
				// when it is confirmed.
				AlertDialog.Builder dialog = new AlertDialog.Builder(this);
				dialog.setMessage(getResources().getString(R.string.ready_stop_msg));
				dialog.setPositiveButton(getResources().getString(R.string.btn_stop), new DialogInterface.OnClickListener()  {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (AppUtils.canPlay(GenreActivity.this)) {
							PlayService.sendPlayCommand(GenreActivity.this, 2, playBox.linkId);
						}
					}
				});
				dialog.setNegativeButton(getResources().getString(R.string.btn_cancel), new DialogInterface.OnClickListener()  {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				dialog.create().show();
			} else if (playBox.state == 1) {
				// From stopped, play is sent only when canPlay allows it.
				if (AppUtils.canPlay(this)) {
					PlayService.sendPlayCommand(this, 1, playBox.linkId);
				}
			}
		} else {
			Toast.makeText(this, getResources().getString(R.string.msg_not_exist_broadcast), Toast.LENGTH_SHORT).show();
		}
	}

	void onTitleClicked() {
		if (playBox.linkId > 0) {
			startActivity(new Intent(this, RadioPlayActivity.class));
		}
	}

	void onItemClicked(int pos) {
		if (pos >= 0) {
			TbLink link = links.get(pos);
			// mtype 1 hands the whole list and the tapped position to PlayActivity, mtype 2 plays
			// the link through the service, and any other mtype does nothing.
			if (link.mtype == 1) {
				PlayActivity.start(this, links, pos);
			} else if (link.mtype == 2) {
				playLink(link);
			}
		}
	}

	public void playLink(TbLink link) {
		long now = AppUtils.currentTimeMillis();

		// canPlay is checked before the time window. Example: an accepted click at 10000 ms, then
		// a second click at 11500 ms, gives a 1500 ms gap, so the second is dropped, while a third
		// click at 12100 ms is accepted.
		if (AppUtils.canPlay(this)) {
			// ignore repeated clicks within 2 seconds
			if (AppUtils.isElapsed(now, lastPlayClickTime, 2000L)) {
				lastPlayClickTime = now;
				PlayService.sendPlayCommand(this, 1, link.id);
			}
		}
	}

	/**
	 * Forwards each play-service message to the activity's own handler, so only the activity
	 * methods touch the views and the list.
	 */
	class StateListener extends PlayStateReceiver {
		@Override
		public void onStateChanged(int playId, int state) {
			updatePlayBox(state);
		}

		@Override
		public void onTitleChanged(int playId, String title) {
			GenreActivity.this.onTitleChanged(playId, title);
		}

		@Override
		public void onFavoriteChanged(int playId, boolean favorite) {
			GenreActivity.this.onFavoriteChanged(playId, favorite);
		}
	}

	AdapterView.OnItemClickListener  itemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View v, int position, long lid) {
			onItemClicked(position);
		}
	};

	View.OnClickListener  clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
				case R.id.btnBack:
					goBack();
					break;
				case R.id.btnSearch:
					openSearch();
					break;
				case R.id.btnPlayBoxPlay:
					onPlayClicked();
					break;
				case R.id.liPlayBoxTitle:
					onTitleClicked();
					break;
			}
		}
	};

	LinkListAdapter.OnFavoriteClickListener adapterCallback = new LinkListAdapter.OnFavoriteClickListener() {
		public void onFavoriteClick(int idx) {
			toggleFavorite(idx);
		}
	};
}
