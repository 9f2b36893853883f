/*
 * Opens the shared "tubedb" database that holds tb_group and tb_link. GroupTable and LinkTable
 * reach it through the instance returned by getInstance. Creation builds both tables, and a
 * version change drops both and rebuilds them empty. Errors in either callback are logged, not
 * thrown.
 */
package com.zentevio.ccmradio.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zentevio.ccmradio.xwlib.Logger;

public class TubeDbHelper extends SQLiteOpenHelper
{
    static String TAG = TubeDbHelper.class.getSimpleName();

    /**
     * Created on the first getInstance call, using that call's context. Contexts passed in later
     * calls are ignored.
     */
    private static TubeDbHelper instance = null;

    public static TubeDbHelper getInstance(Context context)
    {
        if (instance == null) {
            instance = new TubeDbHelper(context);
        }

        return instance;
    }

    public TubeDbHelper(Context context)
    {
        // Schema version 2. Raising it triggers onUpgrade, which drops all stored groups and
        // links.
        super(context, "tubedb", null, 2);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            GroupTable.createTable(db);
            LinkTable.createTable(db);
        }
        catch (Exception e) {
            Logger.info(TAG, "onCreate exception : " + e.getMessage());
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            GroupTable.upgradeTable(db, oldVersion, newVersion);
            LinkTable.upgradeTable(db, oldVersion, newVersion);
        }
        catch (Exception e) {
            Logger.info(TAG, "onUpgrad exception : " + e.getMessage());
        }
    }
}
