package com.zenvolio.core.network.restful.api.request.account;

/**
 * The signed-in user's role in one interest (community).
 */
public class UserRole {

    private long id;
    private String nickname;
    private String imgPath;
    private long interestId;
    private Interest interest;

    public long getId() {
        return id;
    }

    public String getNickname() {
        return nickname;
    }

    public String getImgPath() {
        return imgPath;
    }

    public long getInterestId() {
        return interestId;
    }

    public Interest getInterest() {
        return interest;
    }
}
