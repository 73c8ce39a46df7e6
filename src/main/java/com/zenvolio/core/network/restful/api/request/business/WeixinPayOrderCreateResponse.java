package com.zenvolio.core.network.restful.api.request.business;

import com.zenvolio.core.network.restful.api.ApiResponse;

/**
 * The parameters of an order's WeChat payment: app id (ret1), prepay id (ret), timestamp and sign.
 */
public class WeixinPayOrderCreateResponse extends ApiResponse {

    private String ret1;
    private String ret;
    private String timestamp;
    private String sign;

    public String getRet1() {
        return ret1;
    }

    public String getRet() {
        return ret;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getSign() {
        return sign;
    }
}
