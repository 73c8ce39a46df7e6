/*
 * Wraps one page of a flow tab as HomeFlowContent entries in t, read through getT, alongside the
 * ApiResponse fields.
 */
package com.zenvolio.app.network.restful.api.request.homepage;

import com.zenvolio.app.module.base.homepage.bean.HomeFlowContent;
import com.zenvolio.core.network.restful.api.ApiResponse;

import java.util.List;

/**
 * A page of a flow tab.
 */
public class HomeFlowResponse extends ApiResponse {

    private List<HomeFlowContent> t;

    public List<HomeFlowContent> getT() {
        return t;
    }
}
