package com.obmetix.haruki03.databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class AllowAppDB extends SQLiteOpenHelper {
    /**
     * Klassenname
     */
    private static final String TAG = AllowAppDB.class.getSimpleName();

    private static final String DATABASE_NAME = "AllowAppDB.db";
    /**
     * onUpgrade drops the table, so raising this version erases every stored allowed app.
     */
    private static final int DATABASE_VERSION = 1;

    // Tabelle Allow App
    // Name der Basis_Tabelle
    private static final String TABLE_NAME_ALLOWAPP = "db_allowapp";
    // Felder der Tabelle
    private static final String ALLOWAPP_ID = "allowappid";
    private static final String PACKAGENAMEALLOW = "packagenameallow";

    // Datenbankanweisungen
    // Tabelle in der Datenbank anlegen
    private static final String TABLE_ALLOWAPP_CREATE = "CREATE TABLE "
            + TABLE_NAME_ALLOWAPP + " (" + ALLOWAPP_ID
            + " INTEGER PRIMARY KEY AUTOINCREMENT, " + PACKAGENAMEALLOW
            + " VARCHAR(255)" + ");";

    // Tabelle löschen, wenn schon vorhanden
    private static final String TABLE_ALLOWAPP_DROP = "DROP TABLE IF EXISTS "
            + TABLE_NAME_ALLOWAPP;

    // Konstruktor
    public AllowAppDB(Context context) {
        // The database file is opened lazily, on the first getWritableDatabase call.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Erzeuge Datenbanken, wenn nicht vorhanden
     *
     * @param db
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(TABLE_ALLOWAPP_CREATE);
    }

    /**
     * Upgrade der Datenbank
     *
     * @param db
     * @param oldVersion
     * @param newVersion
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.w(TAG, "Upgrade der DB von V: " + oldVersion + " zu V:"
                + newVersion + "; Alle Daten werden gel√∂scht!");
        // No migration: all rows are lost, then the empty table is recreated.
        db.execSQL(TABLE_ALLOWAPP_DROP);
        // Tabellen neu anlegen
        onCreate(db);
    }

    /**
     * Inserts an allowed app's package name into the database
     */
    public void vInsert(String packagenameallow) {
        // Stays -1 when the insert throws; SQLiteDatabase.insert also returns -1 on failure, so
        // the log shows -1 in both cases.
        long rowId = -1;

        try {
            // Instanz auf die Datenbank erzeugen
            SQLiteDatabase db = AllowAppDB.this.getWritableDatabase();

            // Erstelle einen neuen Datensatz
            ContentValues values = new ContentValues();
            values.put(PACKAGENAMEALLOW, packagenameallow);

            // Insert..
            rowId = db.insert(TABLE_NAME_ALLOWAPP, null, values);

        } catch (SQLiteException e) {
            Log.e(TAG, "insert()", e);
        } finally {
            // Runs whether or not the insert succeeded.
            Log.i(TAG, "insert(): rowId=" + rowId + " | " + packagenameallow);
        }
    }

    /**
     * Returns a Cursor over all allowed apps that are available in the
     * database.
     *
     * @return Cursor
     */
    public Cursor vGet() {
        // Instanz auf die Datenbank erzeugen
        SQLiteDatabase db = AllowAppDB.this.getWritableDatabase();

        // Newest rows come first; at most 1000000 rows are returned. The caller owns the returned
        // cursor and must close it.
        String SELECT_QUERY = "SELECT * FROM " + TABLE_NAME_ALLOWAPP + " ORDER BY " + ALLOWAPP_ID + " DESC LIMIT 1000000";

        Cursor selectCursor = db.rawQuery(SELECT_QUERY, null);

        return selectCursor;
    }
}
