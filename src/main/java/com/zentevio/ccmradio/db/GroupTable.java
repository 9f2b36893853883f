/*
 * Maps GroupItem objects to the tb_group table in the shared database, reached through
 * TubeDbHelper's singleton. replaceAll clears the table and writes the whole list. loadAll reads
 * it back ordered by rank, then group_id. TubeDbHelper's create and upgrade callbacks call
 * createTable and upgradeTable. The column order in loadAll's select must match the positions
 * readGroup reads.
 */
package com.zentevio.ccmradio.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zentevio.ccmradio.xwlib.Logger;

import java.util.Locale;

public class GroupTable
{
    private static final String TAG = GroupTable.class.getSimpleName();

    /**
     * SQLite index names are shared across the whole database, so idx1 and idx2 must not clash
     * with the idx_link names LinkTable creates in the same database.
     */
    public static void createTable(SQLiteDatabase db)
    {
        db.execSQL("create table tb_group(group_id int primary key, name text, rank int, mtype int);");
        db.execSQL("create index idx1 on tb_group(rank, group_id)");
        db.execSQL("create index idx2 on tb_group(mtype, rank, group_id)");
    }

    /**
     * Discards all stored groups and rebuilds an empty schema. Rows come back only through a later
     * replaceAll.
     */
    public static void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        db.execSQL("drop table if exists tb_group");
        createTable(db);
    }


    /**
     * Any exception while building or inserting the row is logged and swallowed, so the remaining
     * items in replaceAll's loop are still written.
     */
    private static void insertGroup(Context context, SQLiteDatabase db, GroupItem item)
    {
        ContentValues values = new ContentValues();

        try {
            values.put("group_id", item.id);
            values.put("name", item.name);
            values.put("rank", item.rank);
            values.put("mtype", item.mtype);
            db.insert("tb_group", null, values);
        }
        catch (Exception e) {
            Logger.info(TAG, "DB error : " + e.getMessage());
        }
    }

    public static void replaceAll(Context context, GroupList groups)
    {
        TubeDbHelper dbHelper = TubeDbHelper.getInstance(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        try {
            db.execSQL(String.format(Locale.getDefault(), "delete from %s", "tb_group"));
            // Wrapping the inserts in one transaction commits them together at endTransaction,
            // instead of committing each insert separately.
            db.beginTransaction();
            for (int i = 0; i < groups.size(); i++) {
                insertGroup(context, db, groups.get(i));
            }

            db.setTransactionSuccessful();
        }
        catch (Exception e) {
            // On an exception the method returns early. The finally block still ends the
            // transaction, which rolls it back because setTransactionSuccessful was never reached.
            Logger.errorWithFile(context, TAG, "reset exception1 : " + e.getMessage());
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
     * Reads by position, so the select must list columns in the order group_id, name, rank, mtype.
     * If a read throws, the fields not yet assigned keep their earlier values.
     */
    private static void readGroup(GroupItem item, Cursor cursor)
    {
        try {
            item.id = cursor.getInt(0);
            item.name = cursor.getString(1);
            item.rank = cursor.getInt(2);
            item.mtype = cursor.getInt(3);
        }
        catch (Exception e) {}
    }


    //すべて読み込み
    public static void loadAll(Context context, GroupList groups)
    {
        // Appends a new GroupItem per row to groups, without clearing it, sorted by rank then
        // group_id, the same column order as idx1.
        final String cols = "group_id, name, rank, mtype";

        String select = String.format("select %s from %s order by rank, group_id", cols, "tb_group");
        try {
            TubeDbHelper dbHelper = TubeDbHelper.getInstance(context);
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor cursor = db.rawQuery(select, null);

            while (cursor.moveToNext()) {
                GroupItem item = new GroupItem();
                readGroup(item, cursor);
                groups.add(item);
            }
            cursor.close();
            db.close();
        }
        catch (Exception e) {
            // After a failure the shared helper is closed. getInstance returns that same helper
            // afterwards, and it reopens the database on its next get call.
            TubeDbHelper.getInstance(context).close();
            Logger.errorWithFile(context, TAG, "getAll exception1 : " + e.getMessage());
        }
    }

}
