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
    private int level;
    private boolean seller;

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

    /**
     * @return 1 for an anchor of a live room, else an assistant
     */
    public int getLevel() {
        return level;
    }

    /**
     * @return whether the role is the one chosen among a room's creators
     */
    public boolean isSeller() {
        return seller;
    }

    public void setSeller(boolean seller) {
        this.seller = seller;
    }

    public Interest getInterest() {
        return interest;
    }
}
