/*
 * Holds one page of live rooms and replays as parsed from the video list answer; it only exposes
 * that list.
 */
package com.zenvolio.core.network.restful.api.request.livevideo;

import com.zenvolio.core.network.restful.api.ApiResponse;
import com.zenvolio.core.video.bean.Video;

import java.util.List;

/**
 * A page of live rooms and replays.
 */
public class VideoListResponse extends ApiResponse {

    private List<Video> videos;

    public List<Video> getVideos() {
        return videos;
    }
}
