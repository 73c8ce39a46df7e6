package com.zenvolio.app.module.live.bean.response;

import com.zenvolio.core.network.restful.api.AbstractResponse;

/**
 * The id of the live room created or saved.
 */
public class LiveCreateResponse extends AbstractResponse {

    private long t;

    public long getT() {
        return t;
    }
}
