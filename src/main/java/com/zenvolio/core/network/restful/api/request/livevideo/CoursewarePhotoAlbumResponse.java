/*
 * Same page shape as the folder list: the files sit under t.content, and getT is null when the
 * answer has no t.
 */
package com.zenvolio.core.network.restful.api.request.livevideo;

import com.zenvolio.core.network.restful.api.ApiResponse;

import java.util.List;

/**
 * A page of a courseware folder's files.
 */
public class CoursewarePhotoAlbumResponse extends ApiResponse {

    private Page t;

    public Page getT() {
        return t;
    }

    public static class Page {
        private List<CoursewarePhotoItem> content;

        public List<CoursewarePhotoItem> getContent() {
            return content;
        }
    }
}
