// Stand-in for the QQ open SDK (not served by any registry; QQ is an outside app):
// only the members the app calls. See README.md.
package com.tencent.tauth;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

/**
 * Plays QQ: it takes a share of a link ("targetUrl") with a "title", and answers on the main
 * thread: complete, or an error when the link or the title is missing.
 */
public class Tencent {

    public static void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        answer(params, listener);
    }

    public static void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        answer(params, listener);
    }

    private static void answer(final Bundle params, final IUiListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(params.getString("targetUrl")) || TextUtils.isEmpty(params.getString("title")))
                    listener.onError(new UiError(-6, "分享内容不完整"));
                else
                    listener.onComplete(params);
            }
        });
    }
}
