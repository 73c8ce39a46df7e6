package com.zenvolio.core.openapi.wechat;

import android.graphics.Bitmap;

import com.tencent.mm.WeChat;

/**
 * Shares to WeChat and hands WeChat's answers on: a share's to the {@link Callback}, a
 * payment's to the {@link PayCallback}.
 */
public class WeixinShareUtils {

    public interface Callback {
        void onSuccess();

        void onFailure();
    }

    private static WeixinShareUtils instance;

    private Callback callback;
    private PayCallback payCallBack;

    public static synchronized WeixinShareUtils getInstance() {
        if (instance == null)
            instance = new WeixinShareUtils();
        return instance;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void setPayCallBack(PayCallback payCallBack) {
        this.payCallBack = payCallBack;
    }

    /**
     * @param scene 0 a friend's chat, 1 the timeline
     */
    public void share(String link, String title, String desc, Bitmap thumb, int scene) {
        WeChat.share(link, title, desc, thumb, scene, answer);
    }

    /** hands WeChat's answer to a share to the callback */
    private final WeChat.Answer answer = new WeChat.Answer() {
        @Override
        public void onAnswer(int errCode) {
            if (callback == null)
                return;
            if (errCode == WeChat.OK)
                callback.onSuccess();
            else
                callback.onFailure();
        }
    };

    /**
     * @param scene 0 a friend's chat, 1 the timeline
     */
    public void shareImage(Bitmap thumb, Bitmap image, int scene) {
        WeChat.shareImage(thumb, image, scene, answer);
    }

    void payResult(int errCode) {
        if (payCallBack != null)
            payCallBack.call(errCode);
    }
}
