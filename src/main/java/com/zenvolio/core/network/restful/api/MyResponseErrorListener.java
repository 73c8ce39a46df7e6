/*
 * Volley error handler that pairs with MyResponseListener: it dismisses the progress of a
 * SuperActivity context and shows a fixed failure toast unless built with showToast false. The
 * error's details are not read.
 */
package com.zenvolio.core.network.restful.api;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zenvolio.core.activity.SuperActivity;
import com.zenvolio.core.util.BaseUtils;

/**
 * Ends the request's progress and, unless told to stay silent, tells the user that the
 * request failed.
 */
public class MyResponseErrorListener implements Response.ErrorListener {

    /**
     * Only a SuperActivity gets its progress dismissed; any other context just gets the toast.
     */
    protected Context context;
    private final boolean showToast;

    public MyResponseErrorListener(Context context) {
        this(context, true);
    }

    public MyResponseErrorListener(Context context, boolean showToast) {
        this.context = context;
        this.showToast = showToast;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        if (context instanceof SuperActivity)
            ((SuperActivity) context).dismissProgress();
        // One fixed message for every kind of VolleyError.
        if (showToast)
            BaseUtils.showToast(context, "网络连接失败，请稍后重试");
    }
}
