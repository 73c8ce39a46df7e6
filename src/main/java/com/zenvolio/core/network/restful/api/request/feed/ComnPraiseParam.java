/*
 * Request for a like whose access token goes as a form parameter, through ApiParam's constructor,
 * besides the header ApiRequest adds. The answer is a plain ApiResponse.
 */
package com.zenvolio.core.network.restful.api.request.feed;

import com.zenvolio.core.config.Url;
import com.zenvolio.core.network.restful.api.ApiParam;
import com.zenvolio.core.network.restful.api.ApiResponse;

/**
 * Likes what the key point names, as a role of an interest.
 */
public class ComnPraiseParam extends ApiParam {

    public ComnPraiseParam(String accessToken) {
        super(accessToken);
        setUrl(Url.COMN_PRAISE);
        setResponseClazz(ApiResponse.class);
    }

    public void setApiIid(long iid) {
        putParam("iid", iid);
    }

    public void setApiRid(long rid) {
        putParam("rid", rid);
    }

    public void setApiKeyPoint(String keyPoint) {
        putParam("keyPoint", keyPoint);
    }
}
