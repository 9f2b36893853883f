/*
 * Stores TbLink rows in the tb_link table of the shared TubeDbHelper database and reads them back
 * into TbLinkArray lists. replaceAll rewrites the whole table in one transaction. loadAll,
 * loadByGroup and loadByIds read rows and, when ConfigPrefs.getRMode returns 2, keep only links
 * whose cmode is 1. Every reader goes through readLink, which depends on the 13-column order
 * shared by the select strings. readLink also replaces the link text with AppUtils.convertLink's
 * result and fills lowerTitle. findLink and exists look up a single link_id.
 */
package com.zentevio.ccmradio.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.zentevio.ccmradio.config.AppUtils;
import com.zentevio.ccmradio.config.ConfigPrefs;
import com.zentevio.ccmradio.xwlib.Logger;

import java.util.ArrayList;
import java.util.Locale;

public class LinkTable
{
    private static final String TAG = LinkTable.class.getSimpleName();

    public static void createTable(SQLiteDatabase db)
    {
        // These columns must stay in step with insertLink's keys and with the positional order
        // readLink expects.
        String create_table_link = "create table tb_link(link_id int primary key, group_id int, title text, sub_title text, icon text, link text, time text, mtype int, pmode int, play_type int, stype int, score int, cmode int);";
        db.execSQL(create_table_link);

        // idx_link1 matches loadAll's order of stype ascending, then score descending. idx_link2
        // and idx_link3 lead with group_id and with mtype, for filtered reads.
        db.execSQL("create index idx_link1 on tb_link(stype asc, score desc)");
        db.execSQL("create index idx_link2 on tb_link(group_id, stype asc, score desc)");
        db.execSQL("create index idx_link3 on tb_link(mtype, group_id, stype asc, score desc)");
    }

