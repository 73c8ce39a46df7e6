/*
 * Carries a route point as the server describes it, plus fields that setters change on the device
 * after loading: checked state, update time, the all flag, distance, and three flags that default
 * to false. Being Serializable, a point can be put into an Intent, as the share card's point is.
 */
package com.zenvolio.app.module.ai.bean;

import java.io.Serializable;

/**
 * A point of a trip's route. type 0 is a vertex of the route's line; above 0 a marker: 1 a
 * point with content (and maybe an audio guide), 2 a check-in point, 3-9 facilities. ext is
 * JSON {"desc", "title"}. The distance from the device is unknown (the largest value) until a
 * location fix.
 */
public class TrackPoint implements Serializable {

    private long id;
    /**
     * Boxed, so an absent group reads as null rather than 0.
     */
    private Long groupId;
    private int type;
    private String title;
    private String desc;
    private String ext;
    private String cover;
    private String audio;
    private int dtype;
    private long did;
    private double lat;
    private double lng;
    /**
     * Changed locally through setChecked after a check-in.
     */
    private int checked;
    private long updateTime;
    /**
     * Boxed and null until setAll; callers must test getAll for null before unboxing it.
     */
    private Boolean all;
    /**
     * Starts at the largest double, so every measured distance compares smaller than an unknown
     * one.
     */
    private double distance = Double.MAX_VALUE;
    private boolean prevHasNotChecked;
    private boolean hasAutoPlayed;
    private boolean imgDownloaded;

    public long getId() {
        return id;
    }

    public Long getGroupId() {
        return groupId;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getExt() {
        return ext;
    }

    public String getCover() {
        return cover;
    }

    public String getAudio() {
        return audio;
    }

    public int getDtype() {
        return dtype;
    }

    public long getDid() {
        return did;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public int getChecked() {
        return checked;
    }

    public void setChecked(int checked) {
        this.checked = checked;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public Boolean getAll() {
        return all;
    }

    /**
     * Takes a primitive, so once it has been set, all is never null again.
     */
    public void setAll(boolean all) {
        this.all = all;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public boolean isPrevHasNotChecked() {
        return prevHasNotChecked;
    }

    public void setPrevHasNotChecked(boolean prevHasNotChecked) {
        this.prevHasNotChecked = prevHasNotChecked;
    }

    public boolean isHasAutoPlayed() {
        return hasAutoPlayed;
    }

    public void setHasAutoPlayed(boolean hasAutoPlayed) {
        this.hasAutoPlayed = hasAutoPlayed;
    }

    public void setImgDownloaded(boolean imgDownloaded) {
        this.imgDownloaded = imgDownloaded;
    }
}
