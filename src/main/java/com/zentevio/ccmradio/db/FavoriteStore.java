/*
 * Keeps a favorite flag per id in its own SQLite database, "tb_fav", which it opens through a
 * nested helper instead of the shared one. Each public call opens a fresh helper, runs its query
 * or write, and closes both the database and the helper before returning, so no connection is held
 * between calls. setFavorite is an upsert: it calls rowExists, then either updateFavorite or
 * insertFavorite. Readers go through readFavorite, which turns the stored code into a boolean. The
 * favorite column holds 1 for favorite and 2 for not, and a missing row reads as not favorite.
 */
package com.zentevio.ccmradio.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Locale;

public class FavoriteStore
{
    /**
     * Schema version 1. onUpgrade drops the table and recreates it, so raising the version number
     * discards every stored favorite.
     */
    public static class FavoriteDbHelper extends SQLiteOpenHelper {
        public FavoriteDbHelper(Context context) {
            super(context, "tb_fav", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("create table tb_fav(id int primary key, favorite integer,favorite_send integer default 0, play_send_time integer default 0);");
            db.execSQL("create index idx1 on tb_fav(favorite, id)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("drop table if exists tb_fav");
            onCreate(db);
        }
    }

    /**
     * Reports whether a row exists for the id, whatever its favorite value. A query error also
     * returns false, which makes setFavorite take the insert path.
     */
    private static boolean rowExists(Context context, SQLiteDatabase db, int id)
    {
        boolean ret = true;
        String sql = String.format(Locale.US, "select favorite from %s where id=%d", "tb_fav", id);

        try {
            Cursor cursor = db.rawQuery(sql, null);
            if (cursor.moveToFirst()) {
                cursor.getInt(0);
            }
            else {
                ret = false;
            }
            cursor.close();
        }
        catch (Exception e) {
            ret = false;
        }

        return ret;
    }


    /**
     * Returns true only when the stored code is exactly 1. The default of 2 makes a missing row
     * read as false, as does any other code or an exception.
     */
    public static boolean readFavorite(Context context, SQLiteDatabase db, int id)
    {
        boolean ret = false;
        String sql = String.format(Locale.US, "select favorite from %s where id=%d", "tb_fav", id);

        try {
            Cursor cursor = db.rawQuery(sql, null);
            int favorite = 2;
            if (cursor.moveToFirst()) {
                favorite = cursor.getInt(0);
            }

            cursor.close();

            ret = favorite == 1;
        }
        catch (Exception e) {
            ret = false;
        }

        return ret;
    }

    /**
     * Looks up a single id, opening and closing its own connection. When many ids need checking,
     * loadFavorites does them all with one open.
     */
    public static boolean isFavorite(Context context, int id)
    {
        FavoriteDbHelper dbHelper = new FavoriteDbHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        boolean ret = readFavorite(context, db, id);

        try {
            db.close();
            dbHelper.close();
        }
        catch (Exception e) {}

        return ret;
    }


    private static void updateFavorite(Context context, SQLiteDatabase db, int id, boolean favorite)
    {
        // Stores 1 for true and 2 for false, the same codes readFavorite decodes. If no row
        // exists, the update matches nothing and the table is unchanged.
        String sql = String.format(Locale.US, "update %s set favorite=%d where id=%d", "tb_fav",
                favorite ? 1 : 2,
                id);

        try {
            db.execSQL(sql);
        }
        catch (Exception e) {
        }
    }

    private static void insertFavorite(Context context, SQLiteDatabase db, int id, boolean favorite)
    {
        // favorite_send is not listed, so it takes its column default of 0. An insert for an id
        // that already has a row fails on the primary key, and that error is swallowed.
        String sql = String.format(Locale.US, "insert into %s(id, favorite, play_send_time) values(%d, %d, %d)", "tb_fav",
                id,
                favorite ? 1 : 2,
                0
                );
        try {
            db.execSQL(sql);
        }
        catch (Exception e) {
        }
    }

    public static void setFavorite(Context context, int id, boolean favorite)
    {
        FavoriteDbHelper dbHelper = new FavoriteDbHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        // Choosing between update and insert keeps one row per id. For example, the first call for
        // id 7 with true inserts (7, 1), and a later call with false updates favorite to 2.
        if (rowExists(context, db, id)) {
            updateFavorite(context, db, id, favorite);
        }
        else {
            insertFavorite(context, db, id, favorite);
        }

        try {
            db.close();
            dbHelper.close();
        }
        catch (Exception e) {}
    }

    /**
     * Sets item.favorite in place on every element of links, using one open database for the whole
     * pass instead of one per item.
     */
    public static void loadFavorites(Context context, TbLinkArray links)
    {
        FavoriteDbHelper dbHelper = new FavoriteDbHelper(context);
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        for (int i = 0; i < links.size(); i++) {
            TbLink item = links.get(i);
            item.favorite = readFavorite(context, db, item.id);
        }

        try {
            db.close();
            dbHelper.close();
        }
        catch (Exception e) {}
    }

    /**
     * Appends every id whose favorite code is 1 to ids, without clearing the list first. Returns
     * false if anything in the block throws, and ids may already hold some rows by then.
     */
    public static boolean getAllFavoriteIds(Context context, ArrayList<Integer> ids)
    {
        boolean ret = true;
        FavoriteDbHelper dbHelper = new FavoriteDbHelper(context);
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        String whereClause = String.format(Locale.US, "select id from %s where favorite=%d", "tb_fav", 1);
        try {
            Cursor cursor = db.rawQuery(whereClause, null);
            while (cursor.moveToNext()) {
                ids.add(cursor.getInt(0));
            }

            cursor.close();
            db.close();
            dbHelper.close();
        }
        catch (Exception e) {
            ret = false;
        }

        return ret;
    }
}
