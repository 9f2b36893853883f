/*
 * A list of TbLink that can be passed through a Parcel, with lookup by id, display numbering and
 * sorting. writeToParcel writes the count, then each TbLink in order. The Parcel constructor reads
 * the count and builds that many TbLink from the same parcel, so both sides depend on TbLink's own
 * parcel format. sortLinks orders by stype ascending, score descending, then id ascending.
 * renumber then gives consecutive numbers to the stype 99 entries.
 */
package com.zentevio.ccmradio.db;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class TbLinkArray extends ArrayList<TbLink> implements Parcelable
{
    public TbLinkArray()
    {

    }

    public TbLinkArray(Parcel parcel)
    {
        readFromParcel(parcel);
    }

    /**
     * Walks the list in its current order, so numbers follow whatever order the list has when this
     * is called. For example, stypes [99, 1, 99] get numbers 1, 0, 2.
     */
    public void renumber()
    {
        int no = 1;

        for (int i = 0; i < size(); i++) {
            TbLink item = get(i);

            if (item.stype == 99) {
                item.number = no;
                no++;
            }
            else {
                item.number = 0;
            }
        }
    }


    public TbLink findById(int id)
    {
        TbLink item = null;
        int index = indexOfId(id);

        if (index >= 0) {
            item = get(index);
        }
        return item;
    }

    /**
     * Scans linearly and returns the index of the first matching id, or -1. findById turns -1 into
     * null.
     */
    public int indexOfId(int id)
    {
        int ret = -1;
        int i;

        for (i = 0; i < size(); i++) {
            TbLink obj = get(i);

            if (obj.id == id) {
                ret = i;
                break;
            }
        }
        return ret;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(size());
        for (int i = 0; i < size(); i++) {
            get(i).writeToParcel(dest, flags);
        }
    }

    public static final Creator<TbLinkArray> CREATOR = new Creator<TbLinkArray>() {
        @Override
        public TbLinkArray createFromParcel(Parcel source) {
            return createLink(source);
        }

        @Override
        public TbLinkArray[] newArray(int size) {
            return createArray(size);
        }

        public TbLinkArray createLink(Parcel src)
        {
            return new TbLinkArray(src);
        }

        public TbLinkArray[] createArray(int size)
        {
            return new TbLinkArray[size];
        }
    };


    /**
     * Appends to the existing contents rather than replacing them. The count read first must match
     * what writeToParcel wrote.
     */
    public void readFromParcel(Parcel source)
    {
        int size = source.readInt();
        for (int i = 0; i < size; i++) {
            TbLink obj = new TbLink(source);
            add(obj);
        }
    }


    public void sortLinks() {
        Collections.sort(this, new LinkComparator());
    }

    public class LinkComparator implements Comparator<TbLink> {
        @Override
        public int compare(TbLink o, TbLink o1) {
            return compareLinks(o, o1);
        }

        /**
         * For example, (stype 1, score 50) sorts before (stype 1, score 20), and both sort before
         * any stype 2. When stype and score both tie, the smaller id comes first.
         */
        public int compareLinks(TbLink a, TbLink b) {
            int ret = compareInts(a.stype, b.stype);
            if (ret == 0) {
                ret = compareInts(a.score, b.score) * -1;
                if (ret == 0) {
                    ret = compareInts(a.id, b.id);
                }
            }
            return ret;
        }

        /**
         * Returns -1, 0 or 1 by direct comparison, so extreme values cannot overflow as a
         * subtraction could.
         */
        public int compareInts(int a, int b) {
            return a > b ? 1 : a == b ? 0 : -1;
        }
    }
}
