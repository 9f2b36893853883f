/*
 * Records, per id, the time of the last play as epoch milliseconds, in its own "tb_play" database
 * separate from the shared one. setPlayTime is an upsert: it checks hasPlayRow, then updates or
 * inserts. getPlayTime reads through readPlayTime. Each of these opens a fresh helper and closes
 * it before returning. wasPlayedToday builds on getPlayTime to compare the stored calendar date
 * with today's. A missing row or a failed query reads as 0, which the date check treats as never
 * played.
 */
package com.zentevio.ccmradio.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Calendar;
import java.util.Locale;

public class PlayTimeStore
{
    /**
     * Schema version 1. onUpgrade drops and recreates the table, discarding all stored play times.
     */
    public static class PlayTimeDbHelper extends SQLiteOpenHelper {
        public PlayTimeDbHelper(Context context) {
            super(context, "tb_play", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("create table tb_play(id int primary key, play_time integer default 0);");
            db.execSQL("create index idx1 on tb_play(play_time)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("drop table if exists tb_play");
            onCreate(db);
        }
    }

    /**
     * Returns the stored value for the id, or 0 when there is no row or the query throws, so a
     * caller cannot tell a missing row from a stored 0.
     */
    public static long readPlayTime(Context context, SQLiteDatabase db, int id)
    {
        long play_time = 0L;
        String sql = String.format(Locale.US, "select play_time from %s where id=%d", "tb_play", id);

        try {
            Cursor cursor = db.rawQuery(sql, null);
            if (cursor.moveToFirst()) {
                play_time = cursor.getLong(0);
            }

            cursor.close();
        }
        catch (Exception e) {
            play_time = 0L;
        }

        return play_time;
    }

    //保存された再生日時が今日ならtrue
    public static boolean wasPlayedToday(Context context, int id)
    {
        boolean ret = false;

        // Compares year, month and day in the device's default time zone. For example, a time
        // saved at 23:50 yesterday returns false even though it is only minutes old. A value of 0
        // or less skips the check and returns false.
        long playTime = getPlayTime(context, id);
        if (playTime > 0) {
            Calendar now = Calendar.getInstance();
            Calendar calSaved = Calendar.getInstance();
            calSaved.setTimeInMillis(playTime);

            if (now.get(Calendar.YEAR) == calSaved.get(Calendar.YEAR) &&
                now.get(Calendar.MONTH) == calSaved.get(Calendar.MONTH) &&
                now.get(Calendar.DAY_OF_MONTH) == calSaved.get(Calendar.DAY_OF_MONTH)) {
                ret = true;
            }
        }
        return ret;
    }

    /**
     * True when a row exists for the id, whatever its play_time. A query error also returns false,
     * which sends setPlayTime down the insert path.
     */
    public static boolean hasPlayRow(Context context, SQLiteDatabase db, int id)
    {
        boolean ret = true;
        String sql = String.format(Locale.US, "select play_time from %s where id=%d", "tb_play", id);

        try {
            Cursor cursor = db.rawQuery(sql, null);
            if (cursor.moveToFirst()) {
                cursor.getLong(0);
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


    public static long getPlayTime(Context context, int id)
    {
        long ret = 0L;

        PlayTimeDbHelper dbHelper = new PlayTimeDbHelper(context);
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        ret = readPlayTime(context, db, id);

        try {
            db.close();
            dbHelper.close();
        }
        catch (Exception e) {}

        return ret;
    }


    private static void updatePlayTime(Context context, SQLiteDatabase db, int id, long playTime)
    {
        // If no row exists, the update matches nothing. Errors are swallowed.
        String sql = String.format(Locale.US, "update %s set play_time=%d where id=%d", "tb_play", playTime, id);

        try {
            db.execSQL(sql);
        }
        catch (Exception e) {
        }
    }





    /**
     * An insert for an id that already has a row fails on the primary key, and the error is
     * swallowed.
     */
    private static void insertPlayTime(Context context, SQLiteDatabase db, int id, long playTime)
    {
        String sql = String.format(Locale.US, "insert into %s(id, play_time) values(%d, %d)", "tb_play",
                id,
                playTime
        );
        try {
            db.execSQL(sql);
        }
        catch (Exception e) {
        }
    }



    /**
     * Keeps one row per id: the first call for id 4 inserts it, and later calls overwrite
     * play_time in place. Opens for writing because it may create the row.
     */
    public static void setPlayTime(Context context, int id, long playTime)
    {
        PlayTimeDbHelper dbHelper = new PlayTimeDbHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        if (hasPlayRow(context, db, id)) {
            updatePlayTime(context, db, id, playTime);
        }
        else {
            insertPlayTime(context, db, id, playTime);
        }

        try {
            db.close();
            dbHelper.close();
        }
        catch (Exception e) {}
    }
}
