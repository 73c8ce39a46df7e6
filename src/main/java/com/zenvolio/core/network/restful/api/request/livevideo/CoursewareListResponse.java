/*
 * The folders sit under t.content, one page of them; getT returns null when the answer carries no
 * t.
 */
package com.zenvolio.core.network.restful.api.request.livevideo;

import com.zenvolio.core.network.restful.api.ApiResponse;
import com.zenvolio.core.video.bean.Courseware;

import java.util.List;

/**
 * A page of courseware folders.
 */
public class CoursewareListResponse extends ApiResponse {

    private Page t;

    public Page getT() {
        return t;
    }

    public static class Page {

        private List<Courseware> content;

        public List<Courseware> getContent() {
            return content;
        }
    }
}
