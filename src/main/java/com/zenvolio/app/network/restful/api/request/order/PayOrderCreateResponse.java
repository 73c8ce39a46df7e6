package com.zenvolio.app.network.restful.api.request.order;

/**
 * A new order with its WeChat payment: the core's answer, under the app's name.
 */
public class PayOrderCreateResponse extends com.zenvolio.core.audio.bean.response.PayOrderCreateResponse {
}
