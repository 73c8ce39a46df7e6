package com.zenvolio.core.network.restful.api;

/**
 * A request built by its caller: the url and answer class given or set, and the access token
 * when it is handed in.
 */
public class ApiParam extends BaseApiParam {

    public ApiParam() {
    }

    public ApiParam(String accessToken) {
        putParam("accessToken", accessToken);
    }

    public ApiParam(String url, Class<? extends AbstractResponse> responseClazz) {
        setUrl(url);
        setResponseClazz(responseClazz);
    }
}
