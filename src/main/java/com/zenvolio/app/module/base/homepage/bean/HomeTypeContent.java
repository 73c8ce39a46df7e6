/*
 * Holds one home section: type chooses its card in HomeAdapter, content holds its items, title its
 * footer and percent the banner's image proportion.
 */
package com.zenvolio.app.module.base.homepage.bean;

import java.util.List;

/**
 * A section of the home page: its type (see HomeAdapter), items and footer. percent is the
 * height of its image against the screen width.
 */
public class HomeTypeContent {

    private long id;
    private long iid;
    /**
     * 1, 25, 29 and 30 get cards, 40 as the last section adds the flow tabs, and any other value
     * shows an empty row.
     */
    private int type;
    private boolean combine;
    private boolean setRadius;
    private float percent;
    private HomeTitle title;
    /**
     * May be null; banner and note binding check for that, while the tab bar reads its size
     * directly.
     */
    private List<HomeItemContent> content;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getIid() {
        return iid;
    }

    public void setIid(long iid) {
        this.iid = iid;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isCombine() {
        return combine;
    }

    public void setCombine(boolean combine) {
        this.combine = combine;
    }

    public boolean isSetRadius() {
        return setRadius;
    }

    public void setSetRadius(boolean setRadius) {
        this.setRadius = setRadius;
    }

    public float getPercent() {
        return percent;
    }

    public HomeTitle getTitle() {
        return title;
    }

    public void setTitle(HomeTitle title) {
        this.title = title;
    }

    public List<HomeItemContent> getContent() {
        return content;
    }

    public void setContent(List<HomeItemContent> content) {
        this.content = content;
    }
}
