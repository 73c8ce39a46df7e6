/*
 * Request for the WeChat payment parameters of an order, answered with
 * WeixinPayOrderCreateResponse. With no token constructor, the access token reaches the server
 * only as the header ApiRequest adds.
 */
package com.zenvolio.core.network.restful.api.request.business;

import com.zenvolio.core.config.Url;
import com.zenvolio.core.network.restful.api.ApiParam;

/**
 * Asks for the WeChat payment of an existing order.
 */
public class WeixinPayOrderCreateParam extends ApiParam {

    public WeixinPayOrderCreateParam() {
        setUrl(Url.WEIXIN_PAY_ORDER_CREATE);
        setResponseClazz(WeixinPayOrderCreateResponse.class);
    }

    public void setIid(long iid) {
        putParam("iid", iid);
    }

    public void setRid(long rid) {
        putParam("rid", rid);
    }

    public void setGid(String gid) {
        putParam("gid", gid);
    }

    public void setSession(String session) {
        putParam("session", session);
    }

    public void setChannel(String channel) {
        putParam("channel", channel);
    }
}
