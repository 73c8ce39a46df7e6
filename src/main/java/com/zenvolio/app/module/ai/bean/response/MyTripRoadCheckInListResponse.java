/*
 * Response envelope whose data list holds a trip's check-in points as TrackPoint items.
 */
package com.zenvolio.app.module.ai.bean.response;

import com.zenvolio.app.module.ai.bean.TrackPoint;
import com.zenvolio.core.network.restful.api.ApiResponse;

import java.util.List;

/**
 * The check-in points of a trip.
 */
public class MyTripRoadCheckInListResponse extends ApiResponse {

    private List<TrackPoint> data;

    public List<TrackPoint> getData() {
        return data;
    }
}
