package com.zenvolio.core.openapi.wechat;

import com.tencent.mm.WeChat;

/**
 * Asks WeChat to pay an order; the answer goes to the PayCallback set on {@link WeixinShareUtils}.
 */
public class WeixinPayUtils {

    public void payReq(String partnerId, String nonceStr, String appId, String prepayId, String timestamp, String sign) {
        WeChat.pay(appId, prepayId, timestamp, sign, new WeChat.Answer() {
            @Override
            public void onAnswer(int errCode) {
                WeixinShareUtils.getInstance().payResult(errCode);
            }
        });
    }
}
