/*
 * Reads and updates the live_upload_task table, which holds one row per recorded file of a room.
 * Every list goes through query, which orders by the autoincrement id, so files come back in the
 * order they were inserted. A non-null url marks a file as uploaded.
 */
package com.zenvolio.core.video.live.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.zenvolio.core.database.bean.LiveUploadTask;

import java.util.ArrayList;
import java.util.List;

/**
 * The recorded files of the kept rooms, in recording order.
 */
public class DbLiveUploadTaskUtils {

    private static final String COLUMNS = "SELECT id, room_no, file_path, total_duration, url FROM live_upload_task";

    public static long getCount() {
        // Counts the files of all rooms together.
        try (Cursor cursor = LiveDbHelper.db().rawQuery("SELECT COUNT(*) FROM live_upload_task", null)) {
            cursor.moveToFirst();
            return cursor.getLong(0);
        }
    }

    private static List<LiveUploadTask> query(String where, String... args) {
        List<LiveUploadTask> tasks = new ArrayList<>();
        // The where text is joined into the SQL as it is, while its values are bound from args.
        try (Cursor c = LiveDbHelper.db().rawQuery(COLUMNS + " WHERE " + where + " ORDER BY id", args)) {
            while (c.moveToNext())
                tasks.add(new LiveUploadTask(c.getLong(0), c.getString(1), c.getString(2), c.getLong(3), c.getString(4)));
        }
        return tasks;
    }

    public static List<LiveUploadTask> getTasksByRoomNo(String roomNo) {
        return query("room_no = ?", roomNo);
    }

    /**
     * @return the room's file recorded last, or null
     */
    public static LiveUploadTask getLastTaskByRoomNo(String roomNo) {
        List<LiveUploadTask> tasks = getTasksByRoomNo(roomNo);
        // Loads the room's whole list and takes its end; an empty list gives null.
        return tasks.isEmpty() ? null : tasks.get(tasks.size() - 1);
    }

    public static void setUploaded(long id, String url) {
        ContentValues values = new ContentValues();
        values.put("url", url);
        LiveDbHelper.db().update("live_upload_task", values, "id = ?", new String[]{String.valueOf(id)});
    }
}
