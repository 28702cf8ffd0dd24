/*
 * Creates and opens the local SQLite database fresh_db.db, which holds a single Fresh table where
 * each row keeps a last_time string for a class and mode_page pair. SQLiteOpenHelper runs onCreate
 * only when the database file does not exist yet, so the table is built on first open and then
 * reused.
 */
package com.cyroro.listviewrefresh;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 数据库
 */
public class DatabasesHelper extends SQLiteOpenHelper {
    public static final String DB_NAME = "fresh_db.db";
    public static final int VERSION = 1;
    public static final String TABLE_FRESH = "Fresh";
    public static final String _ID = "_ID";
    public static final String REMAIN = "REMAIN";
    public static final String CLASS = "class";
    public static final String MODE_PAGE = "mode_page";
    public static final String LAST_TIME = "last_time";
    /**
     * The columns are an autoincrement _ID key plus class, mode_page and last_time, all three
     * VARCHAR. last_time therefore holds whatever string the caller passes, such as a millisecond
     * count.
     */
    private final String CREATE_TABLE_FRESH = "CREATE TABLE " + TABLE_FRESH
            + "(" + _ID + " INTEGER PRIMARY KEY  AUTOINCREMENT, " + CLASS
            + " VARCHAR," + MODE_PAGE + " VARCHAR, " + LAST_TIME + " VARCHAR)";

    public DatabasesHelper(Context ctx) {
        super(ctx, DB_NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE_FRESH);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

}
