package com.zenvolio.app.module.ai.bean;

/**
 * A trip: whether its check-in points are taken in order (isOrder 1), and its results page.
 */
public class TripRoad {

    private int isOrder;
    private String resultUrl;

    public int getIsOrder() {
        return isOrder;
    }

    public String getResultUrl() {
        return resultUrl;
    }
}
