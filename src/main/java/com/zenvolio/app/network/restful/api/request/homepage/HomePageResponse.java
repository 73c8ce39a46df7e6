/*
 * Holds a home page's sections, each a HomeTypeContent, in page_show; HomePageParam names this
 * class as its response type.
 */
package com.zenvolio.app.network.restful.api.request.homepage;

import com.zenvolio.app.module.base.homepage.bean.HomeTypeContent;
import com.zenvolio.core.network.restful.api.ApiResponse;

import java.util.List;

public class HomePageResponse extends ApiResponse {

    private List<HomeTypeContent> page_show;

    public List<HomeTypeContent> getPage_show() {
        return page_show;
    }
}
