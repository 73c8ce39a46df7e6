package com.zenvolio.core.network.restful.api.request.livevideo;

import com.zenvolio.core.network.restful.api.ApiResponse;
import com.zenvolio.core.video.bean.Video;

/**
 * A live room's details or its latest state; errorCode "4" says that the live has ended.
 */
public class VideoDetailResponse extends ApiResponse {

    private Video video;
    private String errorCode;

    public Video getVideo() {
        return video;
    }

    public String getErrorCode() {
        return errorCode;
    }
}
