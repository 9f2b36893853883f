/*
 * Builds the list rows for a TbLinkArray and reuses row views through a ViewHolder kept in each
 * view's tag. getView picks a row style from link.stype. The value 99 gives a numbered row. Other
 * values show a badge area, styled for 11, 21 and 31. Each row's favorite view is tagged with its
 * list position. One shared click listener reads that tag and passes the position to the
 * OnFavoriteClickListener set through setOnFavoriteClickListener. The group-name setting is read
 * from AppSettings on every getView call, so a change appears as rows are rebound. Icons are
 * loaded asynchronously through Glide.
 */
package com.zentevio.ccmradio.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zentevio.ccmradio.R;
import com.zentevio.ccmradio.config.AppSettings;
import com.zentevio.ccmradio.db.TbLink;
import com.zentevio.ccmradio.db.TbLinkArray;

public class LinkListAdapter extends BaseAdapter
{
    /**
     * Receives the list position of the tapped row, not the link id, so callers look the link up
     * in the same array.
     */
    public interface OnFavoriteClickListener
    {
        public void onFavoriteClick(int position);
    }
    
    /**
     * Caches the row's child views so findViewById runs only when a row is first inflated. linkId
     * records the id of the link most recently bound to this row.
     */
    class ViewHolder
    {
        public LinearLayout root;
        public TextView no;
        public TextView hit;
        public LinearLayout hitLayout;
        public ImageView icon;
        public TextView title;
        public TextView time;
        public TextView groupName;
        public View favorite;
        public TextView favoriteText;
        
        public int linkId = 0;
    }
    
    Context context = null;
    LayoutInflater inflater;
    TbLinkArray links;
    int displayMode = 0;
    
    OnFavoriteClickListener listener = null;
    /**
     * One instance serves every row. The position comes from the favorite view's tag, which
     * getView rewrites on each bind, so recycled rows report their current position. The id check
     * keeps any other view that shares this listener from triggering the callback.
     */
    View.OnClickListener favoriteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view)
        {
            if (view.getId() == R.id.vFavorite)
            {
                Integer tag = (Integer) view.getTag();
                if (listener != null)
                    listener.onFavoriteClick(tag);
            }
        }
    };
    
    public LinkListAdapter(Context cx, TbLinkArray list, int dispMode)
    {
        context  = cx;
        links    = list;
        displayMode = dispMode;
        inflater = (LayoutInflater) cx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    
    public void setOnFavoriteClickListener(OnFavoriteClickListener lis)
    {
        listener = lis;
    }
    
    @Override
    public int getCount()
    {
        return links.size();
    }

    @Override
    public Object getItem(int pos)
    {
        // Returns the boxed position rather than the TbLink at that position.
        return pos;
    }

    @Override
    public long getItemId(int pos)
    {
        return pos;
    }

    @Override
    public View getView(int pos, View cv, ViewGroup parent)
    {
        ViewHolder holder;
        TbLink link = links.get(pos);
        boolean showGroupName = AppSettings.getUGroup(context);
        if (cv==null)
        {
            cv = inflater.inflate(R.layout.row_tube_list, null);
            
            holder = new ViewHolder();
            holder.root      = (LinearLayout) cv.findViewById(R.id.llRoot);
            holder.no        = (TextView) cv.findViewById(R.id.tvNo);
            holder.hit       = (TextView) cv.findViewById(R.id.tvHit);
            holder.hitLayout = (LinearLayout) cv.findViewById(R.id.llHit);
            holder.icon      = (ImageView) cv.findViewById(R.id.ivIcon);
            holder.title     = (TextView) cv.findViewById(R.id.tvTitle);
            holder.time      = (TextView) cv.findViewById(R.id.tvTime);
            holder.groupName = (TextView) cv.findViewById(R.id.tvGroupName);
            holder.favorite      = cv.findViewById(R.id.vFavorite);
            holder.favoriteText = (TextView) cv.findViewById(R.id.tvFavorite);
            
            // The holder rides on the view's tag, so a recycled view passed back in as cv skips
            // the lookups.
            cv.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) cv.getTag();
        }

        // For a null link nothing is rebound, so a recycled row keeps whatever it showed before.
        if (link != null)
        {
            // A stype of 99 marks a plain numbered row: the badge area is hidden and link.number
            // is shown in its place.
            if (link.stype == 99)
            {
                holder.hitLayout.setVisibility(View.GONE);
                holder.no.setVisibility(View.VISIBLE);
                holder.no.setText(Integer.toString(link.number));
                
                // Both branches always set a background, because a recycled row may still carry
                // the selected background from an earlier link.
                if (link.selected)
                    holder.root.setBackgroundResource(R.drawable.list_row_bg_sel);
                else
                    holder.root.setBackgroundResource(R.drawable.list_row_bg);
            }
            else                                         // hit
            {
                holder.hitLayout.setVisibility(View.VISIBLE);
                holder.no.setVisibility(View.GONE);
                
                // Values other than 11, 21 and 31 show an empty badge.
                switch (link.stype)
                {
                case 11:
                    holder.hit.setText(context.getResources().getText(R.string.sort_recommand));
                    holder.hit.setBackgroundResource(R.drawable.sort_recommand);
                    holder.hit.setTextColor(context.getResources().getColor(R.color.sortRecommand));
                    break;
                    
                case 21:
                    holder.hit.setText(context.getResources().getText(R.string.sort_hit));
                    holder.hit.setBackgroundResource(R.drawable.sort_hit);
                    holder.hit.setTextColor(context.getResources().getColor(R.color.sortHit));
                    break;
                    
                case 31:
                    holder.hit.setText(context.getResources().getText(R.string.sort_new));
                    holder.hit.setBackgroundResource(R.drawable.sort_new);
                    holder.hit.setTextColor(context.getResources().getColor(R.color.sortNew));
                    break;

                default:
                    holder.hit.setText("");
                    // Resource id 0 removes the badge background left over from a previous
                    // binding.
                    holder.hit.setBackgroundResource(0);
                    break;
                }
                
                if (link.selected)
                    holder.root.setBackgroundResource(R.drawable.list_row_bg_sel);
                else
                    holder.root.setBackgroundResource(R.drawable.list_row_hit_bg);
            }
            
            // The position is re-tagged on every bind because recycled views move between
            // positions.
            holder.favorite.setTag(pos);
            holder.favorite.setOnClickListener(favoriteClickListener);
            if (link.favorite)
                holder.favoriteText.setBackgroundResource(R.drawable.icon_fav_sel);
            else
                holder.favoriteText.setBackgroundResource(R.drawable.icon_fav);
            
            holder.linkId = link.id;
            holder.title.setText(link.title);
            // With the group name shown, the time sits right-aligned beside it. Without it, the
            // time is left-aligned and vertically centred.
            if (showGroupName)
            {
                holder.groupName.setVisibility(View.VISIBLE);
                holder.groupName.setText(link.groupName);
                holder.time.setGravity(Gravity.RIGHT);
            }
            else
            {
                holder.groupName.setVisibility(View.GONE);
                holder.time.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            }
            // 2 hides the time; every other value shows link.time.
            if (link.mtype == 2)
                holder.time.setVisibility(View.GONE);
            else
            {
                holder.time.setVisibility(View.VISIBLE);
                holder.time.setText(link.time);
            }
            
            // 이미지 display
            Glide.with(cv.getContext()).load(link.icon).into(holder.icon);
        }

        return cv;
    }
}
