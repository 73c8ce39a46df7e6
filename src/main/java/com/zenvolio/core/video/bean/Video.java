/*
 * Holds one live room's data as private fields with getters: who streams it, how it may be watched
 * and paid for, its counts and, while it is live, its changing state. Most fields have no setter.
 * A handful (follow, friends, play count, praise, praise roles and view status) can be changed on
 * a held copy in place. Equality and hashing rest on roomNo alone. The nested types describe the
 * entries of its lists and its lottery.
 */
package com.zenvolio.core.video.bean;

import com.zenvolio.core.network.restful.api.request.account.UserRole;
import com.zenvolio.core.network.restful.api.request.feed.Comment;

import java.util.ArrayList;
import java.util.List;

/**
 * A live room or its replay. status: 0 not started, 1 live, 2 replay, 3 ended, 4 deleted.
 * viewStatus: 0 open, 1 password then fee, 2 password or fee, 3 fee, 4 password. While it is live,
 * its state carries the viewers, the new comments (actions), likes, rewards, the slide shown and
 * a lottery.
 */
public class Video {

    /**
     * The room's key; equals and hashCode compare nothing else.
     */
    private String roomNo;
    /**
     * One of the status codes listed on the class. The live flag below is a separate field, not
     * derived from it.
     */
    private int status;
    private boolean live;
    private String title;
    private String cover;
    private String playUrl;
    private long rid;
    private long uid;
    private long iid;
    private String nickname;
    private String imgPath;
    private String label;
    private String signature;
    private int sex;
    private int followerNum;
    private int followNum;
    private int feedNum;
    private boolean follow;
    private boolean friends;
    /**
     * It has a setter, so a held copy can show a new play count without being rebuilt.
     */
    private long playTimes;
    private long dur;
    private long createTime;
    private int commentNum;
    /**
     * This list and visitRoles, actions and winUsers start as null, so their getters can return
     * null.
     */
    private List<UserRole> praiseRoles;
    private String area;
    private double latitude;
    private double longitude;
    private int liveNum;
    private int praiseNum;
    private boolean praise;
    private String recommends;
    private long assistantRid;
    /**
     * One of the viewing codes on the class. Unlike status, it has a setter, so a held copy can be
     * switched to another code.
     */
    private int viewStatus;
    private int gainInfo;
    private double fee;
    private List<UserRole> visitRoles;
    private List<Comment> actions;
    /**
     * Starts as an empty list, so getRewardInfos returns a list even when nothing has been set.
     */
    private List<LiveRewardInfo> rewardInfos = new ArrayList<>();
    /**
     * The slide shown now: pptId is a courseware folder's id, matched against Courseware.getId,
     * and pptIndex is its page. ppt is kept as a plain string.
     */
    private long pptId;
    private int pptIndex;
    private String ppt;
    /**
     * A replay's slide timeline of PptInfo entries; it starts empty, like rewardInfos, so it is
     * never null by default.
     */
    private List<PptInfo> pptArray = new ArrayList<>();
    /**
     * getLotterySetting returns null until a lottery has been set.
     */
    private LotterySetInfo lotterySetting;
    private List<UserRole> winUsers;

    /** What a visitor told the room (name, mobile, WeChat id), e.g. as a lottery's winner. */
    public static class LiveVisitorInfo {
        private long rid;
        private String nickName;
        private String imgPath;
        private String name;
        private String mobile;
        private String wechat;
        private String remark;

        public long getRid() {
            return rid;
        }

        public String getNickName() {
            return nickName;
        }

        public String getImgPath() {
            return imgPath;
        }

        public String getName() {
            return name;
        }

        public String getMobile() {
            return mobile;
        }

        public String getWechat() {
            return wechat;
        }

        public String getRemark() {
            return remark;
        }
    }

    /** A reward a viewer gave the streamer. */
    public static class LiveRewardInfo {
        private long id;
        private String img;
        private String name;

        public long getId() {
            return id;
        }

        public String getImg() {
            return img;
        }

        public String getName() {
            return name;
        }
    }

    /** The slide (page idx of the courseware folder id) that a replay shows from its second sec. */
    public static class PptInfo {
        /**
         * An entry with sec 30 and idx 2 means page 2 of its folder is shown from 30 seconds into
         * the replay.
         */
        private int sec;
        private long id;
        private int idx;

        public int getSec() {
            return sec;
        }

