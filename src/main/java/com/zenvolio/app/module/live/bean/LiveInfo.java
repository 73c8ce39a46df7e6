/*
 * Plain data holder for one live room: ids, texts, images, access rules, fee and start time.
 * Several fields hold raw JSON or comma-joined text that callers must parse themselves. Some
 * fields have only a setter here and some only a getter. getFee and getFeePrice both return the
 * same fee field.
 */
package com.zenvolio.app.module.live.bean;

/**
 * A live room. viewStatus: 0 open, 1 password then fee, 2 password or fee, 3 fee, 4 password.
 * location is JSON {addr, lat, lng}; subjects JSON {"subjectText" or "text"}; anchors and
 * assistant JSON lists [{rid, img, name}]; tags split by commas.
 */
public class LiveInfo {

    /**
     * Passed by LiveListAdapter to H5LiveDetailActivity to open this room's page.
     */
    private long id;
    private long iid;
    private long rid;
    private String title;
    private String name;
    private String hdImg;
    private String poster;
    /**
     * Read together with fee and password, by the codes listed on the class.
     */
    private int viewStatus;
    private double fee;
    private String password;
    private String subjects;
    private String tags;
    private String location;
    private String anchors;
    private String assistant;
    /**
     * Read by LiveListAdapter, which formats it with CommonTimeUtils.formatTime and appends 开播.
     */
    private long startTime;
    private int gainInfo;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setIid(long iid) {
        this.iid = iid;
    }

    public long getRid() {
        return rid;
    }

    public void setRid(long rid) {
        this.rid = rid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setHdImg(String hdImg) {
        this.hdImg = hdImg;
    }

    public String getPoster() {
        return poster;
    }

    public void setPoster(String poster) {
        this.poster = poster;
    }

    public int getViewStatus() {
        return viewStatus;
    }

    public void setViewStatus(int viewStatus) {
        this.viewStatus = viewStatus;
    }

    public double getFee() {
        return fee;
    }

    /**
     * The fee, under the name the edit form reads it by.
     */
    public double getFeePrice() {
        return fee;
    }

    public void setFee(double fee) {
        this.fee = fee;
    }

    public String getPassword() {
        return password;
    }

    public String getSubjects() {
        return subjects;
    }

    public void setSubjects(String subjects) {
        this.subjects = subjects;
    }

    public String getTags() {
        return tags;
    }

    public String getLocation() {
        return location;
    }

    public String getAnchors() {
        return anchors;
    }

    public void setAnchors(String anchors) {
        this.anchors = anchors;
    }

    public String getAssistant() {
        return assistant;
    }

    public void setAssistant(String assistant) {
        this.assistant = assistant;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setGainInfo(int gainInfo) {
        this.gainInfo = gainInfo;
    }
}
