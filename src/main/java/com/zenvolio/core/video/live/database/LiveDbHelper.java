/*
 * Opens the device database "live.db" at version 1 and creates its two tables on first use. db()
 * lazily builds one shared helper under a lock and returns its writable database, and the table
 * utility classes call it for every query.
 */
package com.zenvolio.core.video.live.database;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zenvolio.core.BaseApplication;

/**
 * The device's database of kept rooms ("live_room") and their recorded files ("live_upload_task").
 */
public class LiveDbHelper extends SQLiteOpenHelper {

    private static LiveDbHelper instance;

    private LiveDbHelper() {
        super(BaseApplication.getContext(), "live.db", null, 1);
    }

    public static synchronized SQLiteDatabase db() {
        if (instance == null)
            instance = new LiveDbHelper();
        return instance.getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // room_no is the primary key, so each room has exactly one row; upload tasks refer to a
        // room by the same text, with no foreign key.
        db.execSQL("CREATE TABLE live_room (room_no TEXT PRIMARY KEY, user_id INTEGER, rid INTEGER, iid INTEGER, title TEXT,"
                + " cover_path TEXT, location TEXT, create_time INTEGER, offline_mode INTEGER, room_created INTEGER)");
        db.execSQL("CREATE TABLE live_upload_task (id INTEGER PRIMARY KEY AUTOINCREMENT, room_no TEXT, file_path TEXT,"
                + " total_duration INTEGER, url TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
