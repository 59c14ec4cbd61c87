/*
 * Stores blocked numbers in one SQLite table of id, number and mode rows, with mode "1" for calls
 * and "2" for SMS. The blocker services query it through find, the list screens page through it
 * with findPart, and insert and delete change it. Each method opens the database lazily through
 * SQLiteOpenHelper, and the services call close() in onDestroy.
 */
package com.obmetix.haruki03.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Blocked numbers of the call blocker (mode "1") and the SMS blocker (mode "2").
 */
public class BlackNumberDao extends SQLiteOpenHelper {
    private static final String TAG = BlackNumberDao.class.getSimpleName();

    private static final String DATABASE_NAME = "BlackNumber.db";
    private static final int DATABASE_VERSION = 1;

    private static final String TABLE_NAME_BLACKNUMBER = "db_blacknumber";
    private static final String BLACKNUMBER_ID = "blacknumberid";
    private static final String NUMBER = "number";
    private static final String MODE = "mode";

    /**
     * The autoincrement id only grows, so ordering by it descending gives the newest rows first.
     */
    private static final String TABLE_BLACKNUMBER_CREATE = "CREATE TABLE "
            + TABLE_NAME_BLACKNUMBER + " (" + BLACKNUMBER_ID
            + " INTEGER PRIMARY KEY AUTOINCREMENT, " + NUMBER
            + " VARCHAR(255), " + MODE + " VARCHAR(1)" + ");";

    private static final String TABLE_BLACKNUMBER_DROP = "DROP TABLE IF EXISTS "
            + TABLE_NAME_BLACKNUMBER;

    public BlackNumberDao(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(TABLE_BLACKNUMBER_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrading keeps no data: the table is dropped and recreated empty.
        Log.w(TAG, "Upgrade from V: " + oldVersion + " to V:" + newVersion + "; all rows are deleted");
        db.execSQL(TABLE_BLACKNUMBER_DROP);
        onCreate(db);
    }

    /**
     * Adds a row even when the same number and mode are already stored; find still answers true
     * for them and delete removes every copy.
     */
    public void insert(String number, String mode) {
        ContentValues values = new ContentValues();
        values.put(NUMBER, number);
        values.put(MODE, mode);
        getWritableDatabase().insert(TABLE_NAME_BLACKNUMBER, null, values);
    }

    /**
     * Deletes the number from both lists.
     */
    public void delete(String number) {
        // Numbers are compared as exact strings, so " 222 " and "222" are different rows.
        getWritableDatabase().delete(TABLE_NAME_BLACKNUMBER, NUMBER + "=?", new String[]{number});
    }

    /**
     * True when the number is listed with this mode.
     */
    public boolean find(String number, String mode) {
        Cursor cursor = getReadableDatabase().rawQuery("SELECT " + BLACKNUMBER_ID + " FROM " + TABLE_NAME_BLACKNUMBER
                + " WHERE " + NUMBER + "=? AND " + MODE + "=?", new String[]{number, mode});
        // moveToFirst is true when at least one row matches, which is all the caller needs.
        boolean found = cursor.moveToFirst();
        cursor.close();
        return found;
    }

    /**
     * Up to maxnumber rows from offset, newest first: the call list (mode "1") when isCall is
     * true, else the SMS list (mode "2").
     */
    public List<BlackNumberInfo> findPart(int offset, int maxnumber, boolean isCall) {
        List<BlackNumberInfo> infos = new ArrayList<BlackNumberInfo>();
        // Limit and offset are bound as parameters; with 25 call rows, findPart(0, 20, true)
        // returns the numbers of ids 25 to 6, findPart(20, 20, true) those of ids 5 to 1, and an
        // offset past the end gives an empty list.
        Cursor cursor = getReadableDatabase().rawQuery("SELECT " + NUMBER + ", " + MODE + " FROM " + TABLE_NAME_BLACKNUMBER
                + " WHERE " + MODE + "=? ORDER BY " + BLACKNUMBER_ID + " DESC LIMIT ? OFFSET ?",
                new String[]{isCall ? "1" : "2", String.valueOf(maxnumber), String.valueOf(offset)});
        while (cursor.moveToNext()) {
            BlackNumberInfo info = new BlackNumberInfo();
            info.setNumber(cursor.getString(0));
            info.setMode(cursor.getString(1));
            infos.add(info);
        }
        cursor.close();
        return infos;
    }
}
