/*
 * Reads and updates the live_room table: it counts and lists a user's rooms, marks a room as
 * created on the server, and deletes a room together with its file records. Each query closes its
 * cursor through try-with-resources.
 */
package com.zenvolio.core.video.live.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.zenvolio.core.database.bean.LiveRoom;

import java.util.ArrayList;
import java.util.List;

/**
 * The kept rooms of a user, newest first.
 */
public class DbLiveRoomUtils {

    public static long getCount(Long userId) {
        try (Cursor cursor = LiveDbHelper.db().rawQuery("SELECT COUNT(*) FROM live_room WHERE user_id = ?",
                new String[]{String.valueOf(userId)})) {
            cursor.moveToFirst();
            // COUNT(*) always yields one row, so moveToFirst needs no check.
            return cursor.getLong(0);
        }
    }

    public static List<LiveRoom> getRooms(long userId) {
        List<LiveRoom> rooms = new ArrayList<>();
        try (Cursor c = LiveDbHelper.db().rawQuery("SELECT user_id, rid, iid, room_no, title, cover_path, location, create_time,"
                + " offline_mode, room_created FROM live_room WHERE user_id = ? ORDER BY create_time DESC", new String[]{String.valueOf(userId)})) {
            // The column indexes follow the SELECT list, so a column added or moved there must
            // move in the constructor call too. The two flags are stored as integers, and any
            // nonzero value is true.
            while (c.moveToNext())
                rooms.add(new LiveRoom(c.getLong(0), c.getLong(1), c.getLong(2), c.getString(3), c.getString(4), c.getString(5),
                        c.getString(6), c.getLong(7), c.getInt(8) != 0, c.getInt(9) != 0));
        }
        return rooms;
    }

    public static void setRoomCreated(String roomNo) {
        ContentValues values = new ContentValues();
        values.put("room_created", 1);
        LiveDbHelper.db().update("live_room", values, "room_no = ?", new String[]{roomNo});
    }

    /** Forgets the room and its files' records. */
    public static void delete(String roomNo) {
        LiveDbHelper.db().delete("live_room", "room_no = ?", new String[]{roomNo});
        // Only the rows go; the recorded files on disk are left as they are.
        LiveDbHelper.db().delete("live_upload_task", "room_no = ?", new String[]{roomNo});
    }
}
