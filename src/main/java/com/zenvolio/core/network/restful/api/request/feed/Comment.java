/*
 * Plain holder for one comment and its author, with setters so one can be built locally. iid,
 * imgPath and replyId have setters but no getters here.
 */
package com.zenvolio.core.network.restful.api.request.feed;

/**
 * A comment by a role, maybe a reply to another role's comment; ctime is its time (ms).
 */
public class Comment {

    private long id;
    private long iid;
    private long roleId;
    private String nickName;
    private String imgPath;
    private String comment;
    private long ctime;
    /**
     * replyname and replyId name the comment replied to; unless set they stay null and 0, as for a
     * comment that replies to nothing.
     */
    private String replyname;
    private long replyId;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setIid(long iid) {
        this.iid = iid;
    }

    public long getRoleId() {
        return roleId;
    }

    public void setRoleId(long roleId) {
        this.roleId = roleId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setImgPath(String imgPath) {
        this.imgPath = imgPath;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public long getCtime() {
        return ctime;
    }

    public void setCtime(long ctime) {
        this.ctime = ctime;
    }

    public String getReplyname() {
        return replyname;
    }

    public void setReplyname(String replyname) {
        this.replyname = replyname;
    }

    public void setReplyId(long replyId) {
        this.replyId = replyId;
    }
}
