/*
 * Video version of the link list: mode is set to 1 before LinkListFragment's onCreate, so loading
 * keeps only type-1 links.
 */
package com.zentevio.ccmradio.activity;

import android.os.Bundle;

public class PlayLinkFragment extends LinkListFragment {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		this.mode = 1;
		super.onCreate(savedInstanceState);
	}

	public static BaseLinkFragment newPlayInstance(MainActivity act) {
		PlayLinkFragment frm = new PlayLinkFragment();

		return frm;
	}
}
