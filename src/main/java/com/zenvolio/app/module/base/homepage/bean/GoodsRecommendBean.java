package com.zenvolio.app.module.base.homepage.bean;

/**
 * A role that liked an item, with its avatar.
 */
public class GoodsRecommendBean {

    private long rid;
    private String img_path;

    public void setRid(long rid) {
        this.rid = rid;
    }

    public void setImg_path(String img_path) {
        this.img_path = img_path;
    }
}
