package com.zenvolio.core.network.restful.api.request.livevideo;

import com.zenvolio.core.config.Url;
import com.zenvolio.core.network.restful.api.BaseApiParam;

/**
 * A page (10 a page) of an interest's live rooms and replays, of one tag when it is given.
 */
public class LiveVideoParam extends BaseApiParam {

    public LiveVideoParam() {
        setUrl(Url.VIDEO_LIST);
        setResponseClazz(VideoListResponse.class);
    }

    public void setIid(String iid) {
        putParam("iid", iid);
    }

    public void setRid(long rid) {
        putParam("rid", rid);
    }

    public void setTag(String tag) {
        if (tag != null)
            putParam("tag", tag);
    }

    public void setPageNo(int pageNo) {
        putParam("pageNo", pageNo);
    }
}
