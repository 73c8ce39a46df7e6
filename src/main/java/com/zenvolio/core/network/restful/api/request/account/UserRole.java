package com.zenvolio.core.network.restful.api.request.account;

/**
 * The signed-in user's role in one interest (community).
 */
public class UserRole {

    private long id;
    private long interestId;
    private Interest interest;

    public long getId() {
        return id;
    }

    public long getInterestId() {
        return interestId;
    }

    public Interest getInterest() {
        return interest;
    }
}
