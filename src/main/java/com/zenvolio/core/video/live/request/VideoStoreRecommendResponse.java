package com.zenvolio.core.video.live.request;

import com.zenvolio.core.network.restful.api.ApiResponse;

/**
 * The answer to saving what a live room recommends.
 */
public class VideoStoreRecommendResponse extends ApiResponse {
}
