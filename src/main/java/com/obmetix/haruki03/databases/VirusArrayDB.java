package com.obmetix.haruki03.databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class VirusArrayDB extends SQLiteOpenHelper {
    /**
     * Klassenname
     */
    private static final String TAG = VirusArrayDB.class.getSimpleName();

    private static final String DATABASE_NAME = "VirusArrayPer.db";
    /**
     * onUpgrade drops the table, so raising this version erases all stored permission entries.
     */
    private static final int DATABASE_VERSION = 1;

    // Tabelle Virus Permissions
    // Name der Basis_Tabelle
    private static final String TABLE_NAME_VIRUSPER = "db_virusper";
    // Felder der Tabelle
    private static final String VIRUSPER_ID = "virusperid";
    private static final String PERMISSIONNAME = "permissionname";
    private static final String PERMISSIONINFO_EN = "permissioninfoen";
    private static final String PERMISSIONINFO_VN = "permissioninfovn";

    // Datenbankanweisungen
    // Tabelle in der Datenbank anlegen
    private static final String TABLE_VIRUSPER_CREATE = "CREATE TABLE "
            + TABLE_NAME_VIRUSPER + " (" + VIRUSPER_ID
            + " INTEGER PRIMARY KEY AUTOINCREMENT, " + PERMISSIONNAME
            + " VARCHAR(255), " + PERMISSIONINFO_EN + " VARCHAR(255)" + ", "
            + PERMISSIONINFO_VN + " VARCHAR(255)" + ");";

    // Tabelle löschen, wenn schon vorhanden
    private static final String TABLE_VIRUSPER_DROP = "DROP TABLE IF EXISTS "
            + TABLE_NAME_VIRUSPER;

    // Konstruktor
    public VirusArrayDB(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Erzeuge Datenbanken, wenn nicht vorhanden
     *
     * @param db
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(TABLE_VIRUSPER_CREATE);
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
        db.execSQL(TABLE_VIRUSPER_DROP);
        // Tabellen neu anlegen
        onCreate(db);
    }

    /**
     * Inserts a permission entry into the database
     */
    public void vInsert(String permissionname, String permissionInfo_en,
                        String permissionInfo_vn) {
        // Stays -1 when the insert throws; SQLiteDatabase.insert also returns -1 on failure.
        long rowId = -1;

        try {
            // Instanz auf die Datenbank erzeugen
            SQLiteDatabase db = VirusArrayDB.this.getWritableDatabase();

            // Erstelle einen neuen Datensatz
            ContentValues values = new ContentValues();
            values.put(PERMISSIONNAME, permissionname);
            values.put(PERMISSIONINFO_EN, permissionInfo_en);
            values.put(PERMISSIONINFO_VN, permissionInfo_vn);

            // Insert..
            rowId = db.insert(TABLE_NAME_VIRUSPER, null, values);

        } catch (SQLiteException e) {
            Log.e(TAG, "insert()", e);
        } finally {
            Log.i(TAG, "insert(): rowId=" + rowId + " | " + permissionname);
        }
    }

    /**
     * Deletes all permission entries from the database, row by row.
     */
    public void vDelete() {
        // Reads every row only to get the ids to delete.
        String SELECT_QUERY = "SELECT * FROM " + TABLE_NAME_VIRUSPER;
        int rowsRead = 0;

        SQLiteDatabase db = VirusArrayDB.this.getWritableDatabase();

        Cursor dbCursor = db.rawQuery(SELECT_QUERY, null);
        // An empty table leaves the loop unentered, so nothing is deleted.
        if (dbCursor.getCount() > 0) {
            if (dbCursor != null) {
                dbCursor.moveToFirst();
            }
            // rowsRead caps the loop at the row count seen when the query ran, so it runs at
            // most that many times.
            while (!dbCursor.isAfterLast() && rowsRead < dbCursor.getCount()) {
                rowsRead = rowsRead + 1;
                // Column 0 is virusperid, the first column in the CREATE statement.
                db.delete(TABLE_NAME_VIRUSPER, VIRUSPER_ID + "="
                        + dbCursor.getString(0), null);
                dbCursor.moveToNext();
            }
        }
        dbCursor.close();
    }

    /**
     * Returns a Cursor over all permission entries that are available in the
     * database.
     *
     * @return Cursor
     */
    public Cursor vGet() {
        // Instanz auf die Datenbank erzeugen
        SQLiteDatabase db = VirusArrayDB.this.getWritableDatabase();

        // Newest rows come first; at most 1000000 rows are returned. The caller owns the returned
        // cursor and must close it.
        String SELECT_QUERY = "SELECT * FROM " + TABLE_NAME_VIRUSPER + " ORDER BY " + VIRUSPER_ID + " DESC LIMIT 1000000";

        Cursor selectCursor = db.rawQuery(SELECT_QUERY, null);

        return selectCursor;
    }
}
