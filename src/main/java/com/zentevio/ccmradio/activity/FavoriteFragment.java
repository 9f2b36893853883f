/*
 * Shows the user's favorite links in two tabbed lists, splitting the main activity's shared link
 * list into radio entries (mtype 2) and all other entries. loadLinks rebuilds both lists from the
 * favorites. setFavorite patches the lists in place when one link's favorite flag changes, sorting
 * and renumbering before the matching adapter is notified. A tap on a row's favorite control calls
 * AppUtils.setFavorite with the flag inverted, and a tap on the row itself hands the link to the
 * main activity. Two tab buttons switch which list is visible.
 */
package com.zentevio.ccmradio.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.zentevio.ccmradio.R;
import com.zentevio.ccmradio.adapter.LinkListAdapter;
import com.zentevio.ccmradio.config.AppUtils;
import com.zentevio.ccmradio.db.LinkTable;
import com.zentevio.ccmradio.db.TbLink;
import com.zentevio.ccmradio.db.TbLinkArray;

public class FavoriteFragment extends BaseLinkFragment
{

	ListView radioList;
	ListView videoList;
	LinkListAdapter radioAdapter;
	LinkListAdapter videoAdapter;
	/**
	 * Backing lists handed to the adapters in onCreateView; they are cleared and refilled, never
	 * reassigned, so the adapters keep pointing at the same objects.
	 */
	TbLinkArray radioLinks = new TbLinkArray();
	TbLinkArray videoLinks = new TbLinkArray();

	Button[] tabButtons;

	/**
	 * 1-based number of the visible tab (1 radio, 2 video); 0 means none chosen yet, so the first
	 * selectTab call always takes effect.
	 */
	int currentTab = 0;
	boolean ready = true;
	boolean refreshing = false;
	boolean updatePending = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{

		super.onCreate(savedInstanceState);

	}
	
