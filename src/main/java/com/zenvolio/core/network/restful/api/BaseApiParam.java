/*
 * Holds what one request needs: its url, the class its answer is read into, and form parameters as
 * strings. Subclasses set the url and class in their constructors and add typed setters over
 * putParam.
 */
package com.zenvolio.core.network.restful.api;

import java.util.HashMap;
import java.util.Map;

/**
 * One request: its url, the class its JSON answer is read into and its form parameters.
 */
public class BaseApiParam {

    private String url;
    private Class<? extends AbstractResponse> responseClazz;
    /**
     * getParams returns this map itself, which ApiRequest reads when sending.
     */
    private final Map<String, String> params = new HashMap<>();

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Class<? extends AbstractResponse> getResponseClazz() {
        return responseClazz;
    }

    public void setResponseClazz(Class<? extends AbstractResponse> responseClazz) {
        this.responseClazz = responseClazz;
    }

    public void putParam(String key, Object value) {
        // String.valueOf turns each value to text: 12L gives "12" and null gives "null"; the same
        // key replaces the earlier value.
        params.put(key, String.valueOf(value));
    }

    public Map<String, String> getParams() {
        return params;
    }
}