        /**
         * The same id as a Courseware folder, whose equals compares only ids.
         */
        public long getId() {
            return id;
        }

        public int getIdx() {
            return idx;
        }
    }

    /** A lottery: its prize, how many win, when it was launched (ms) and how long it runs (s). */
    public static class LotterySetInfo {
        private String title;
        private int num;
        /**
         * With time in milliseconds and seconds in seconds, the lottery ends at time + seconds *
         * 1000: launched at 1,000,000 and running 60 seconds, it ends at 1,060,000.
         */
        private long time;
        private int seconds;

        public String getTitle() {
            return title;
        }

        public int getNum() {
            return num;
        }

        public long getTime() {
            return time;
        }

        public int getSeconds() {
            return seconds;
        }
    }

    public String getRoomNo() {
        return roomNo;
    }

    public int getStatus() {
        return status;
    }

    public boolean isLive() {
        return live;
    }

    public String getTitle() {
        return title;
    }

    public String getCover() {
        return cover;
    }

    public String getPlayUrl() {
        return playUrl;
    }

    public long getRid() {
        return rid;
    }

    public long getUid() {
        return uid;
    }

    public long getIid() {
        return iid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getImgPath() {
        return imgPath;
    }

    public String getLabel() {
        return label;
    }

    public String getSignature() {
        return signature;
    }

    public int getSex() {
        return sex;
    }

    public int getFollowerNum() {
        return followerNum;
    }

    public int getFollowNum() {
        return followNum;
    }

    public int getFeedNum() {
        return feedNum;
    }

    public boolean isFollow() {
        return follow;
    }

    /**
     * setFollow and setFriends are separate: changing one leaves the other as it was.
     */
    public void setFollow(boolean follow) {
        this.follow = follow;
    }

    public boolean isFriends() {
        return friends;
    }

    public void setFriends(boolean friends) {
        this.friends = friends;
    }

    public long getPlayTimes() {
        return playTimes;
    }

    public void setPlayTimes(long playTimes) {
        this.playTimes = playTimes;
    }

    /** the replay's length, in seconds */
    public long getDur() {
        return dur;
    }

    public long getCreateTime() {
        return createTime;
    }

    public int getCommentNum() {
        return commentNum;
    }

    public boolean isPraise() {
        return praise;
    }

    public List<UserRole> getPraiseRoles() {
        return praiseRoles;
    }

    public void setPraiseRoles(List<UserRole> praiseRoles) {
        this.praiseRoles = praiseRoles;
    }

    public String getArea() {
        return area;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public int getLiveNum() {
        return liveNum;
    }

    public int getPraiseNum() {
        return praiseNum;
    }

    /**
     * setPraiseNum and setPraise aren't tied together, so a caller that toggles praise must adjust
     * the count itself.
     */
    public void setPraiseNum(int praiseNum) {
        this.praiseNum = praiseNum;
    }

    public void setPraise(boolean praise) {
        this.praise = praise;
    }

    public String getRecommends() {
        return recommends;
    }

    public long getAssistantRid() {
        return assistantRid;
    }

    public int getViewStatus() {
        return viewStatus;
    }

    public void setViewStatus(int viewStatus) {
        this.viewStatus = viewStatus;
    }

    public int getGainInfo() {
        return gainInfo;
    }

    public double getFee() {
        return fee;
    }

    public List<UserRole> getVisitRoles() {
        return visitRoles;
    }

    public List<Comment> getActions() {
        return actions;
    }

    public List<LiveRewardInfo> getRewardInfos() {
        return rewardInfos;
    }

    public long getPptId() {
        return pptId;
    }

    public int getPptIndex() {
        return pptIndex;
    }

    public String getPpt() {
        return ppt;
    }

    public List<PptInfo> getPptArray() {
        return pptArray;
    }

    public LotterySetInfo getLotterySetting() {
        return lotterySetting;
    }

    public List<UserRole> getWinUsers() {
        return winUsers;
    }

    /** Rooms are the same when their numbers are. */
    @Override
    public boolean equals(Object o) {
        // Two Video objects with the same roomNo are equal even when every other field differs,
        // and a null roomNo is never equal to another room.
        return o instanceof Video && roomNo != null && roomNo.equals(((Video) o).roomNo);
    }

    @Override
    public int hashCode() {
        // Uses the same key as equals, so equal rooms hash alike; a null roomNo hashes to 0.
        return roomNo == null ? 0 : roomNo.hashCode();
    }
}
