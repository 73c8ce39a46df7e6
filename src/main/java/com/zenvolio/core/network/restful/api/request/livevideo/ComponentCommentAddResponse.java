/*
 * Filled from the add-comment answer; both fields stay 0 when the JSON lacks them.
 */
package com.zenvolio.core.network.restful.api.request.livevideo;

import com.zenvolio.core.network.restful.api.ApiResponse;

/**
 * The new comment's id and time.
 */
public class ComponentCommentAddResponse extends ApiResponse {

    private long id;
    private long timestamp;

    public long getId() {
        return id;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
