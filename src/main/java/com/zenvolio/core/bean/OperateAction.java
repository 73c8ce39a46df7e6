package com.zenvolio.core.bean;

/**
 * What a tap on a card does: the action id (aid) and its parameter (p), see
 * {@link com.zenvolio.core.util.protocol.ProtocolHandleManager}.
 */
public class OperateAction {

    private int aid;
    private String con;
    private String p;

    public int getAid() {
        return aid;
    }

    public void setAid(int aid) {
        this.aid = aid;
    }

    public String getCon() {
        return con;
    }

    public void setCon(String con) {
        this.con = con;
    }

    public String getP() {
        return p;
    }

    public void setP(String p) {
        this.p = p;
    }
}
