package com.zenvolio.app.module.base.homepage.bean;

import com.zenvolio.core.bean.OperateAction;

/**
 * A section's footer: its text (desc) and the action a tap on it runs. showType 2 puts it
 * under the last card of a split section.
 */
public class HomeTitle {

    private OperateAction action;
    private String desc;
    private int showType;

    public OperateAction getAction() {
        return action;
    }

    public void setAction(OperateAction action) {
        this.action = action;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public int getShowType() {
        return showType;
    }
}
