package com.zenvolio.core.audio.bean.response;

import com.zenvolio.core.network.restful.api.ApiResponse;

/**
 * A new order with the parameters of its WeChat payment: app id (ret1), prepay id (ret),
 * timestamp and sign.
 */
public class PayOrderCreateResponse extends ApiResponse {

    private long orderId;
    private String ret1;
    private String ret;
    private String timestamp;
    private String sign;

    public long getOrderId() {
        return orderId;
    }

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
