package com.zenvolio.core.database.bean;

/**
 * One recorded file of a kept room, in recording order, with the room's recorded length up to its
 * end (ms), and its address once it is on the server.
 */
public class LiveUploadTask {

    private long id;
    private String roomNo;
    private String filePath;
    private long currentTotalVideoDuration;
    private String url;

    public LiveUploadTask(long id, String roomNo, String filePath, long currentTotalVideoDuration, String url) {
        this.id = id;
        this.roomNo = roomNo;
        this.filePath = filePath;
        this.currentTotalVideoDuration = currentTotalVideoDuration;
        this.url = url;
    }

    public long getId() {
        return id;
    }

    public String getRoomNo() {
        return roomNo;
    }

    public String getFilePath() {
        return filePath;
    }

    public long getCurrentTotalVideoDuration() {
        return currentTotalVideoDuration;
    }

    public String getUrl() {
        return url;
    }
}
