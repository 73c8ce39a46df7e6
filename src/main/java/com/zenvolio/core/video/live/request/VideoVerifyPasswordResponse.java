package com.zenvolio.core.video.live.request;

import com.zenvolio.core.network.restful.api.ApiResponse;

/**
 * Whether the password opens the live room.
 */
public class VideoVerifyPasswordResponse extends ApiResponse {

    private boolean t;

    public boolean getT() {
        return t;
    }
}
