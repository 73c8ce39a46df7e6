/*
 * Response body for the live room list. It carries a list of LiveItem in t and a live block
 * holding an online status plus details of a sender's video. The detail's content string holds
 * JSON, which getVideoContent parses through MyGsonUtils into a LiveOnlineVideoContent on each
 * call. The three nested classes are non-static inner classes, so each instance belongs to an
 * enclosing LiveItemListResponse.
 */
package com.zenvolio.app.module.live.bean.response;

import com.zenvolio.app.module.live.bean.LiveItem;
import com.zenvolio.app.util.common.MyGsonUtils;
import com.zenvolio.core.network.restful.api.AbstractResponse;

import java.util.List;

/**
 * description：直播间列表的响应体
 */

public class LiveItemListResponse extends AbstractResponse {

    /**
     * Stays null until setT runs or the field is filled directly from the response JSON.
     */
    private List<LiveItem> t;
    private LiveOnlineVideo live;

    public List<LiveItem> getT() {
        return t;
    }

    public void setT(List<LiveItem> t) {
        this.t = t;
    }

    public void setLive(LiveOnlineVideo live) {
        this.live = live;
    }

    public LiveOnlineVideo getLive() {
        return live;
    }

    /**
     * onlineVideo has no setter, so only direct field writes, as field-based JSON mapping does,
     * can fill it.
     */
    public class LiveOnlineVideo {

        private int onlineStatus;
        private LiveOnlineVideoInfo onlineVideo;

        public void setOnlineStatus(int onlineStatus) {
            this.onlineStatus = onlineStatus;
        }

        public int getOnlineStatus() {
            return onlineStatus;
        }

        public LiveOnlineVideoInfo getOnlineVideo() {
            return onlineVideo;
        }
    }

    /**
     * Carries sender details, a timestamp, a follow flag and an int type. The video data itself
     * sits in content as a JSON string.
     */
    public class LiveOnlineVideoInfo {

        private long senderId;
        private String content;
        private String senderName;
        private String senderImg;
        private long createTime;
        private boolean follow;
        int type;
        private LiveOnlineVideoContent videoContent;

        public void setContent(String content) {
            this.content = content;
        }

        public String getContent() {
            return content;
        }

        public LiveOnlineVideoContent getVideoContent(){
            // A null or zero-length content gives null without parsing. Any other value is parsed
            // again on every call, and nothing is cached in a field.
            if(content != null && content.length() >0){
                return MyGsonUtils.fromJson(content,LiveOnlineVideoContent.class);
            }
            return null;
        }

        public void setCreateTime(long createTime) {
            this.createTime = createTime;
        }

        public long getCreateTime() {
            return createTime;
        }

        public void setFollow(boolean follow) {
            this.follow = follow;
        }

        public boolean isFollow() {
            return follow;
        }

        public void setType(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }

        public void setSenderId(long senderId) {
            this.senderId = senderId;
        }

        public long getSenderId() {
            return senderId;
        }

        public void setSenderImg(String senderImg) {
            this.senderImg = senderImg;
        }

        public String getSenderImg() {
            return senderImg;
        }

        public void setSenderName(String senderName) {
            this.senderName = senderName;
        }

        public String getSenderName() {
            return senderName;
        }

    }


    /**
     * Describes the shape of the JSON held in LiveOnlineVideoInfo.content. It is produced by
     * getVideoContent, and its package-private fields are exposed through plain getters and
     * setters.
     */
    public class LiveOnlineVideoContent {

        String roomNo;
        int status;
        String cover;
        String text;
        int liveNum;

        public void setText(String text) {
            this.text = text;
        }

        public String getText() {
            return text;
        }

        public void setCover(String cover) {
            this.cover = cover;
        }

        public String getCover() {
            return cover;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public int getStatus() {
            return status;
        }

        public void setRoomNo(String roomNo) {
            this.roomNo = roomNo;
        }

        public String getRoomNo() {
            return roomNo;
        }

        public void setLiveNum(int liveNum) {
            this.liveNum = liveNum;
        }

        public int getLiveNum() {
            return liveNum;
        }
    }
}
