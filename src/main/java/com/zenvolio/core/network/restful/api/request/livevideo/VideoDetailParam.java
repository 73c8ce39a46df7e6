package com.zenvolio.core.network.restful.api.request.livevideo;

import com.zenvolio.core.config.Url;
import com.zenvolio.core.network.restful.api.ApiParam;

/**
 * A live room (or its replay) as a role of an interest sees it.
 */
public class VideoDetailParam extends ApiParam {

    public VideoDetailParam() {
        setUrl(Url.VIDEO_DETAIL);
        setResponseClazz(VideoDetailResponse.class);
    }

    public void setRoomNo(String roomNo) {
        putParam("roomNo", roomNo);
    }

    public void setRid(String rid) {
        putParam("rid", rid);
    }

    public void setIid(String iid) {
        putParam("iid", iid);
    }
}
