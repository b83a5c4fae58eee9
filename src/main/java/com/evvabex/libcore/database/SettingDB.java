/*
 * Wraps one table of the settings database. Each instance opens its own helper and connection in
 * the constructor: readable by default, writable when asked. Rows travel as maps from column name
 * to string, and filters as a Pair of SQL where-clause and argument list. Callers wrap writes in
 * the transaction methods and call close when done.
 */
package com.evvabex.libcore.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Pair;

import com.evvabex.libcore.ui.YTAppApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * One table of key/value rows (key unique) in the app's settings database. Open it, use it and
 * close it while holding settings_lock.
 */
class SettingDB {
    /**
     * Nothing in this class synchronizes on this lock; callers must hold it themselves.
     */
    static final Object settings_lock = new Object();
    static final boolean WRITABLE = true;
    /**
     * The helper only creates this table, so another table name passed to the constructor must
     * already exist.
     */
    static final String TABLE_NAME = Settings.TABLE_NAME;
    private static final String DB_NAME = "libcore_settings.db";

    private final String table;
    private final Helper helper;
    private final SQLiteDatabase db;

    SettingDB(String table) {
        this(table, false);
    }

    SettingDB(String table, boolean writable) {
        this.table = table;
        this.helper = new Helper(YTAppApplication.getContext());
        // Opening runs Helper.onCreate when the database file does not exist yet, so the first
        // open also creates the table.
        this.db = writable ? helper.getWritableDatabase() : helper.getReadableDatabase();
    }

    void beginTransaction() {
        db.beginTransaction();
    }

    void setTransactionSuccessful() {
        db.setTransactionSuccessful();
    }

    void endTransaction() {
        db.endTransaction();
    }

    void close() {
        helper.close();
    }

    /**
     * With replace, a row with the same key is replaced; otherwise the existing row stays.
     */
    long insert(HashMap<String, String> row, boolean replace) {
        ContentValues cv = new ContentValues();
        for (Map.Entry<String, String> e : row.entrySet()) {
            cv.put(e.getKey(), e.getValue());
        }
        // Returns the new row id, or -1 when the row was skipped under CONFLICT_IGNORE or the
        // insert failed.
        return db.insertWithOnConflict(table, null, cv,
                replace ? SQLiteDatabase.CONFLICT_REPLACE : SQLiteDatabase.CONFLICT_IGNORE);
    }

    int delete(Pair<String, ArrayList<String>> where) {
        // Returns the number of rows deleted; a null where-clause deletes every row.
        return db.delete(table, where.first, args(where));
    }

    ArrayList<HashMap<String, String>> findAll(Pair<String, ArrayList<String>> where, int limit) {
        ArrayList<HashMap<String, String>> rows = new ArrayList<>();
        // Null columns selects all of them; the limit goes in as text, which is 1 when called from
        // findOne.
        Cursor c = db.query(table, null, where.first, args(where), null, null, null, String.valueOf(limit));
        try {
            while (c.moveToNext()) {
                HashMap<String, String> row = new HashMap<>();
                for (int i = 0; i < c.getColumnCount(); i++) {
                    // Every column is read as a string, so numbers come back as text and SQL NULL
                    // comes back as null.
                    row.put(c.getColumnName(i), c.getString(i));
                }
                rows.add(row);
            }
        } finally {
            c.close();
        }
        return rows;
    }

    /**
     * The first matching row, or null.
     */
    HashMap<String, String> findOne(Pair<String, ArrayList<String>> where) {
        ArrayList<HashMap<String, String>> rows = findAll(where, 1);
        return rows.isEmpty() ? null : rows.get(0);
    }

    private static String[] args(Pair<String, ArrayList<String>> where) {
        // A null argument list is passed as null, which suits a where-clause with no placeholders.
        return where.second == null ? null : where.second.toArray(new String[0]);
    }

    private static class Helper extends SQLiteOpenHelper {
        Helper(Context context) {
            // The schema is at version 1 and onUpgrade is empty, so any schema change would get no
            // migration.
            super(context, DB_NAME, null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Because key is the primary key, the replace and ignore modes in insert act on the
            // key.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (key TEXT PRIMARY KEY, value TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
