package com.zenvolio.core.bean;

/**
 * What a page asks to share.
 */
public class OperateShareMsg {

    private String title;
    private String desc;
    private String link;
    private String imgUrl;
}
