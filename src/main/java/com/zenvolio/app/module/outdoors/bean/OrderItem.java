package com.zenvolio.app.module.outdoors.bean;

/**
 * An order of the user's: a trip of an activity (its key) or an event (its provider).
 */
public class OrderItem {

    private String title;
    private String desc1;
    private String desc2;
    private String image;
    private String key;
    private String providerId;
    private long tripId;
    private String totalPrice;

    public String getTitle() {
        return title;
    }

    public String getDesc1() {
        return desc1;
    }

    public String getDesc2() {
        return desc2;
    }

    public String getImage() {
        return image;
    }

    public String getKey() {
        return key;
    }

    public String getProviderId() {
        return providerId;
    }

    public long getTripId() {
        return tripId;
    }

    public String getTotalPrice() {
        return totalPrice;
    }
}