    /**
     * Drops every link on a version change and migrates nothing, so the table stays empty until
     * the next replaceAll.
     */
    public static void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        db.execSQL("drop table if exists tb_link");
        createTable(db);
    }



    /**
     * Maps each TbLink field to a column. lowerTitle is not stored because readLink derives it
     * again on load. An exception is logged and skipped, so the rest of the list is still written.
     */
    private static void insertLink(Context context, SQLiteDatabase db, TbLink item)
    {
        ContentValues values = new ContentValues();

        try {
            values.put("link_id", item.id);
            values.put("group_id", item.groupId);
            values.put("title", item.title);
            values.put("sub_title", item.subTitle);
            values.put("icon", item.icon);
            values.put("link", item.link);
            values.put("time", item.time);
            values.put("mtype", item.mtype);
            values.put("pmode", item.pmode);

            values.put("play_type", item.playType);
            values.put("stype", item.stype);
            values.put("score", item.score);
            values.put("cmode", item.cmode);

            db.insert("tb_link", null, values);
        }
        catch (Exception e) {
            Logger.info(TAG, "DB error : " + e.getMessage());
        }
    }

    /**
     * Clears old rows with the delete, then inserts each item inside one transaction that commits
     * only if the loop finishes. On an exception the method returns early, and the finally block
     * ends the transaction without committing, which rolls back the inserts.
     */
    public static void replaceAll(Context context, TbLinkArray links)
    {
        TubeDbHelper dbHelper = TubeDbHelper.getInstance(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        try {
            db.execSQL(String.format(Locale.getDefault(), "delete from %s", "tb_link"));
            db.beginTransaction();
            for (int i = 0; i < links.size(); i++) {
                insertLink(context, db, links.get(i));
            }

            db.setTransactionSuccessful();
        }
        catch (Exception e) {
            Logger.errorWithFile(context, TAG, "resetRadio exception1 : " + e.getMessage());
            return;
        }
        finally {
            db.endTransaction();
        }
        try {
            db.close();
        }
        catch (Exception e) {
        }
    }


    /**
     * Reads column indexes 0 to 12, so every select passed here must list its columns in the order
     * of the cols strings. If title is null, toLowerCase throws; the exception is logged and
     * lowerTitle keeps its earlier value.
     */
    private static void readLink(TbLink item, Cursor cursor)
    {
        try {
            item.id = cursor.getInt(0);
            item.groupId = cursor.getInt(1);
            item.title = cursor.getString(2);
            item.subTitle = cursor.getString(3);
            item.icon = cursor.getString(4);
            item.link = cursor.getString(5);
            item.time = cursor.getString(6);
            item.mtype = cursor.getInt(7);
            item.pmode = cursor.getInt(8);
            item.playType = cursor.getInt(9);
            item.stype = cursor.getInt(10);
            item.score = cursor.getInt(11);
            item.cmode = cursor.getInt(12);

            item.link = AppUtils.convertLink(item.link);
            item.lowerTitle = item.title.toLowerCase();
        }
        catch (Exception e) {
            Log.e(TAG, "exception : " + e.getMessage());
        }
    }



    //すべて読み込み
    public static void loadAll(Context context, TbLinkArray links)
    {
        final String cols = "link_id, group_id, title, sub_title, icon, link, time, mtype, pmode, play_type, stype, score, cmode";

        // Rows come out sorted by stype ascending, then score descending, the same leading keys
        // that TbLinkArray.sortLinks uses.
        String select = String.format("select %s from %s order by stype asc, score desc", cols, "tb_link");
        try {

            TubeDbHelper dbHelper = TubeDbHelper.getInstance(context);
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor cursor = db.rawQuery(select, null);

            // Mode 2 drops every link whose cmode is not 1, and the setting is read once before
            // the loop. For example, rows with cmode 1, 0, 1 yield two links in mode 2 and three
            // otherwise.
            boolean cmodeOneOnly = ConfigPrefs.getRMode(context) == 2;

            while (cursor.moveToNext()) {
                TbLink item = new TbLink();
                readLink(item, cursor);

                boolean add = true;

                if (cmodeOneOnly) {
                    if (item.cmode != 1) {
                        add = false;
                    }
                }

                if (add) {
                    links.add(item);
                }
            }
            cursor.close();
            db.close();
        }
        catch (Exception e) {
            Log.e(TAG, "exception : " + e.getMessage());
        }
    }


    //グループで検索

    public static void loadByGroup(Context context, TbLinkArray links, int group_id)
    {
        final String cols = "link_id, group_id, title, sub_title, icon, link, time, mtype, pmode, play_type, stype, score, cmode";

        // Only score orders these results, so rows with different stype values come out
        // interleaved, unlike in loadAll.
        String select = String.format(Locale.US, "select %s from %s where group_id=%d order by score desc", cols, "tb_link", group_id);
        try {

            TubeDbHelper dbHelper = TubeDbHelper.getInstance(context);
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor cursor = db.rawQuery(select, null);

            boolean cmodeOneOnly = ConfigPrefs.getRMode(context) == 2;

            while (cursor.moveToNext()) {
                TbLink item = new TbLink();
                readLink(item, cursor);

                boolean add = true;

                if (cmodeOneOnly) {
                    if (item.cmode != 1) {
                        add = false;
                    }
                }

                if (add) {
                    links.add(item);
                }

            }
            cursor.close();
            db.close();
        }
        catch (Exception e) {
            Log.e(TAG, "exception : " + e.getMessage());
        }
    }


    /**
     * Returns a freshly read link, or null when no row matches or the query fails. The mode 2
     * cmode filter is not applied here, so a link hidden from the lists can still be found.
     */
    public static TbLink findLink(Context context, int link_id)
    {
        TbLink obj = null;

        final String cols = "link_id, group_id, title, sub_title, icon, link, time, mtype, pmode, play_type, stype, score, cmode";
        String select = String.format(Locale.US, "select %s from %s where link_id=%d", cols, "tb_link", link_id);
        try {
            TubeDbHelper dbHelper = TubeDbHelper.getInstance(context);
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor cursor = db.rawQuery(select, null);

            if (cursor.moveToNext()) {
                obj = new TbLink();
                readLink(obj, cursor);
                cursor.close();
                db.close();
                return obj;
            }
            cursor.close();
            db.close();
        }
        catch (Exception e) {
            Log.e(TAG, "exception : " + e.getMessage());
        }

        return null;
    }


    /**
     * Reuses an already open database, so loadByIds can look up many ids without reopening. The
     * loop stops after the first row, and since link_id is the primary key, at most one row can
     * match. Returns null when there is no row or on error.
     */
    private static TbLink findLink(SQLiteDatabase db, int link_id)
    {
        TbLink obj = null;

        final String cols = "link_id, group_id, title, sub_title, icon, link, time, mtype, pmode, play_type, stype, score, cmode";
        String select = String.format(Locale.US, "select %s from %s where link_id=%d", cols, "tb_link", link_id);
        try {
            Cursor cursor = db.rawQuery(select, null);

            while (cursor.moveToNext()) {
                obj = new TbLink();
                readLink(obj, cursor);
                break;
            }
            cursor.close();
        }
        catch (Exception e) {
            Log.e(TAG, "exception : " + e.getMessage());
            obj = null;
        }

        return obj;
    }



    /**
     * Appends matching links to links in the order of ids. It skips ids that have no row and, in
     * mode 2, links whose cmode is not 1. For example, ids [5, 9, 3], where 9 has no row, give the
     * links for 5 and 3 in that order. Returns false only if an exception reaches the catch, such
     * as a failure to open the database.
     */
    public static boolean loadByIds(Context context, ArrayList<Integer> ids, TbLinkArray links)
    {
        boolean ret = true;

        int rmode = ConfigPrefs.getRMode(context);

        try {
            boolean cmodeOneOnly = rmode == 2;

            TubeDbHelper dbHelper = TubeDbHelper.getInstance(context);
            SQLiteDatabase db = dbHelper.getReadableDatabase();

            for (int i = 0; i < ids.size(); i++) {
                int id = ids.get(i);

                TbLink obj = findLink(db, id);
                if (obj != null) {
                    if (cmodeOneOnly) {
                        if (obj.cmode != 1) {
                            continue;
                        }
                    }

                    links.add(obj);
                }
            }

            db.close();
        }
        catch (Exception e) {
            Log.e(TAG, "exception : " + e.getMessage());
            ret = false;
        }

        return ret;
    }

    /**
     * link_id is the primary key, so the count is 0 or 1 and any positive count means the link
     * exists. Any exception returns false.
     */
    public static boolean exists(Context context, int link_id)
    {
        boolean exist = false;
        String select = String.format(Locale.US, "select count(*) from %s where link_id=%d", "tb_link", link_id);

        try {
            TubeDbHelper dbHelper = TubeDbHelper.getInstance(context);
            SQLiteDatabase db = dbHelper.getReadableDatabase();

            Cursor cursor = db.rawQuery(select, null);

            int result = 0;
            if (cursor != null) {
                if (cursor.moveToNext()) {
                    result = cursor.getInt(0);
                }
                cursor.close();
            }

            db.close();

            if (result > 0) {
                exist = true;
            }
        }
        catch (Exception e) {
            Log.e(TAG, "exception : " + e.getMessage());
        }


        return exist;
    }

}
