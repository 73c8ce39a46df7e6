package com.zenvolio.core.video.live;

import com.zenvolio.core.database.bean.LiveRoom;

/**
 * A kept room on the upload screen: how much of its files is up (0 to 1000) and their size (MB).
 */
public class LiveUploadItem {

    private final LiveRoom liveRoom;
    private int progress;
    private final double fileLength;

    public LiveUploadItem(LiveRoom liveRoom, int progress, double fileLength) {
        this.liveRoom = liveRoom;
        this.progress = progress;
        this.fileLength = fileLength;
    }

    public LiveRoom getLiveRoom() {
        return liveRoom;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public double getFileLength() {
        return fileLength;
    }
}
