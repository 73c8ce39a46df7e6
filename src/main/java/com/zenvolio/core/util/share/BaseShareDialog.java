/*
 * Builds and shows a share sheet for one card. Each button first dismisses the sheet and then
 * takes one route. WeChat and Weibo wait for a thumbnail that loadThumb builds off the main
 * thread. QQ is given the image URL as it is. The optional listener is passed on by replacing the
 * shared WeixinShareUtils callback before sharing, so only the last sheet to share through WeChat
 * gets the answer. createRidSecret is a separate static helper that hashes the access token with
 * the current role id.
 */
package com.zenvolio.core.util.share;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;
import android.view.Window;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;
import com.zenvolio.core.BaseApplication;
import com.zenvolio.core.R;
import com.zenvolio.core.bean.CommonCard;
import com.zenvolio.core.config.FunctionConfig;
import com.zenvolio.core.openapi.qq.QQShareUtils;
import com.zenvolio.core.openapi.wechat.WeixinShareUtils;
import com.zenvolio.core.openapi.weibo.WeiboShareUtils;
import com.zenvolio.core.util.BaseUtils;
import com.zenvolio.core.util.DeviceUtils;
import com.zenvolio.core.util.ImageBmUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The share sheet: a card goes to a WeChat friend or the timeline, QQ or Weibo. The card's
 * link is the page its action opens ("p"). WeChat's answer goes to the callback set on
 * {@link WeixinShareUtils}.
 */
public class BaseShareDialog {

    /**
     * Has only a success case: the WeChat callback set in show ignores failures.
     */
    public interface WeiXinShareListener {
        void onSuccess();
    }

    /**
     * Shorthand with no listener and neither extra target.
     */
    public void show(Activity activity, CommonCard card) {
        show(activity, card, null, false, false);
    }

