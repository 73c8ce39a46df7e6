package com.zenvolio.core.bean;

/**
 * What a tap on a card does: the action id (aid) and its parameter (p), see
 * {@link com.zenvolio.core.util.protocol.ProtocolHandleManager}.
 */
public class OperateAction {

    private int aid;
    private String p;

    public int getAid() {
        return aid;
    }

    public String getP() {
        return p;
    }
}
