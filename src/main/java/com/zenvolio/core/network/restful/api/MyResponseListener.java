package com.zenvolio.core.network.restful.api;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Response;
import com.zenvolio.core.activity.SuperActivity;
import com.zenvolio.core.util.BaseUtils;

/**
 * Ends the request's progress and, unless told to stay silent, shows the server's message
 * of a failed answer. Subclasses call super first, then read the answer.
 */
public class MyResponseListener<T> implements Response.Listener<T> {

    protected Context context;
    private final boolean showToast;

    public MyResponseListener(Context context) {
        this(context, true);
    }

    public MyResponseListener(Context context, boolean showToast) {
        this.context = context;
        this.showToast = showToast;
    }

    @Override
    public void onResponse(T response) {
        if (context instanceof SuperActivity)
            ((SuperActivity) context).dismissProgress();
        if (showToast && response instanceof AbstractResponse) {
            AbstractResponse answer = (AbstractResponse) response;
            if (!answer.isSuccess() && !TextUtils.isEmpty(answer.getMsg()))
                BaseUtils.showToast(context, answer.getMsg());
        }
    }
}
