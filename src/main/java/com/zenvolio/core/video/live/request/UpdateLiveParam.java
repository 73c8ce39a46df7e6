package com.zenvolio.core.video.live.request;

import com.zenvolio.core.config.Url;
import com.zenvolio.core.network.restful.api.ApiResponse;
import com.zenvolio.core.network.restful.api.BaseApiParam;

/**
 * Changes one of the role's rooms: its status (2 a replay, 4 deleted) and, when it is published,
 * what it shows.
 */
public class UpdateLiveParam extends BaseApiParam {

    public UpdateLiveParam() {
        setUrl(Url.UPDATE_LIVE);
        setResponseClazz(ApiResponse.class);
    }

    public void setIid(long iid) {
        putParam("iid", iid);
    }

    public void setRid(long rid) {
        putParam("rid", rid);
    }

    public void setRoomNo(String roomNo) {
        putParam("roomNo", roomNo);
    }

    public void setStatus(int status) {
        putParam("status", status);
    }
}
