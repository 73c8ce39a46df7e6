/*
 * Builds a check-in point's QR content through setters alone, with no getters, so code here only
 * writes it. The nested Info carries the interest, role, trip and point ids.
 */
package com.zenvolio.app.module.ai.bean;

/**
 * The content of a check-in point's QR code, which the scanner reads (ProtocolAnalysis, type 6).
 */
public class TripQcCode {

    private int type;
    private String schemeName;
    private Info data;

    public void setType(int type) {
        this.type = type;
    }

    public void setSchemeName(String schemeName) {
        this.schemeName = schemeName;
    }

    public void setData(Info data) {
        this.data = data;
    }

    /**
     * Static, so an Info can be built on its own and then handed to setData.
     */
    public static class Info {

        private long iid;
        private long rid;
        private long tripId;
        private long addrId;

        public void setIid(long iid) {
            this.iid = iid;
        }

        public void setRid(long rid) {
            this.rid = rid;
        }

        public void setTripId(long tripId) {
            this.tripId = tripId;
        }

        public void setAddrId(long addrId) {
            this.addrId = addrId;
        }
    }
}
