package com.zenvolio.core.network.restful.api.request.update;

/**
 * An ad to pop up. Type 1: text; 2: image and text, content {"image","text"};
 * 3: poster, content is the image url; 4: coupons about to expire, content a list of {@link com.zenvolio.core.bean.CouponsBean}.
 */
public class AppAdData {

    private long id;
    private int type;
    private String content;

    public long getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public String getContent() {
        return content;
    }
}
