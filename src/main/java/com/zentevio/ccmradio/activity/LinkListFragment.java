/*
 * Shows the links of one type taken from MainActivity and lets the user open one, select several
 * to play, or add them to favorites. loadLinks fills the fragment's own links array, which the
 * adapter displays, and every change to it is followed by notifyDataSetChanged. Selection lives in
 * each entry's selected flag and is cleared by the play and favorite actions. Favorite changes are
 * stored and broadcast, and setFavorite applies them to the list.
 */
package com.zentevio.ccmradio.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.zentevio.ccmradio.R;
import com.zentevio.ccmradio.adapter.LinkListAdapter;
import com.zentevio.ccmradio.config.AppSettings;
import com.zentevio.ccmradio.config.AppUtils;
import com.zentevio.ccmradio.db.FavoriteStore;
import com.zentevio.ccmradio.db.TbLink;
import com.zentevio.ccmradio.db.TbLinkArray;
import com.zentevio.ccmradio.ui.dialog.BaseDialog;
import com.zentevio.ccmradio.ui.dialog.TubeNoticeDialog;
import com.zentevio.ccmradio.system.StateReceiver;

public class LinkListFragment extends BaseLinkFragment {
	/**
	 * The same object is handed to the adapter in onCreateView, so it is cleared and refilled in
	 * place rather than replaced.
	 */
	TbLinkArray links = new TbLinkArray();

	ListView listView;
	LinkListAdapter adapter;

