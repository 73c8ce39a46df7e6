/*
 * Builds the home-page request. The constructor fixes the URL and names HomePageResponse as the
 * class the answer is parsed into. Each setter then adds one parameter by key.
 */
package com.zenvolio.app.network.restful.api.request.homepage;

import com.zenvolio.app.config.Url;
import com.zenvolio.core.network.restful.api.ApiParam;

/**
 * Asks for the sections of a home page.
 */
public class HomePageParam extends ApiParam {

    public HomePageParam() {
        setUrl(Url.HOME_PAGE_URL);
        setResponseClazz(HomePageResponse.class);
    }

    public void setIid(String iid) {
        putParam("iid", iid);
    }

    public void setRoleId(String roleId) {
        // Sent under the key rid, not roleId.
        putParam("rid", roleId);
    }

    public void setType(String type) {
        putParam("type", type);
    }

    public void setDistrictName(String districtName) {
        putParam("districtName", districtName);
    }
}
