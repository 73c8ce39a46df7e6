/*
 * Builds one share bundle from the link, title, image, app name and description and hands it to
 * Tencent's share call, either to a QQ chat or to QZone. Both targets use the same bundle builder,
 * and QQ reports the outcome through the given listener.
 */
package com.zenvolio.core.openapi.qq;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

/**
 * Shares a link to QQ or QZone; QQ answers through the listener.
 */
public class QQShareUtils {

    public static void shareToQQ(Activity activity, String link, String title, String imgUrl, String appName,
                                 String desc, IUiListener listener) {
        Tencent.shareToQQ(activity, params(link, title, imgUrl, appName, desc), listener);
    }

    public static void shareToQZone(Activity activity, String link, String title, String imgUrl, String appName,
                                    String desc, IUiListener listener) {
        Tencent.shareToQzone(activity, params(link, title, imgUrl, appName, desc), listener);
    }

    /**
     * Both targets get the same keys: the link goes under targetUrl and the description under
     * summary.
     */
    private static Bundle params(String link, String title, String imgUrl, String appName, String desc) {
        Bundle params = new Bundle();
        params.putString("targetUrl", link);
        params.putString("title", title);
        params.putString("imageUrl", imgUrl);
        params.putString("appName", appName);
        params.putString("summary", desc);
        return params;
    }
}
