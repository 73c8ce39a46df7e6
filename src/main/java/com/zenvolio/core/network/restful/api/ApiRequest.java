/*
 * Turns a BaseApiParam into a Volley POST: the url is read from the param at construction, the
 * form body from its params and the answer type from its response class. Volley calls getParams
 * and getHeaders when sending, parseNetworkResponse on its worker thread, and deliverResponse with
 * the parsed object; a parse failure goes to the error listener as a ParseError.
 */
package com.zenvolio.core.network.restful.api;

import android.content.Context;
import android.content.pm.PackageManager;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.zenvolio.core.BaseApplication;
import com.zenvolio.core.util.MyGsonUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * A form POST of a {@link BaseApiParam}; the JSON answer is read into its response class.
 * The signed-in user's access token and the app's version code go along as headers.
 */
public class ApiRequest<T> extends Request<T> {

    /**
     * Read again at send and parse time, so parameters added after construction still go out,
     * while the url is fixed by then.
     */
    private final BaseApiParam apiParam;
    private final MyResponseListener<T> listener;

    public ApiRequest(BaseApiParam apiParam, MyResponseListener<T> listener, MyResponseErrorListener errorListener) {
        super(Method.POST, apiParam.getUrl(), errorListener);
        this.apiParam = apiParam;
        this.listener = listener;
        // Caching is off, so each request goes to the network.
        setShouldCache(false);
    }

    @Override
    protected Map<String, String> getParams() {
        // Volley form-encodes this map as the POST body.
        return apiParam.getParams();
    }

    @Override
    public Map<String, String> getHeaders() {
        // Rebuilt on every call, so the token current at send time is sent; with no token the
        // header is left out rather than sent empty.
        Map<String, String> headers = new HashMap<>();
        String accessToken = BaseApplication.getAccessToken();
        if (accessToken != null)
            headers.put("accessToken", accessToken);
        Context context = BaseApplication.getContext();
        try {
            headers.put("versionCode", String.valueOf(context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionCode));
        } catch (PackageManager.NameNotFoundException e) {
            // the app's own package is always there
        }
        return headers;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            // Decodes with the charset from the Content-Type header, or UTF-8 when it names none.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            // If the JSON does not fit the response class, Gson throws and the catch turns it into
            // a ParseError, so the error listener runs instead of the listener.
            T t = (T) MyGsonUtils.gson.fromJson(json, apiParam.getResponseClazz());
            return Response.success(t, HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        listener.onResponse(response);
    }
}
