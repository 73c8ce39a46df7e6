// Stand-in for the Sina Weibo SDK's share API (the served SDK has another API; Weibo is an
// outside app): only the members the app calls. See README.md.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;

/**
 * Plays Weibo: it takes a share and returns to the sharing screen as Weibo does, with an
 * intent of the action {@link #ACTION_SDK_REQ_ACTIVITY} that carries its answer (errCode 0, or
 * an error when the text is empty), which {@link #handleWeiboResponse} reads.
 */
public class WeiboShareAPI {

    public static final String ACTION_SDK_REQ_ACTIVITY = "com.sina.weibo.sdk.action.ACTION_SDK_REQ_ACTIVITY";

    public void sendRequest(Activity activity, String text, Bitmap image) {
        boolean shared = !TextUtils.isEmpty(text);
        Intent answer = new Intent(ACTION_SDK_REQ_ACTIVITY).setClass(activity, activity.getClass())
                .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                .putExtra("_weibo_resp_errcode", shared ? 0 : 2)
                .putExtra("_weibo_resp_errstr", shared ? null : "分享内容为空");
        activity.startActivity(answer);
    }

    /**
     * @return whether the intent carried Weibo's answer
     */
    public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
        if (intent == null || !intent.hasExtra("_weibo_resp_errcode"))
            return false;
        BaseResponse response = new BaseResponse();
        response.errCode = intent.getIntExtra("_weibo_resp_errcode", -1);
        response.errMsg = intent.getStringExtra("_weibo_resp_errstr");
        handler.onResponse(response);
        return true;
    }
}
