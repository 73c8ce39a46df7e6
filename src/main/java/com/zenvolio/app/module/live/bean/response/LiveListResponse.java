/*
 * Wraps one page of live rooms, each a LiveInfo, in the single field t, which getT reads.
 */
package com.zenvolio.app.module.live.bean.response;

import com.zenvolio.app.module.live.bean.LiveInfo;
import com.zenvolio.core.network.restful.api.AbstractResponse;

import java.util.List;

/**
 * A page of live rooms.
 */
public class LiveListResponse extends AbstractResponse {

    private List<LiveInfo> t;

    public List<LiveInfo> getT() {
        return t;
    }
}
