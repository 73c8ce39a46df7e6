/*
 * Response envelope whose t holds one TripRoad, read by the trip screen's loadTrip.
 */
package com.zenvolio.app.module.ai.bean.response;

import com.zenvolio.app.module.ai.bean.TripRoad;
import com.zenvolio.core.network.restful.api.ApiResponse;

public class TripRoadResponse extends ApiResponse {

    private TripRoad t;

    public TripRoad getT() {
        return t;
    }
}
