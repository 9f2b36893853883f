/*
 * A plain mutable record passed between screens and the service. It has three ways of copying, the
 * Parcel constructor, writeToParcel and copyFrom, and each lists every field. A field added to the
 * class must be added to all three, and at the same position in the two Parcel methods, or values
 * shift into the wrong fields.
 */
package com.zentevio.ccmradio.db;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One link of the list: the columns of tb_link, and the values the lists add to them. mtype 1 is a
 * video played in PlayActivity, 2 a radio station played by PlayService.
 */
public class TbLink implements Parcelable
{
    public int id = 0;
    public int groupId = 0;
    public String title = "";
    public String subTitle = "";
    public String icon = "";
    public String link = "";
    public String time = "";
    public int mtype = 0;
    public int pmode = 0;
    public int playType = 0;
    /**
     * 99 is the default type. DataRulesTest shows that a null stype from the list also ends as 99,
     * and that lower stype values sort first.
     */
    public int stype = 99;
    public int score = 0;
    public int cmode = 0;

    public String lowerTitle = "";
    /**
     * The list position set by TbLinkArray.renumber. Links whose stype is not 99 keep 0; the
     * others count from 1 in sorted order.
     */
    public int number = 0;
    public String groupName = "";
    public boolean favorite = false;
    public boolean selected = false;
    public int fav = 0;
    /** PlayService's playlist URL; empty until resolved */
    public String playUrl = "";
    public int streamType = 0;
    public boolean shoutcast = false;

    public TbLink()
    {
    }

    /**
     * Reads values back in exactly the order writeToParcel wrote them; a Parcel stores no field
     * names, so only the order matches values to fields.
     */
    public TbLink(Parcel src)
    {
        id = src.readInt();
        groupId = src.readInt();
        title = src.readString();
        subTitle = src.readString();
        icon = src.readString();
        link = src.readString();
        time = src.readString();
        mtype = src.readInt();
        pmode = src.readInt();
        playType = src.readInt();
        stype = src.readInt();
        score = src.readInt();
        cmode = src.readInt();
        lowerTitle = src.readString();
        number = src.readInt();
        groupName = src.readString();
        // Booleans travel as the ints 1 and 0, and any nonzero int reads back as true.
        favorite = src.readInt() != 0;
        selected = src.readInt() != 0;
        fav = src.readInt();
        playUrl = src.readString();
        streamType = src.readInt();
        shoutcast = src.readInt() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Same order as TbLink(Parcel).
        dest.writeInt(id);
        dest.writeInt(groupId);
        dest.writeString(title);
        dest.writeString(subTitle);
        dest.writeString(icon);
        dest.writeString(link);
        dest.writeString(time);
        dest.writeInt(mtype);
        dest.writeInt(pmode);
        dest.writeInt(playType);
        dest.writeInt(stype);
        dest.writeInt(score);
        dest.writeInt(cmode);
        dest.writeString(lowerTitle);
        dest.writeInt(number);
        dest.writeString(groupName);
        dest.writeInt(favorite ? 1 : 0);
        dest.writeInt(selected ? 1 : 0);
        dest.writeInt(fav);
        dest.writeString(playUrl);
        dest.writeInt(streamType);
        dest.writeInt(shoutcast ? 1 : 0);
    }

    @Override
    public int describeContents()
    {
        // 0 because none of the fields is a file descriptor.
        return 0;
    }

    /**
     * The platform looks up this static field by name to rebuild TbLink objects from a Parcel, for
     * example one put in an Intent extra.
     */
    public static final Creator<TbLink> CREATOR = new Creator<TbLink>() {
        @Override
        public TbLink createFromParcel(Parcel source) {
            return new TbLink(source);
        }

        @Override
        public TbLink[] newArray(int size) {
            return new TbLink[size];
        }
    };

    /**
     * Overwrites this existing object, so everything holding this reference sees the new values.
     * String fields end up as shared references, and a String cannot change.
     */
    public void copyFrom(TbLink obj)
    {
        id = obj.id;
        groupId = obj.groupId;
        title = obj.title;
        subTitle = obj.subTitle;
        icon = obj.icon;
        link = obj.link;
        time = obj.time;
        mtype = obj.mtype;
        pmode = obj.pmode;
        playType = obj.playType;
        stype = obj.stype;
        score = obj.score;
        cmode = obj.cmode;
        lowerTitle = obj.lowerTitle;
        number = obj.number;
        groupName = obj.groupName;
        favorite = obj.favorite;
        selected = obj.selected;
        fav = obj.fav;
        playUrl = obj.playUrl;
        streamType = obj.streamType;
        shoutcast = obj.shoutcast;
    }
}
