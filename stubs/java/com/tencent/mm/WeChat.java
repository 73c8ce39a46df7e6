// Stand-in for the WeChat app, an outside app (sharing) and a billing service (paying), which
// the app reaches through its openapi.wechat classes. See README.md.
package com.tencent.mm;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

/**
 * Plays WeChat. A share of a link with a title, or of an image, is taken (OK); one without is
 * not (ERR_SENT_FAILED). A payment is never made: it answers {@link #payAnswer}, unpaid
 * (ERR_USER_CANCEL). Answers come on the main thread.
 */
public class WeChat {

    public static final int OK = 0;
    public static final int ERR_USER_CANCEL = -2;
    public static final int ERR_SENT_FAILED = -3;

    public interface Answer {
        void onAnswer(int errCode);
    }

    /** What a payment answers; unpaid. Only tests set it otherwise. */
    public static int payAnswer = ERR_USER_CANCEL;

    /**
     * @param scene 0 a friend's chat, 1 the timeline
     */
    public static void share(String link, String title, String desc, Bitmap thumb, int scene, Answer answer) {
        answer(answer, TextUtils.isEmpty(link) || TextUtils.isEmpty(title) ? ERR_SENT_FAILED : OK);
    }

    public static void shareImage(Bitmap thumb, Bitmap image, int scene, Answer answer) {
        answer(answer, image == null ? ERR_SENT_FAILED : OK);
    }

    public static void pay(String appId, String prepayId, String timestamp, String sign, Answer answer) {
        answer(answer, TextUtils.isEmpty(prepayId) ? ERR_SENT_FAILED : payAnswer);
    }

    private static void answer(final Answer answer, final int errCode) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                answer.onAnswer(errCode);
            }
        });
    }
}
