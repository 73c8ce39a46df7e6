package com.zenvolio.core.network.restful.api.request.account;

import com.zenvolio.core.network.restful.api.ApiResponse;

/**
 * The role's distribution key, which marks the shares it makes.
 */
public class ShareDistrKeyResponse extends ApiResponse {

    private String data;

    public String getData() {
        return data;
    }
}
