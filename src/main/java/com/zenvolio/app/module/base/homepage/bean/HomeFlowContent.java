/*
 * Holds one flow row's title, image address and tap action, which HomeAdapter shows in a single
 * grid column and runs on tap.
 */
package com.zenvolio.app.module.base.homepage.bean;

import com.zenvolio.core.bean.OperateAction;

/**
 * An item of a flow tab's two-column list.
 */
public class HomeFlowContent {

    private String title;
    private String image;
    private OperateAction action;

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }

    public OperateAction getAction() {
        return action;
    }
}
