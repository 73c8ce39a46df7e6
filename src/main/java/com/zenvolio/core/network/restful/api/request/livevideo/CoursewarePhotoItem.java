package com.zenvolio.core.network.restful.api.request.livevideo;

/**
 * A file of a courseware folder; type 1 is a picture.
 */
public class CoursewarePhotoItem {

    private int type;
    private String url;

    public int getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }
}
