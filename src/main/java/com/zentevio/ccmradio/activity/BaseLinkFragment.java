/*
 * Base for the link list tabs: loading waits until both requestLoad has been called and the view
 * exists, and whichever of the two happens second triggers loadLinks. Subclasses override
 * loadLinks and setFavorite, whose base versions do nothing.
 */
package com.zentevio.ccmradio.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class BaseLinkFragment extends Fragment {

	boolean loadRequested = false;
	boolean viewCreated = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		this.viewCreated = true;

		if (this.loadRequested) {
			loadLinks();
		}
	}

	/**
	 * The flag is set first, so a request made before the view exists is replayed by
	 * onViewCreated; once the view exists, each call reloads at once.
	 */
	void requestLoad() {
		this.loadRequested = true;
		if (this.viewCreated) {
			loadLinks();
		}
	}

	protected void loadLinks() {
		return;
	}

	void setFavorite(int linkId, boolean fav) {
		// overridden in subclasses
	}

	public MainActivity getMainActivity() {
		return (MainActivity) super.getActivity();
	}
}