	// Link type listed by this fragment: 1 a video played in PlayActivity, 2 a radio station
	int mode = 2;
	/**
	 * True means the next press of the select-all button selects every link; toggleSelectAll flips
	 * it after each press.
	 */
	boolean allSelected = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public static BaseLinkFragment newInstance(MainActivity act) {
		LinkListFragment frm = new LinkListFragment();

		return frm;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ViewGroup root = (ViewGroup) inflater.inflate(R.layout.frag_hit,
				container, false);

		listView = (ListView) root.findViewById(R.id.lvItem);
		// The adapter only exists from here on, and loadLinks notifies it, so loading must wait
		// for the view; the deferral in BaseLinkFragment provides that.
		adapter = new LinkListAdapter(getActivity(), links, 0);

		listView.setAdapter(adapter);
		adapter.setOnFavoriteClickListener(adapterListener);

		listView.setOnItemClickListener(this.itemClickListener);

		LinearLayout llButton = (LinearLayout) root.findViewById(R.id.llButton);
		// Button listeners are attached only when mode is not 2; PlayLinkFragment sets mode to 1
		// in onCreate, before this runs.
		if (this.mode == 2) {
			llButton.setVisibility(View.GONE);
		} else {
			llButton.setVisibility(View.GONE);

			Button btn;
			btn = (Button) root.findViewById(R.id.btnSelPlay);
			btn.setOnClickListener(buttonClickListener);
			btn = (Button) root.findViewById(R.id.btnSelAll);
			btn.setOnClickListener(buttonClickListener);
			btn = (Button) root.findViewById(R.id.btnAddFav);
			btn.setOnClickListener(buttonClickListener);
		}

		return root;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			openLink(position);
			return;
		}
	};

	View.OnClickListener buttonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnSelAll:
				toggleSelectAll();
				break;
			case R.id.btnSelPlay:
				playSelected();
				break;
			case R.id.btnAddFav:
				addSelectedToFavorites();
				break;
			}
		}
	};

	LinkListAdapter.OnFavoriteClickListener adapterListener = new LinkListAdapter.OnFavoriteClickListener() {
		@Override
		public void onFavoriteClick(int position) {
			toggleFavorite(position);
			return;
		}
	};

	@Override
	void requestLoad() {
		super.requestLoad();
	}

	/**
	 * Keeps only activity links whose mtype equals mode, each as a new TbLink filled by copyFrom,
	 * so any earlier selection is dropped on every reload.
	 */
	@Override
	protected void loadLinks() {
		super.loadLinks();

		this.links.clear();

		for (int i = 0; i < getMainActivity().links.size(); i++) {
			TbLink link = getMainActivity().links.get(i);
			if (link.mtype == this.mode) {
				TbLink cpy = new TbLink();
				cpy.copyFrom(link);

				this.links.add(cpy);
				cpy.selected = false;
			}
		}

		this.links.renumber();
		adapter.notifyDataSetChanged();
	}

	/**
	 * idx indexes this fragment's filtered list, not the activity's list; out-of-range positions
	 * and types other than 1 and 2 do nothing.
	 */
	void openLink(int idx) {
		if (idx < 0 || idx >= this.links.size())
			return;

		TbLink link = this.links.get(idx);
		if (link.mtype == 1) {
			this.getMainActivity().tryPlayAt(idx, this.links);
		} else if (link.mtype == 2) {
			this.getMainActivity().onLinkClicked(link);
		}
	}

	/**
	 * With nothing selected it shows a toast, and with no network it returns without a message.
	 * Otherwise it plays at once if the notice is hidden, or else only when the dialog reports
	 * which == 1; the dialog is dismissed for every result.
	 */
	void playSelected() {
		int cntSel = countSelected();

		if (cntSel == 0) {
			Toast.makeText(getActivity(),
					getResources().getText(R.string.select_play_link),
					Toast.LENGTH_LONG).show();
			return;
		}

		if (AppUtils.isNetworkAvailable(getActivity()) == false) {
			return;
		}
		boolean hideNotice = AppSettings.getHideTubeNoticePopup(getActivity());

		if (hideNotice) {
			this.playChecked();
		} else {
			BaseDialog.DismissListener listener = new BaseDialog.DismissListener() {
				@Override
				public void onResult(BaseDialog dlg, int which, int extra) {
					if (which == 1) {
						playChecked();
					}
					dlg.dismiss();
				}

			};

			TubeNoticeDialog dlg = new TubeNoticeDialog(this.getActivity());
			dlg.setListener(listener);

			dlg.show();
		}
	}

	int countSelected() {
		int cntSel = 0;
		for (int i = 0; i < this.links.size(); ++i) {
			TbLink link = this.links.get(i);
			if (link.selected) {
				++cntSel;
			}
		}
		return cntSel;
	}

	/**
	 * Plays the selected links in list order from index 0; the empty check is repeated because
	 * this is also reached from the dialog callback.
	 */
	void playChecked() {
		TbLinkArray listSel = new TbLinkArray();
		for (int i = 0; i < this.links.size(); ++i) {
			TbLink link = this.links.get(i);
			if (link.selected) {
				listSel.add(link);
			}
		}

		if (listSel.size() == 0) {
			Toast.makeText(getActivity(),
					getResources().getText(R.string.select_play_link),
					Toast.LENGTH_LONG).show();
			return;
		}

		// The selection is cleared before playback starts, so the list shows nothing selected
		// afterwards.
		clearSelection();
		adapter.notifyDataSetChanged();

		getMainActivity().tryPlayAt(0, listSel);
	}

	/**
	 * Example: starting with allSelected true, one press selects every link, flips the flag to
	 * false and labels the button btn_unsel_all; the next press clears them all and restores
	 * btn_sel_all.
	 */
	void toggleSelectAll() {
		for (int i = 0; i < this.links.size(); i++) {
			TbLink link = this.links.get(i);
			if (this.allSelected) {
				link.selected = true;
			} else {
				link.selected = false;
			}
		}

		adapter.notifyDataSetChanged();
		this.allSelected = !this.allSelected;
		Button btn = (Button) this.getView().findViewById(R.id.btnSelAll);
		btn.setText((this.allSelected) ? getResources().getString(
				R.string.btn_sel_all) : getResources().getString(
				R.string.btn_unsel_all));
	}

	void clearSelection() {
		for (int i = 0; i < this.links.size(); i++) {
			TbLink d = links.get(i);
			d.selected = false;
		}
	}

	/**
	 * Ids not in this list are ignored, and the adapter is refreshed only when the flag actually
	 * changes.
	 */
	@Override
	void setFavorite(int linkId, boolean fav) {
		TbLink link = this.links.findById(linkId);
		if (link == null)
			return;

		if (link.favorite != fav) {
			link.favorite = fav;
			adapter.notifyDataSetChanged();
		}
	}

	int countSelectedByState(boolean fav) {
		int cntSel = 0;
		for (int idx = 0; idx < links.size(); ++idx) {
			TbLink link = links.get(idx);
			if (!link.selected)
				continue;

			if (link.favorite == fav)
				cntSel++;
		}

		return cntSel;
	}

	/**
	 * The limit counts only selected links that are not yet favorites, so 51 are refused with 50
	 * shown in the message while 50 go through. Each new favorite is stored through FavoriteStore
	 * and announced in its own broadcast; if any were added, one closing broadcast with id 0
	 * follows. Every selected link is deselected.
	 */
	void addSelectedToFavorites() {

		int cntSel = countSelectedByState(false);
		if (cntSel > 50) {
			String errText = String.format(getMainActivity().getResources()
					.getString(R.string.fav_add_excess),
					50);
			Toast.makeText(getActivity(), errText, Toast.LENGTH_LONG).show();
			return;
		}

		boolean isSel = false;
		boolean isFavAdded = false;
		for (int idx = 0; idx < links.size(); ++idx) {
			TbLink link = links.get(idx);
			if (!link.selected)
				continue;

			isSel = true;

			if (!link.favorite) {
				link.favorite = true;
				FavoriteStore.setFavorite(getActivity(), link.id, link.favorite);
				StateReceiver
						.sendFavoriteChanged(getActivity(), link.id, link.favorite, false);

				isFavAdded = true;
			}

			link.selected = false;
		}

		if (isFavAdded) {
			StateReceiver.sendFavoriteChanged(getActivity(), 0, false, true);
		}

		// With no link selected at all, the select_added_link toast is shown; if every selected
		// link was already a favorite, those links are only deselected.
		if (isSel) {
			adapter.notifyDataSetChanged();
		} else {
			Toast.makeText(getActivity(),
					getResources().getText(R.string.select_added_link),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Passes the inverted state to AppUtils and leaves link.favorite unchanged here, so the row
	 * keeps its old state until setFavorite is called for this id.
	 */
	void toggleFavorite(int pos) {
		TbLink link = this.links.get(pos);
		if (link == null)
			return;

		boolean fav = link.favorite;
		AppUtils.setFavorite(this.getMainActivity(), link.id, !fav);
	}

}
