/*
 * Response envelope for a trip's points, route vertices and markers alike, in one data list.
 */
package com.zenvolio.app.module.ai.bean.response;

import com.zenvolio.app.module.ai.bean.TrackPoint;
import com.zenvolio.core.network.restful.api.ApiResponse;

import java.util.List;

/**
 * All the points of a trip.
 */
public class TrackPointListResponse extends ApiResponse {

    private List<TrackPoint> data;

    public List<TrackPoint> getData() {
        return data;
    }
}
