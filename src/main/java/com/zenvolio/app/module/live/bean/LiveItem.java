package com.zenvolio.app.module.live.bean;

/**
 * A post of a live room's feed, by an anchor (labelType 1), an assistant (2) or a viewer.
 */
public class LiveItem {

    private long id;
    private long senderId;
    private String senderName;
    private String senderImg;
    private long createTime;
    private int labelType;
    private String content;

    public long getId() {
        return id;
    }

    public long getSenderId() {
        return senderId;
    }

    public String getSenderName() {
        return senderName;
    }

    public String getSenderImg() {
        return senderImg;
    }

    public long getCreateTime() {
        return createTime;
    }

    public int getLabelType() {
        return labelType;
    }

    public String getContent() {
        return content;
    }
}
