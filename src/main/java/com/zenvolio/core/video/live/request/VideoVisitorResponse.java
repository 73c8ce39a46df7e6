/*
 * One page of a room's viewers, returned by getT, which is null when the answer filled no list.
 */
package com.zenvolio.core.video.live.request;

import com.zenvolio.core.network.restful.api.ApiResponse;
import com.zenvolio.core.network.restful.api.request.account.UserRole;

import java.util.ArrayList;

/**
 * A page of a room's viewers.
 */
public class VideoVisitorResponse extends ApiResponse {

    private ArrayList<UserRole> t;

    public ArrayList<UserRole> getT() {
        return t;
    }
}