    /**
     * @param listener told when WeChat took the share
     * @param toFeed   whether the app's own feed is offered too, which this sheet has not
     * @param toChat   whether the app's own chats are offered too, which this sheet has not
     */
    public void show(final Activity activity, final CommonCard card, final WeiXinShareListener listener,
                     boolean toFeed, boolean toChat) {
        // requestWindowFeature must run before setContentView, because Android refuses window
        // features once content is set.
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_share);
        // Read once when the sheet opens; every share target gets this same link.
        final String link = getLink(card);
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first means every button closes the sheet, including share_cancel,
                // which matches no branch below.
                dialog.dismiss();
                int id = v.getId();
                if (id == R.id.share_wechat || id == R.id.share_timeline) {
                    // Without a listener, the callback is left as it was, so whatever an earlier
                    // share set there stays in place.
                    if (listener != null) {
                        WeixinShareUtils.getInstance().setCallback(new WeixinShareUtils.Callback() {
                            @Override
                            public void onSuccess() {
                                listener.onSuccess();
                            }

                            @Override
                            public void onFailure() {
                            }
                        });
                    }
                    // Scene 0 is passed for the friend button and 1 for the timeline, straight to
                    // WeixinShareUtils.share.
                    final int scene = id == R.id.share_wechat ? 0 : 1;
                    // The share call runs only once the thumbnail exists, on the main thread,
                    // after the sheet has gone.
                    loadThumb(card.getCardImage(), new ThumbListener() {
                        @Override
                        public void onThumb(Bitmap thumb) {
                            WeixinShareUtils.getInstance().share(link, card.getCardTitle(), card.getCardDescr(), thumb, scene);
                        }
                    });
                } else if (id == R.id.share_qq) {
                    // QQ gets the image URL rather than a bitmap, so no thumbnail is loaded;
                    // success and error show toasts, and cancel is silent.
                    QQShareUtils.shareToQQ(activity, link, card.getCardTitle(), card.getCardImage(), null,
                            card.getCardDescr(), new IUiListener() {
                                @Override
                                public void onComplete(Object response) {
                                    BaseUtils.showToast(activity, "分享成功");
                                }

                                @Override
                                public void onError(UiError error) {
                                    BaseUtils.showToast(activity, "分享失败");
                                }

                                @Override
                                public void onCancel() {
                                }
                            });
                } else if (id == R.id.share_weibo) {
                    // Weibo, like WeChat, needs a ready bitmap, so it goes through loadThumb as
                    // well.
                    loadThumb(card.getCardImage(), new ThumbListener() {
                        @Override
                        public void onThumb(Bitmap thumb) {
                            WeiboShareUtils.getInstance().share(activity, card.getCardTitle(), card.getCardDescr(), thumb, link);
                        }
                    });
                }
            }
        };
        // All five buttons share one listener, which branches on the tapped view's id.
        for (int id : new int[]{R.id.share_wechat, R.id.share_timeline, R.id.share_qq, R.id.share_weibo, R.id.share_cancel})
            dialog.findViewById(id).setOnClickListener(click);
        // Hidden buttons keep their listeners but can't be tapped, so the config alone decides
        // whether QQ or Weibo is offered.
        dialog.findViewById(R.id.share_qq).setVisibility(FunctionConfig.isSupportQQShare() ? View.VISIBLE : View.GONE);
        dialog.findViewById(R.id.share_weibo).setVisibility(FunctionConfig.isSupportWeiboShare() ? View.VISIBLE : View.GONE);
        dialog.show();
    }

    private static String getLink(CommonCard card) {
        try {
            // For {"p":"x"} this gives "x". For {} it gives "" through optString, and text that
            // isn't JSON gives "" through the catch.
            return new JSONObject(card.getCardClick()).optString("p");
        } catch (JSONException e) {
            return "";
        }
    }

    private interface ThumbListener {
        void onThumb(Bitmap thumb);
    }

    /**
     * The card's image, or the app's square icon, as a 50dp thumb.
     */
    private static void loadThumb(final String imageUrl, final ThumbListener listener) {
        // doInBackground runs off the main thread, so the network or decode work in getBitmap
        // doesn't block the UI.
        BaseUtils.executeAsyncTask(new AsyncTask<Object, Object, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Object... params) {
                // Falls back to placeholder_share when the URL is null or getBitmap returns null,
                // so the share always has a thumbnail.
                Bitmap image = imageUrl == null ? null : ImageBmUtils.getBitmap(imageUrl);
                if (image == null)
                    image = BitmapFactory.decodeResource(BaseApplication.getContext().getResources(), R.drawable.placeholder_share);
                // Scales to 50 dp on each side, as converted by DeviceUtils.dip2px, without
                // keeping the source's aspect ratio.
                return Bitmap.createScaledBitmap(image, DeviceUtils.dip2px(50), DeviceUtils.dip2px(50), true);
            }

            @Override
            protected void onPostExecute(Bitmap thumb) {
                // onPostExecute runs on the main thread, which is where the share calls in show
                // expect to run.
                listener.onThumb(thumb);
            }
        });
    }

    /**
     * @return the signed-in role's proof of itself: the MD5 of the access token and the role id
     * of the current interest
     */
    public static String createRidSecret() {
        // The role is the one the current user holds in the current interest.
        long rid = BaseApplication.getCurrentUserRole(BaseApplication.getCurrentIid()).getId();
        try {
            // Hashes the token and the rid's decimal digits as one UTF-8 string: token "abc" with
            // rid 42 hashes "abc42".
            byte[] digest = MessageDigest.getInstance("MD5").digest((BaseApplication.getAccessToken() + rid).getBytes("UTF-8"));
            // BigInteger(1, …) keeps the value positive, and %032x pads with zeros, so a digest
            // that starts with byte 0x0a still yields 32 hex digits that start with "0a".
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            // Every Java platform must provide MD5 and UTF-8, so these checked exceptions are
            // rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }
}
