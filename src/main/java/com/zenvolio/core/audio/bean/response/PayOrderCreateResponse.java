package com.zenvolio.core.audio.bean.response;

import com.zenvolio.core.network.restful.api.request.business.WeixinPayOrderCreateResponse;

/**
 * A new order with the parameters of its WeChat payment.
 */
public class PayOrderCreateResponse extends WeixinPayOrderCreateResponse {

    private long orderId;

    public long getOrderId() {
        return orderId;
    }
}
