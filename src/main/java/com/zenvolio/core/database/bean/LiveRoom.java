package com.zenvolio.core.database.bean;

/**
 * A room the user streamed and kept on the device to upload: offline rooms were recorded without
 * going live; a room not created yet is not on the server until it is published.
 */
public class LiveRoom {

    private long userId;
    private long rid;
    private long iid;
    private String roomNo;
    private String title;
    private String coverPath;
    private String location;
    private long createTime;
    private boolean offlineMode;
    private boolean roomCreated;

    public LiveRoom(long userId, long rid, long iid, String roomNo, String title, String coverPath, String location,
                    long createTime, boolean offlineMode, boolean roomCreated) {
        this.userId = userId;
        this.rid = rid;
        this.iid = iid;
        this.roomNo = roomNo;
        this.title = title;
        this.coverPath = coverPath;
        this.location = location;
        this.createTime = createTime;
        this.offlineMode = offlineMode;
        this.roomCreated = roomCreated;
    }

    public long getUserId() {
        return userId;
    }

    public long getRid() {
        return rid;
    }

    public long getIid() {
        return iid;
    }

    public String getRoomNo() {
        return roomNo;
    }

    public String getTitle() {
        return title;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public String getLocation() {
        return location;
    }

    public long getCreateTime() {
        return createTime;
    }

    public boolean getOfflineMode() {
        return offlineMode;
    }

    public boolean getRoomCreated() {
        return roomCreated;
    }

    public void setRoomCreated(boolean roomCreated) {
        this.roomCreated = roomCreated;
    }
}
