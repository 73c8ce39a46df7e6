package com.zenvolio.app.network.restful.api.request.account;

import com.google.gson.JsonObject;
import com.zenvolio.core.network.restful.api.ApiResponse;

/**
 * The interest (community) that a scanned code names.
 */
public class InterestGetIdResponse extends ApiResponse {

    private JsonObject interest;

    public JsonObject getInterest() {
        return interest;
    }
}
