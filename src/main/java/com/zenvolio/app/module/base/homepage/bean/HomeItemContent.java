/*
 * Holds one item of a home section: read-only details plus three like fields with setters
 * (praiseNum, isPraise, praises), so a like can be recorded on the item itself. HomeAdapter reads
 * id and isPraise for the note's like button and image for banner pages.
 */
package com.zenvolio.app.module.base.homepage.bean;

import com.zenvolio.core.bean.OperateAction;

import java.util.List;

/**
 * An item of a home section: a note, a live, a sales campaign or a banner image, with its likes.
 */
public class HomeItemContent {

    private long id;
    private long iid;
    private String iname;
    private String title;
    /**
     * The banner section turns each item's image into one pager page, in list order.
     */
    private String image;
    private OperateAction action;
    private long startTime;
    private String leaderHead;
    private String leaderName;
    private long leaderRid;
    private String leaderLabel;
    private String address;
    private String costv2;
    private int tripDur;
    private List<String> labels;
    private int praiseNum;
    /**
     * Only an item with false here starts a like from the note card; setIsPraise is the only
     * member that changes it.
     */
    private boolean isPraise;
    /**
     * Avatars of roles that liked the item, replaced whole through setPraises.
     */
    private List<GoodsRecommendBean> praises;

    public long getId() {
        return id;
    }

    public long getIid() {
        return iid;
    }

    public String getIname() {
        return iname;
    }

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }

    public OperateAction getAction() {
        return action;
    }

    public long getStartTime() {
        return startTime;
    }

    public String getLeaderHead() {
        return leaderHead;
    }

    public String getLeaderName() {
        return leaderName;
    }

    public long getLeaderRid() {
        return leaderRid;
    }

    public String getLeaderLabel() {
        return leaderLabel;
    }

    public String getAddress() {
        return address;
    }

    public String getCostv2() {
        return costv2;
    }

    public int getTripDur() {
        return tripDur;
    }

    public List<String> getLabels() {
        return labels;
    }

    public int getPraiseNum() {
        return praiseNum;
    }

    public void setPraiseNum(int praiseNum) {
        this.praiseNum = praiseNum;
    }

    public boolean isPraise() {
        return isPraise;
    }

    public void setIsPraise(boolean isPraise) {
        this.isPraise = isPraise;
    }

    public List<GoodsRecommendBean> getPraises() {
        return praises;
    }

    public void setPraises(List<GoodsRecommendBean> praises) {
        this.praises = praises;
    }
}
