package com.zenvolio.app.module.ai.bean.response;

import com.zenvolio.core.network.restful.api.ApiResponse;

import java.util.Map;

/**
 * A check-in's result: "checkInTime" (ms) and "all" (above 0 once every point is checked in).
 */
public class MyTripRoadCheckInResponse extends ApiResponse {

    private Map t;

    public Map getT() {
        return t;
    }
}
