/*
 * Shows the stored favorite links as a selectable list and lets the user play, select or unselect
 * all, or remove them. loadLinks fills the shared links array before the adapter is built, and
 * every later action changes flags or rows in that same array and then notifies the adapter so the
 * list redraws. Each removal is saved to FavoriteStore and announced through StateReceiver, first
 * once per removed link and then once with id 0 after the batch.
 */
package com.zentevio.ccmradio.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.zentevio.ccmradio.R;
import com.zentevio.ccmradio.adapter.LinkListAdapter;
import com.zentevio.ccmradio.config.AppUtils;
import com.zentevio.ccmradio.db.FavoriteStore;
import com.zentevio.ccmradio.db.LinkTable;
import com.zentevio.ccmradio.db.TbLink;
import com.zentevio.ccmradio.db.TbLinkArray;
import com.zentevio.ccmradio.system.StateReceiver;

import java.util.ArrayList;

public class FavActivity extends AppCompatActivity {


	ListView		  listView;
	LinkListAdapter   adapter;

	/**
	 * Not read by any code in this class.
	 */
	int             groupId = 0;
	String			filterText = "";
	/**
	 * Shared with the adapter: rows are drawn straight from this array, so any change to it must
	 * be followed by adapter.notifyDataSetChanged().
	 */
	TbLinkArray 	links = new TbLinkArray();
	/**
	 * True means the next press of the select-all button selects every row, and false means it
	 * clears them. It starts true, so the first press selects all.
	 */
	boolean 		allSelected = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fav);

		// The array must be filled before the adapter is created below, so the first draw already
		// shows the favorites.
		loadLinks();

		listView = (ListView) findViewById(R.id.lvItem);
		adapter = new LinkListAdapter(this, links, 0);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(itemClickListener);
		adapter.setOnFavoriteClickListener(adapterCallback);

		Button button = (Button) findViewById(R.id.btnSelPlay);
		button.setOnClickListener(clickListener);
		button = (Button) findViewById(R.id.btnSelAll);
		button.setOnClickListener(clickListener);
		button = (Button) findViewById(R.id.btnDelFav);
		button.setOnClickListener(clickListener);
		button = (Button) findViewById(R.id.btnBack);
		button.setOnClickListener(clickListener);
	}

	@Override
	public void onBackPressed() {
		goBack();
	}

	void goBack() {
		finish();
		AppUtils.animateClose(this);
	}

	void loadLinks() {
		// FavoriteStore fills this id list, and LinkTable then uses it to load the matching rows
		// into links.
		ArrayList<Integer> ids = new ArrayList<Integer>();

		FavoriteStore.getAllFavoriteIds(this, ids);
		LinkTable.loadByIds(this, ids, links);
		links.sortLinks();
		links.renumber();
		// Every loaded row came from the favorite ids, so each is marked favorite for the adapter
		// to draw.
		for (int i = 0; i < links.size(); i++) {
			TbLink link = links.get(i);
			link.favorite = true;
		}
	}

	/**
	 * idx is the list position passed to onItemClick, which is also the row's index in links.
	 */
	void toggleSelection(int idx) {
		TbLink link = links.get(idx);
		link.selected = !link.selected;
		adapter.notifyDataSetChanged();
	}

	void playSelected() {
		// The new array holds only the selected links, and their selection is cleared in the same
		// pass. If nothing is selected, nothing is launched and the adapter is not notified.
		TbLinkArray list = new TbLinkArray();

		for (int i = 0; i < links.size(); i++) {
			TbLink link = links.get(i);
			if (link.selected) {
				list.add(link);
				link.selected = false;
			}
		}
		if (list.size() != 0) {
			adapter.notifyDataSetChanged();
			// Playback starts with the first selected link, at index 0 of the new list.
			PlayActivity.start(this, list, 0);
		}
	}

	void toggleSelectAll() {
		for (int i = 0; i < links.size(); i++) {
			TbLink link = links.get(i);
			if (allSelected) {
				link.selected = true;
			} else {
				link.selected = false;
			}
		}
		adapter.notifyDataSetChanged();

		// Example: starting from true, every row is selected, the flag becomes false and the
		// button shows btn_unsel_all. The next press clears all rows and brings back btn_sel_all.
		allSelected = !allSelected;
		Button button = (Button) findViewById(R.id.btnSelAll);
		button.setText(allSelected ? getResources().getString(R.string.btn_sel_all) :
									  getResources().getString(R.string.btn_unsel_all));
	}

	void deleteFavorites() {
		boolean  changed = false;

		// First pass: each selected link is unfavorited, saved and announced on its own, but it
		// stays in the array so the indices in this loop do not shift.
		for (int i = 0; i < links.size(); i++) {
			TbLink  link = links.get(i);
			if (link.selected) {
				changed = true;
				link.favorite = false;
				FavoriteStore.setFavorite(this, link.id, link.favorite);
				StateReceiver.sendFavoriteChanged(this, link.id, link.favorite, false);
			}
		}
		if (changed) {
			// Second pass runs backward, so removing index i never moves rows that are still to be
			// checked.
			for (int i = links.size() - 1; i >= 0; i--) {
				TbLink  link = links.get(i);
				if (!link.favorite) {
					links.remove(i);
				}
			}
			links.renumber();
			// One id-0 message follows the per-link messages, and it is sent only when at least
			// one link was removed.
			StateReceiver.sendFavoriteChanged(this, 0, false, true);
			adapter.notifyDataSetChanged();
		}
	}

	void removeFavorite(int idx) {
		TbLink link = links.get(idx);
		link.favorite = false;
		FavoriteStore.setFavorite(this, link.id, link.favorite);
		StateReceiver.sendFavoriteChanged(this, link.id, link.favorite, false);
		// A single removal sends the same two messages as deleteFavorites: the per-link change,
		// then the id-0 message.
		StateReceiver.sendFavoriteChanged(this, 0, false, true);
		links.remove(idx);
		links.renumber();
		adapter.notifyDataSetChanged();
	}

	AdapterView.OnItemClickListener  itemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View v, int position, long lid) {
			toggleSelection(position);
		}
	};

	View.OnClickListener  clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
				case R.id.btnSelPlay:
					playSelected();
					break;
				case R.id.btnSelAll:
					toggleSelectAll();
					break;
				case R.id.btnDelFav:
					deleteFavorites();
					break;
				case R.id.btnBack:
					goBack();
					break;
			}
		}
	};

	LinkListAdapter.OnFavoriteClickListener adapterCallback = new LinkListAdapter.OnFavoriteClickListener() {
		public void onFavoriteClick(int idx) {
			removeFavorite(idx);
		}
	};
}
