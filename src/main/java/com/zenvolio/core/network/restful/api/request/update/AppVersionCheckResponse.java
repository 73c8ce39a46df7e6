package com.zenvolio.core.network.restful.api.request.update;

import com.zenvolio.core.network.restful.api.ApiResponse;

import java.util.List;

/**
 * Answer of the version check: whether a newer version is out, whether updating is forced,
 * and the ads to pop up.
 */
public class AppVersionCheckResponse extends ApiResponse {

    private boolean update;
    private boolean flag;
    private AppVersion appNewVersion;
    private List<AppAdData> adsList;

    public boolean isUpdate() {
        return update;
    }

    public boolean isFlag() {
        return flag;
    }

    public AppVersion getAppNewVersion() {
        return appNewVersion;
    }

    public List<AppAdData> getAdsList() {
        return adsList;
    }
}
