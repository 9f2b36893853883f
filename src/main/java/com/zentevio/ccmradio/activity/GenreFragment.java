/*
 * Lists the genre groups (mtype 2) taken from the main activity's shared group list and opens a
 * GenreActivity for the tapped one. loadLinks calls loadGenres, which rebuilds the local list from
 * copies and refreshes the adapter. The inner adapter colours rows by cycling through five pairs
 * of background and text colours set up in onCreate, so onCreate must run before any row is drawn.
 */
package com.zentevio.ccmradio.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zentevio.ccmradio.R;
import com.zentevio.ccmradio.config.AppUtils;
import com.zentevio.ccmradio.db.GroupItem;
import com.zentevio.ccmradio.db.GroupList;

public class GenreFragment extends BaseLinkFragment
{

	ListView genreList;
	GenreAdapter genreAdapter;

	GroupList groups = new GroupList();

	int groupType = 2;

	int[] genreBackgrounds;
	int[] genreTextColors;
	int colorCount;

	public static BaseLinkFragment newInstance(MainActivity activity)
	{

		GenreFragment fragment = new GenreFragment();

		return fragment;

	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{

		super.onCreate(savedInstanceState);

		// colorCount sizes both arrays and is the modulus used in getView, so it must equal the
		// number of entries filled below.
		colorCount = 5;

		genreBackgrounds = new int[colorCount];
		genreTextColors = new int[colorCount];

		genreBackgrounds[0] = R.drawable.genre_list_bg1;
		genreBackgrounds[1] = R.drawable.genre_list_bg2;
		genreBackgrounds[2] = R.drawable.genre_list_bg3;
		genreBackgrounds[3] = R.drawable.genre_list_bg4;
		genreBackgrounds[4] = R.drawable.genre_list_bg5;

		genreTextColors[0] = R.color.group_list_text1;
		genreTextColors[1] = R.color.group_list_text2;
		genreTextColors[2] = R.color.group_list_text3;
		genreTextColors[3] = R.color.group_list_text4;
		genreTextColors[4] = R.color.group_list_text5;

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) 
	{

		View rootView = inflater.inflate(R.layout.frag_genre, container, false);

		genreList = (ListView)rootView.findViewById(R.id.lvItem);
		genreAdapter = new GenreAdapter(getActivity(), groups, 0);
		genreList.setAdapter(genreAdapter);

		genreList.setOnItemClickListener(itemClickListener);

		return rootView;

	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{

		super.onViewCreated(view, savedInstanceState);

	}

	void loadGenres()
	{

		// Cleared in place because the adapter holds this same GroupList object.
		groups.clear();

		for (int i = 0; i < getMainActivity().groups.size(); i++)
		{

			GroupItem group = getMainActivity().groups.get(i);
			if (group.mtype == 2)
			{

				// Each matching group is added as a new GroupItem filled by copyFrom, not as the
				// shared instance.
				GroupItem item = new GroupItem();
				item.copyFrom(group);
				groups.add(item);

			}

		}
				
		genreAdapter.notifyDataSetChanged();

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

		loadGenres();

	}

	public class GenreAdapter extends BaseAdapter
	{

		Context context;
		GroupList items;

		int flags;

		LayoutInflater inflater;

		public GenreAdapter(Context context, GroupList items, int flags)
		{

			super();

			this.context = context;
			this.items = items;

			this.flags = flags;

			inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		}

		@Override
		public int getCount()
		{
			return items.size();
		}

		@Override
		public Object getItem(int position)
		{
			// Returns the position itself, not the GroupItem; openGenre reads groups directly by
			// position instead.
			return position;
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{

			View view;
			ViewHolder holder;
			
			GroupItem item = items.get(position);
			
			// Recycled rows keep their ViewHolder in the tag, so findViewById runs only when a row
			// is first inflated.
			if (convertView == null)
			{
				
				view = inflater.inflate(R.layout.row_genre, null);

				holder = new ViewHolder();

				holder.root = (LinearLayout)view.findViewById(R.id.llRoot);
				holder.title = (TextView)view.findViewById(R.id.tvTitle);

				view.setTag(holder);

			}
			else
			{
				
				view = convertView;
				holder = (ViewHolder)view.getTag();
				
			}

			if (item != null)
			{

				// Colours repeat every five rows: position 7 gives 7 % 5 = 2, so the row gets the
				// third background and the third text colour.
				int cindex = position % colorCount;

				holder.root.setBackgroundResource(genreBackgrounds[cindex]);
				holder.title.setTextColor(getResources().getColor(genreTextColors[cindex]));
				holder.title.setText(item.name);				

			}

			return view;

		}

		class ViewHolder
		{

			public LinearLayout root;
			public TextView title;

		}

	}

	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener()
	{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id)
		{

			openGenre(position);
			
		}
		
	};
	
	void openGenre(int position)
	{
		// The list position indexes groups directly; the group's id and name reach GenreActivity
		// as the GROUP_ID and GROUP_NAME extras.
		GroupItem group = groups.get(position);
		
		Intent intent = new Intent(getMainActivity(), GenreActivity.class);

		intent.putExtra("GROUP_ID", group.id);
		intent.putExtra("GROUP_NAME", group.name);

		startActivity(intent);

		AppUtils.applyTransition(getActivity());
		
	}

}
