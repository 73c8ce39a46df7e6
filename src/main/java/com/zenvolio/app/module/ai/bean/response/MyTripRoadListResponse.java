/*
 * Response envelope for the joined trips; each data entry is an OrderItem from the outdoors
 * module.
 */
package com.zenvolio.app.module.ai.bean.response;

import com.zenvolio.app.module.outdoors.bean.OrderItem;
import com.zenvolio.core.network.restful.api.ApiResponse;

import java.util.List;

/**
 * The trips the role joined.
 */
public class MyTripRoadListResponse extends ApiResponse {

    private List<OrderItem> data;

    public List<OrderItem> getData() {
        return data;
    }
}
