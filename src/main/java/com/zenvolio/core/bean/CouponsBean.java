package com.zenvolio.core.bean;

/**
 * A coupon of the user's that is about to expire.
 */
public class CouponsBean {

    private String name;
    private String money;
    private String endTime;

    public String getName() {
        return name;
    }

    public String getMoney() {
        return money;
    }

    public String getEndTime() {
        return endTime;
    }
}
