package com.zenvolio.core.video.bean;

/**
 * An item that a live room recommends, with the interest it belongs to; type 5 is a courseware
 * folder (key its id).
 */
public class VideoBusinessItem extends BusinessItem {

    private long iid;

    public long getIid() {
        return iid;
    }
}
