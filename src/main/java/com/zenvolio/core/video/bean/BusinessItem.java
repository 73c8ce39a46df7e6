package com.zenvolio.core.video.bean;

/**
 * An item that a live room recommends: type 1 an activity, 4 goods; key is its id.
 */
public class BusinessItem {

    private int type;
    private String key;
    private String title;
    private String desc;
    private String image;

    public int getType() {
        return type;
    }

    public String getKey() {
        return key;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getImage() {
        return image;
    }
}
