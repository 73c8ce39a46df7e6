/*
 * Keeps one lazily made WeiboShareAPI in a process-wide singleton and sends each share as a single
 * text plus a thumbnail.
 */
package com.zenvolio.core.openapi.weibo;

import android.app.Activity;
import android.graphics.Bitmap;

import com.sina.weibo.sdk.api.share.WeiboShareAPI;

/**
 * Shares to Weibo; Weibo answers by returning to the sharing screen (see {@link #getWeiboShareAPI()}).
 */
public class WeiboShareUtils {

    private static WeiboShareUtils instance;

    private final WeiboShareAPI weiboShareAPI = new WeiboShareAPI();

    public static synchronized WeiboShareUtils getInstance() {
        if (instance == null)
            instance = new WeiboShareUtils();
        return instance;
    }

    public WeiboShareAPI getWeiboShareAPI() {
        return weiboShareAPI;
    }

    public void share(Activity activity, String title, String desc, Bitmap thumb, String link) {
        // Title, description and link are joined with single spaces into one message, so a null
        // part appears as the text null.
        weiboShareAPI.sendRequest(activity, title + " " + desc + " " + link, thumb);
    }
}