	public static BaseLinkFragment newInstance(MainActivity activity) 
	{
		
		FavoriteFragment fragment = new FavoriteFragment();

		return fragment;
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{

		View rootView = inflater.inflate(R.layout.frag_fav, container, false);

		radioList = (ListView)rootView.findViewById(R.id.lvRadioItem);
		radioAdapter = new LinkListAdapter(getActivity(), radioLinks, 0);

		radioAdapter.setOnFavoriteClickListener(radioToggleListener);

		radioList.setAdapter(radioAdapter);

		radioList.setOnItemClickListener(radioItemClickListener);

		videoList = (ListView)rootView.findViewById(R.id.lvVideoItem);
		videoAdapter = new LinkListAdapter(getActivity(), videoLinks, 0);

		videoAdapter.setOnFavoriteClickListener(videoToggleListener);

		videoList.setAdapter(videoAdapter);

		videoList.setOnItemClickListener(videoItemClickListener);

		tabButtons = new Button[2];
		
		Button button;
		button = (Button)rootView.findViewById(R.id.btnFavTab1);
		button.setOnClickListener(tabClickListener);
		tabButtons[0] = button;

		button = (Button)rootView.findViewById(R.id.btnFavTab2);
		button.setOnClickListener(tabClickListener);
		tabButtons[1] = button;

		// Starts on the radio tab; with currentTab still 0 on first creation, this call also
		// applies the button styles and list visibility.
		selectTab(1);
				
		return rootView;

	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{

		super.onViewCreated(view, savedInstanceState);
		
	}

	@Override
	void requestLoad()
	{

		super.requestLoad();

	}

	@Override
	protected void loadLinks()
	{

		super.loadLinks();

		// Clearing first makes a reload replace the contents instead of appending duplicates.
		radioLinks.clear();
		videoLinks.clear();

		// copy the favorite links, split into radio (type 2) and video lists
		for (int i = 0; i < getMainActivity().links.size(); i++)
		{

			TbLink link = getMainActivity().links.get(i);
			if (link.favorite)
			{

				// Each favorite is added as a new TbLink filled by copyFrom, and its selected flag
				// is reset on that new object.
				TbLink item = new TbLink();
				item.copyFrom(link);

				if (item.mtype == 2)
				{

					radioLinks.add(item);

				}
				else
				{

					videoLinks.add(item);

				}

				item.selected = false;

			}

		}

		radioLinks.renumber();
		videoLinks.renumber();

		// The adapters redraw only after both lists are filled and renumbered.
		radioAdapter.notifyDataSetChanged();
		videoAdapter.notifyDataSetChanged();

	}

	AdapterView.OnItemClickListener radioItemClickListener = new AdapterView.OnItemClickListener()
	{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{

			playRadioLink(position);

		}

	};

	void playRadioLink(int position)
	{

		// Positions outside 0..size-1 are ignored rather than passed on.
		if (position < 0 || position >= radioLinks.size())
		{

			return;

		}
	
		TbLink link = radioLinks.get(position);
		
		getMainActivity().onLinkClicked(link);

	}

	AdapterView.OnItemClickListener videoItemClickListener = new AdapterView.OnItemClickListener()
	{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{

			playVideoLink(position);

		}

	};

	void playVideoLink(int position)
	{

		// Passes the whole video list and the tapped position to the main activity's tryPlayAt,
		// with no range check here.
		getMainActivity().tryPlayAt(position, videoLinks);

	}

	View.OnClickListener tabClickListener = new View.OnClickListener()
	{
		
		@Override
		public void onClick(View v)
		{
			
			// Maps each button id to its 1-based tab number.
			switch (v.getId())
			{
			
			case R.id.btnFavTab1:

				selectTab(1);
				
				break;

			case R.id.btnFavTab2:

				selectTab(2);
				
				break;

			}
			
		}
		
	};

	void selectTab(int pos)
	{
		
		// Reselecting the current tab does nothing, so styles and visibility change only when the
		// tab changes.
		if (pos != currentTab)
		{

			currentTab = pos;

			updateTabButtons(pos);

			if (pos == 1)
			{

				radioList.setVisibility(View.VISIBLE);
				videoList.setVisibility(View.GONE);

			}
			else
			{

				radioList.setVisibility(View.GONE);
				videoList.setVisibility(View.VISIBLE);

			}

		}
		
	}

	void updateTabButtons(int pos)
	{
		
		int i;

		// Tab numbers are 1-based while the array is 0-based: for pos 2 only tabButtons[1] gets
		// the selected drawable and text colour, and every other button gets the normal ones.
		for (i = 0; i < tabButtons.length; i++)
		{

			if (i == pos - 1)
			{

				tabButtons[i].setBackgroundResource(R.drawable.tab_button_sel);
				tabButtons[i].setTextColor(getResources().getColor(R.color.fav_tab_text_sel));

			}
			else
			{

				tabButtons[i].setBackgroundResource(R.drawable.tab_button);
				tabButtons[i].setTextColor(getResources().getColor(R.color.fav_tab_text));

			}
			
		}
		
	}

	/* favorite list */
	LinkListAdapter.OnFavoriteClickListener radioToggleListener = new LinkListAdapter.OnFavoriteClickListener()
	{

		@Override
		public void onFavoriteClick(int position)
		{

			toggleRadioFavorite(position);

		}

	};

	LinkListAdapter.OnFavoriteClickListener videoToggleListener = new LinkListAdapter.OnFavoriteClickListener()
	{

		@Override
		public void onFavoriteClick(int position)
		{

			toggleVideoFavorite(position);

		}

	};

	/**
	 * Applies one link's new favorite state without a full reload. Adding looks the link up
	 * through LinkTable by id and stops if none is found. Otherwise it inserts the link into the
	 * list its mtype picks, but only when that id is absent, so duplicates cannot appear; that
	 * list is then sorted and renumbered. Removing tries the radio list first and searches the
	 * video list only when the id is not there.
	 */
	@Override
	void setFavorite(int id, boolean fav)
	{

		TbLink link;
		int pos;

		if (fav)
		{

			link = LinkTable.findLink(getMainActivity(), id);
			if (link == null)
			{

				return;

			}

			link.favorite = fav;

			if (link.mtype == 2)
			{

				if (radioLinks.findById(id) == null)
				{

					radioLinks.add(link);
					radioLinks.sortLinks();
					radioLinks.renumber();

					radioAdapter.notifyDataSetChanged();

				}

			}
			else
			{

				if (videoLinks.findById(id) == null)
				{

					videoLinks.add(link);
					videoLinks.sortLinks();
					videoLinks.renumber();

					videoAdapter.notifyDataSetChanged();

				}

			}

		}
		else
		{

			pos = radioLinks.indexOfId(id);
			if (pos >= 0)
			{

				radioLinks.remove(pos);
				radioLinks.renumber();

				radioAdapter.notifyDataSetChanged();

			}
			else
			{

				pos = videoLinks.indexOfId(id);
				if (pos >= 0)
				{

					videoLinks.remove(pos);
					videoLinks.renumber();

					videoAdapter.notifyDataSetChanged();

				}

			}

		}

	}

		
	void toggleRadioFavorite(int position)
	{

		TbLink link = radioLinks.get(position);

		if (link != null)
		{

			// Inverts the row's current flag; the fragment's lists are not edited here, since
			// setFavorite is what changes them.
			AppUtils.setFavorite(getMainActivity(), link.id, !link.favorite);

		}

	}

	void toggleVideoFavorite(int position)
	{

		TbLink link = videoLinks.get(position);

		if (link != null)
		{

			AppUtils.setFavorite(getMainActivity(), link.id, !link.favorite);

		}

	}

}
