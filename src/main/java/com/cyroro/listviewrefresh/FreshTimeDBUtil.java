/*
 * Stores and looks up the last refresh time of a screen in the Fresh table, keyed by a class
 * string and a mode_page string. Each public operation opens the database, works through the
 * shared db field and closes it before returning, so callers never open or close it themselves.
 * addRecord works as an upsert: it first checks for a matching row, then inserts a new one or
 * updates last_time on the existing one. findLastTime reads that value back.
 */
package com.cyroro.listviewrefresh;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * 刷新时间数据库操作类。
 */
public class FreshTimeDBUtil {
    private DatabasesHelper helper;
    /**
     * Set by the open methods and used by the private helpers, which assume it is already open.
     * closeDatabase needs one of the open methods to have run first.
     */
    private SQLiteDatabase db;

    public FreshTimeDBUtil(Context ctx) {
        helper = new DatabasesHelper(ctx);
    }

    public void openWritableDatabase() {
        db = helper.getWritableDatabase();
    }

    public void openReadableDatabase() {
        db = helper.getReadableDatabase();
    }

    public void closeDatabase() {
        db.close();
    }

    public void addRecord(String activity, String mode_page, String lastTime) {
        openWritableDatabase();
        // The existence check relies on db opened on the line above, and the update branch runs on
        // that same connection before it is closed.
        if (!isExitRecord(activity, mode_page)) {
            ContentValues values = new ContentValues();
            values.put(DatabasesHelper.CLASS, activity);
            values.put(DatabasesHelper.MODE_PAGE, mode_page);
            values.put(DatabasesHelper.LAST_TIME, lastTime);
            db.insert(DatabasesHelper.TABLE_FRESH, null, values);
        }else{
            updateLastTime(activity,mode_page,lastTime);
        }
        closeDatabase();
    }

    private void updateLastTime(String activity, String mode_page, String newTime){
        ContentValues values = new ContentValues();
        values.put(DatabasesHelper.LAST_TIME, newTime);
        // Updates every row that matches both keys. Because addRecord inserts only when no match
        // exists, this is normally a single row.
        String whereClause = DatabasesHelper.CLASS + "=? and " + DatabasesHelper.MODE_PAGE + "=?";
        String[] whereArgs = new String[]{activity, mode_page};
        db.update(DatabasesHelper.TABLE_FRESH, values, whereClause, whereArgs);
    }
    
    private boolean isExitRecord(String activity, String mode_page) {
        String selection = DatabasesHelper.CLASS + "=? and "
                + DatabasesHelper.MODE_PAGE + "=?";
        String[] selectionArgs = new String[] { activity, mode_page };
        Cursor c = db.query(DatabasesHelper.TABLE_FRESH, null, selection,
                selectionArgs, null, null, null);
        boolean exist = false;
        if (c != null) {
            if (c.moveToFirst()) {
                c.close();
                exist = true;
            }
        }
        return exist;
    }

    public String findLastTime(String activity, String mode_page) {
        openWritableDatabase();
        String selection = DatabasesHelper.CLASS + "=? and "
                + DatabasesHelper.MODE_PAGE + "=?";
        String[] selectionArgs = new String[] { activity, mode_page };
        Cursor c = db.query(DatabasesHelper.TABLE_FRESH, null, selection,
                selectionArgs, null, null, null);
        // Default when no row matches: the current time in milliseconds as a string, so a screen
        // that was never recorded reports now as its last refresh.
        String date = String.valueOf(System.currentTimeMillis());
        if (c != null) {
            if (c.moveToFirst()) {
                date = c.getString(c.getColumnIndex(DatabasesHelper.LAST_TIME));
                c.close();
            }
        }
        closeDatabase();
        return date;
    }
}
