/*
 * Hosts a web page inside a bridged WebView and lets that page call native features by name: order
 * and trip screens, sharing to social targets, picking and uploading images, publishing to a cloud
 * album, reward payments and third-party payment of page orders. Each handler parses the JSON
 * string the page sends and, where it replies, keeps the page's callback in a field until a picker
 * result, upload outcome or SDK listener arrives. Request codes link each picker or chooser launch
 * to its branch in onActivityResult. Two order-id fields decide how a WeChat pay result in call()
 * is handled: a positive h5OrderId means a page order, otherwise rewardOrderId drives a reward
 * toast. A distribution key loaded at creation is appended to shared links and used to count
 * shares after a WeChat share succeeds.
 */
package com.zenvolio.core.activity;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.android.volley.VolleyError;
import com.zenvolio.core.BaseApplication;
import com.zenvolio.core.R;
import com.zenvolio.core.audio.bean.response.PayOrderCreateResponse;
import com.zenvolio.core.bean.CommonCard;
import com.zenvolio.core.bean.OperateShareMsg;
import com.zenvolio.core.chat.activity.ConversationChooseActivity;
import com.zenvolio.core.config.FunctionConfig;
import com.zenvolio.core.config.Url;
import com.zenvolio.core.database.handler.CommonHandler;
import com.zenvolio.core.feed.activity.CloudAlbumPublishActivity;
import com.zenvolio.core.feed.activity.FeedPublishActivity;
import com.zenvolio.core.feed.view.GlobalCloudAlbumPublishView;
import com.zenvolio.core.image.util.BitmapCompressUtils;
import com.zenvolio.core.jsbridge.BridgeHandler;
import com.zenvolio.core.jsbridge.BridgeWebView;
import com.zenvolio.core.jsbridge.CallBackInterface;
import com.zenvolio.core.jsbridge.DefaultHandler;
import com.zenvolio.core.jsbridge.MyBridgeWebView;
import com.zenvolio.core.network.oss.OSSManager;
import com.zenvolio.core.network.restful.api.ApiParam;
import com.zenvolio.core.network.restful.api.ApiRequest;
import com.zenvolio.core.network.restful.api.ApiResponse;
import com.zenvolio.core.network.restful.api.MyResponseErrorListener;
import com.zenvolio.core.network.restful.api.MyResponseListener;
import com.zenvolio.core.network.restful.api.request.account.ShareDistrKeyResponse;
import com.zenvolio.core.network.restful.api.request.account.UserRole;
import com.zenvolio.core.network.restful.api.request.business.WeixinPayOrderCreateParam;
import com.zenvolio.core.network.restful.api.request.business.WeixinPayOrderCreateResponse;
import com.zenvolio.core.network.websocket.utils.StringUtils;
import com.zenvolio.core.openapi.qq.QQShareUtils;
import com.zenvolio.core.openapi.wechat.PayCallback;
import com.zenvolio.core.openapi.wechat.WeixinPayUtils;
import com.zenvolio.core.openapi.wechat.WeixinShareUtils;
import com.zenvolio.core.openapi.weibo.WeiboShareUtils;
import com.zenvolio.core.order.OrderManager;
import com.zenvolio.core.util.BaseUtils;
import com.zenvolio.core.util.CommonDateUtils;
import com.zenvolio.core.util.DeviceUtils;
import com.zenvolio.core.util.GuestUtils;
import com.zenvolio.core.util.ImageBmUtils;
import com.zenvolio.core.util.LogUtils;
import com.zenvolio.core.util.MyGsonUtils;
import com.zenvolio.core.util.ScaleUtils;
import com.zenvolio.core.util.share.BaseShareDialog;
import com.zenvolio.core.util.share.ShareDialogManager;
import com.zenvolio.core.video.util.VideoThumbBitmapUtils;
import com.zenvolio.core.view.dialog.TextDialog;
import com.google.gson.reflect.TypeToken;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * H5页面
 */

@Route(path = "/core/src/main/java/com/fingerall/core/activity/H5Activity")

public class H5Activity extends AppBarActivity implements PayCallback, IWeiboHandler.Response {
    /**
     * h5页面的url,既是加载url，也是分享url
     */
    private String url;
    /**
     * Last title reported by the page through onReceivedTitle; the share card uses it and falls
     * back to a fixed label while it is null or empty.
     */
    private String title;
    /**
     * 分销渠道标记
     */
    private String distrKey = "";
    /**
     * Read from the "is_hidden_right_icon" extra; when true, onCreate never sets the app bar's
     * more icon.
     */
    private boolean isHiddenRightIcon;
    /**
     * Set only when a reward order is created; while it is 0, payResultAction shows no toast.
     */
    private long rewardOrderId;
    /**
     * Set by the page's thirdPayOrder call. call() treats any value above 0 as a page-order
     * payment, and gotoOrderDetail sets it back to 0 after it navigates.
     */
    private long h5OrderId = 0L;
    /**
     * finish() destroys this view after a delay and sets the field to null, so callbacks that may
     * run later check it before loading a url.
     */
    private MyBridgeWebView webView;
    /**
     * Container that replaces the WebView while the page shows a full-screen custom view.
     */
    private FrameLayout customViewContainer;
    /**
     * Non-null only while a custom view is on screen; a second request during that time is refused
     * at once.
     */
    private View customView;
    /**
     * Must be told when the custom view is hidden, so the page can leave its full-screen state.
     */
    private WebChromeClient.CustomViewCallback customViewCallback;

    /**
     * Callback from the latest shareUrl call. WeChat and Weibo results arrive later through
     * activity-wide listeners, and they reply to the page through this field, so a newer share
     * call replaces the target of any pending reply.
     */
    private CallBackInterface shareCallBack;
    private WeiboShareUtils weiboShareUtil;

    /**
     * Reads the launch extras, configures the WebView, starts loading the page and registers the
     * bridge handlers the page can call.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_h5);
        // May be null; the Weibo check below and the right-icon check both allow for an empty url.
        url = getIntent().getStringExtra("url");
        isHiddenRightIcon = getIntent().getBooleanExtra("is_hidden_right_icon", false);
        // Registered on the shared WeChat helper before any share can start; onDestroy clears it
        // again.
        WeixinShareUtils.getInstance().setCallback(wechatCallback);
        weiboShareUtil = WeiboShareUtils.getInstance();
        // The Weibo SDK can start this activity with its request action. When no url comes with
        // it, the activity closes before the layout is used. Weibo results for a running instance
        // arrive through onNewIntent instead.
        if (!StringUtils.isEmpty(getIntent().getAction()) && "com.sina.weibo.sdk.action.ACTION_SDK_REQ_ACTIVITY".equals(getIntent().getAction()) && StringUtils.isEmpty(url)) {
            //防止空的URL去加载
            finish();
            // Without this return the code below would load a null url into a freshly built
            // WebView of a closing activity.
            return;
        }

        customViewContainer = findViewById(R.id.customViewContainer);
        webView = findViewById(R.id.webView);

        //加载分销 key
        loadDistributionKey();

        // All settings are applied before loadUrl, so the first load already has JavaScript, DOM
        // storage and multi-window support enabled.
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        //如果访问的页面中有Javascript，则webview必须设置支持Javascript
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setSupportMultipleWindows(true);
        // Lets the page reach local file urls, such as the local paths returned to it by
        // chooseImages.
        webView.getSettings().setAllowFileAccess(true);
        webView.setDefaultHandler(new DefaultHandler());//网页加载
        webView.setListener(new MyWebViewClient());
        webView.setWebChromeClient(new MyWebChromeClient());
        // The page loads with the launch url. Later reloads after payment use this same url, not
        // the page's current address.
        webView.loadUrl(url);
        // onReceivedTitle later shows or hides this icon according to the "isShare" extra.
        if (!isHiddenRightIcon && !TextUtils.isEmpty(url))
            setAppBarRightIcon(R.drawable.appbar_more_selector);

        // Forces a layout pass and redraw 500 ms after creation. The isFinishing check avoids
        // touching a WebView that finish() schedules for release after the same delay.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isFinishing())
                    return;
                webView.requestLayout();
                webView.invalidate();
            }
        }, 500);

        registerHandlers();
    }

    /**
     * Binds each page-callable name to native behaviour. A handler that fails to parse its JSON
     * prints the error and sends no reply. Most handlers that open a screen or start a request
     * first call GuestUtils.checkLogin and stop when it returns true.
     */
    private void registerHandlers() {
        //打开地图
        webView.registerStartMap(this);
        /**
         * 商城下单
         */
        webView.registerHandler("createOrder", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackInterface cbi) {
                try {
                    if (TextUtils.isEmpty(data)) {
                        return;
                    }
                    // Empty data returns at once. When joinId is missing, the data is only logged;
                    // otherwise the order screen opens with type 10 and request code 112, which
                    // onActivityResult has no case for.
                    JSONObject jsonObj = new JSONObject(data);
                    String joinId = jsonObj.optString("joinId");
                    if (!TextUtils.isEmpty(joinId)) {
                        Intent intent = new Intent(H5Activity.this, OrderManager.getClazz());
                        intent.putExtra("keys", joinId);
                        intent.putExtra("type", 10);
                        intent.putExtra("remark", "赛事");
                        startActivityForResult(intent, 112);
                    }
                    LogUtils.e("GameDetailActivity", data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Passes the raw page data to the application with code 2; there is no login check and no
        // reply to the page.
        webView.registerHandler("createInsOrder", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackInterface cbi) {
                LogUtils.e("createOrder", "data" + data);
                ((BaseApplication) getApplication()).callBackApp(2, H5Activity.this, data);
            }
        });
        webView.registerPreviewImg(this);
        //下载文件
        webView.registerHandler("download", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackInterface cbi) {
                // The url goes to whatever app can view it. Bad JSON and an
                // ActivityNotFoundException, when no app handles the url, are both caught and only
                // printed.
                try {
                    JSONObject object = new JSONObject(data);
                    String url = object.optString("url");
                    openWebPage(url);
                } catch (JSONException | ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
        //选择图片接口
        webView.registerHandler("chooseImages", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackInterface cbi) {
                LogUtils.e("H5Activity", data);
                // Stored before parsing, because the reply is sent later from onActivityResult for
                // request codes 100 and 101.
                chooseImagesCallBack = cbi;
                try {
                    JSONObject object = new JSONObject(data);
                    // optInt gives 0 when maxImages is missing; selectImages treats only a value
                    // of exactly 1 as a single pick, so 0 goes to the multi-image picker with
                    // count 0.
                    int maxImages = object.optInt("maxImages");
                    selectImages(maxImages);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        webView.registerHandler("uploadImage", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackInterface cbi) {
                LogUtils.e("H5Activity", data);
                // A true result means the user is not logged in; the page then gets no reply.
                if (GuestUtils.checkLogin(H5Activity.this))
                    return;

                // Only one upload callback is kept, so a later uploadImage call replaces it and
                // every pending upload replies to the newest callback.
                uploadImageCallBack = cbi;
                try {
                    JSONObject object = new JSONObject(data);
                    // Only a value of 1 makes uploadCompressedImage forward byte progress to the
                    // page.
                    int isShowProgressTips = object.optInt("isShowProgressTips");
                    String localId = object.optString("localId");
                    uploadImage(isShowProgressTips, localId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        //分享url
        webView.registerHandler("shareUrl", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackInterface function) {
                LogUtils.e("H5Activity", data);

                // Kept for the WeChat and Weibo targets, whose results arrive through
                // wechatCallback and onResponse; the QQ targets reply through their own listener
                // instead.
                shareCallBack = function;
                try {
                    JSONObject object = new JSONObject(data);
                    final String title = object.optString("title");
                    final String desc = object.optString("desc");
                    final String link = object.optString("link");
                    final String imgUrl = object.optString("imgUrl");
                    String target = object.optString("target");

                    //分享消息
                    final OperateShareMsg shareMsg = MyGsonUtils.gson.fromJson(data, OperateShareMsg.class);

                    // Dispatches on target; an unknown or missing target does nothing and sends no
                    // reply.
                    if ("fingertimeline".equals(target)) {  // 动态
                        // 此版本不允许动态分享
                        if (FunctionConfig.isForbiddenFeedShare(getBindIid())) {
                            BaseUtils.showToast(H5Activity.this, "当前版本不支持此功能");
                        } else {
                            Intent intent = new Intent(H5Activity.this, FeedPublishActivity.class);
                            intent.putExtra("from", "from_web_share");
                            // The text joins title and link with no separator and puts desc on the
                            // next line: title "Run", link "L" and desc "Go" give "RunL" followed
                            // by a newline and "Go".
                            intent.putExtra("text", title + link + "\n" + desc);
                            intent.putExtra("imageUrl", imgUrl);
                            startActivity(intent);
                        }
                    } else if ("wxtimeline".equals(target)) {   // 微信朋友圈
                        // With an image url, the bitmap is fetched on a background thread behind a
                        // progress indicator; without one, a placeholder thumbnail is shared at
                        // once.
                        if (!TextUtils.isEmpty(imgUrl)) {
                            showProgress();
                            BaseUtils.executeAsyncTask(new AsyncTask<Object, Object, Bitmap>() {
                                @Override
                                protected Bitmap doInBackground(Object... params) {
                                    return ImageBmUtils.getBitmap(imgUrl);
                                }

                                @Override
                                protected void onPostExecute(Bitmap bitmap) {
                                    // When the fetch fails, the placeholder is decoded and scaled
                                    // to a 50 dp square, and the full-size decode is recycled once
                                    // the thumbnail exists. The last argument 1 is used for this
                                    // moments target, 0 for the friend target below.
                                    if (bitmap == null) {
                                        Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.placeholder_share);
                                        Bitmap thumb = Bitmap.createScaledBitmap(bmp, DeviceUtils.dip2px(50), DeviceUtils.dip2px(50), true);
                                        bmp.recycle();
                                        WeixinShareUtils.getInstance().share(link, title, desc, thumb, 1);
                                        dismissProgress();
                                    } else {
                                        dismissProgress();
                                        WeixinShareUtils.getInstance().share(link, title, desc, bitmap, 1);
                                        super.onPostExecute(bitmap);
                                    }
                                }
                            });
                        } else {
                            Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.placeholder_share);
                            Bitmap thumb = Bitmap.createScaledBitmap(bmp, DeviceUtils.dip2px(50), DeviceUtils.dip2px(50), true);
                            bmp.recycle();
                            WeixinShareUtils.getInstance().share(link, title, desc, thumb, 1);
                        }
                    } else if ("wechat".equals(target)) {   // 微信好友
                        // Same flow as the moments branch, but passes 0 as the last argument for
                        // the friend target.
                        if (!TextUtils.isEmpty(imgUrl)) {
                            showProgress();
                            BaseUtils.executeAsyncTask(new AsyncTask<Object, Object, Bitmap>() {
                                @Override
                                protected Bitmap doInBackground(Object... params) {
                                    return ImageBmUtils.getBitmap(imgUrl);
                                }

                                @Override
                                protected void onPostExecute(Bitmap bitmap) {
                                    if (bitmap == null) {
                                        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.placeholder_share);
                                        Bitmap thumb = Bitmap.createScaledBitmap(bitmap, DeviceUtils.dip2px(50), DeviceUtils.dip2px(50), true);
                                        bitmap.recycle();
                                        WeixinShareUtils.getInstance().share(link, title, desc, thumb, 0);
                                        dismissProgress();
                                    } else {
                                        dismissProgress();
                                        WeixinShareUtils.getInstance().share(link, title, desc, bitmap, 0);
                                    }
                                    super.onPostExecute(bitmap);
                                }
                            });
                        } else {
                            Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.placeholder_share);
                            Bitmap thumb = Bitmap.createScaledBitmap(bmp, DeviceUtils.dip2px(50), DeviceUtils.dip2px(50), true);
                            bmp.recycle();
                            WeixinShareUtils.getInstance().share(link, title, desc, thumb, 0);
                        }
                    } else if ("weibo".equals(target)) {    // 微博
                        // Without Weibo support, a toast is shown and the handler returns with no
                        // reply.
                        if (!FunctionConfig.isSupportWeiboShare()) {
                            BaseUtils.showToast(H5Activity.this, "不支持微博分享");
                            return;
                        }
                        // Fetches or builds the thumbnail as in the WeChat branches, then shares
                        // through the Weibo helper; the result comes back through onNewIntent and
                        // onResponse.
                        if (!TextUtils.isEmpty(imgUrl)) {
                            showProgress();
                            BaseUtils.executeAsyncTask(new AsyncTask<Object, Object, Bitmap>() {
                                @Override
                                protected Bitmap doInBackground(Object... params) {
                                    return ImageBmUtils.getBitmap(imgUrl);
                                }

                                @Override
                                protected void onPostExecute(Bitmap bitmap) {
                                    if (bitmap == null) {
                                        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.placeholder_share);
                                        Bitmap thumb = Bitmap.createScaledBitmap(bitmap, DeviceUtils.dip2px(50), DeviceUtils.dip2px(50), true);
                                        bitmap.recycle();
                                        weiboShareUtil.share(H5Activity.this, title, desc, thumb, link);
                                        dismissProgress();
                                    } else {
                                        dismissProgress();
                                        weiboShareUtil.share(H5Activity.this, title, desc, bitmap, link);
                                    }
                                    super.onPostExecute(bitmap);
                                }
                            });
                        } else {
                            Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.placeholder_share);
                            Bitmap thumb = Bitmap.createScaledBitmap(bmp, DeviceUtils.dip2px(50), DeviceUtils.dip2px(50), true);
                            bmp.recycle();
                            weiboShareUtil.share(H5Activity.this, title, desc, thumb, link);
                        }
                    } else if ("finger".equals(target)) {   // 分享到会话
                        // Opens the conversation chooser with type 5 and the parsed share message
                        // as JSON; the page gets no reply from this target.
                        Intent intent = new Intent(H5Activity.this, ConversationChooseActivity.class);
                        intent.putExtra("type", 5);
                        intent.putExtra("obj", MyGsonUtils.toJson(shareMsg));
                        startActivity(intent);
                    } else if ("mqq".equals(target)) {  // QQ
                        if (!FunctionConfig.isSupportQQShare()) {
                            BaseUtils.showToast(H5Activity.this, "不支持QQ分享");
                            return;
                        }
                        // Replies to the page only on completion; errors and cancels send nothing.
                        QQShareUtils.shareToQQ(H5Activity.this, link, title, imgUrl, null, desc, new IUiListener() {
                            @Override
                            public void onComplete(Object o) {
                                handleShareSuccessful(function);
                            }

                            @Override
                            public void onError(UiError uiError) {

                            }

                            @Override
                            public void onCancel() {

                            }
                        });
                    } else if ("qzone".equals(target)) {        // QQ空间
                        // Same support check as the QQ target, but the toast names the QZone
                        // target.
                        if (!FunctionConfig.isSupportQQShare()) {
                            BaseUtils.showToast(H5Activity.this, "不支持qzone分享");
                            return;
                        }
                        QQShareUtils.shareToQZone(H5Activity.this, link, title, imgUrl, null, desc, new IUiListener() {
                            @Override
                            public void onComplete(Object o) {
                                handleShareSuccessful(function);
                            }

                            @Override
                            public void onError(UiError uiError) {

                            }

                            @Override
                            public void onCancel() {

                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        //获取订单数据
        webView.registerHandler("getCreatOrderData", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackInterface cbi) {
                // Guests are stopped before parsing, so no screen opens for them.
                if (GuestUtils.checkLogin(H5Activity.this)) {
                    return;
                }
                try {
                    // getString and getInt throw when keys, orderType, name or phone is missing,
                    // and the handler then ends in the catch; property and property2 are optional
                    // and become empty strings.
                    JSONObject properties = new JSONObject(data);
                    ARouter.getInstance().inject(this);
                    ARouter.getInstance().build("/app/src/main/java/com/zenvolio/app/module/base/order/activity/OutdoorsOrderConfirmActivity")
                            .withString("keys", properties.getString("keys"))
                            .withInt("type", properties.getInt("orderType"))
                            .withString("remark", "")
                            .withString("name", properties.getString("name"))
                            .withString("phone", properties.getString("phone"))
                            .withString("property", properties.optString("property"))
                            .withString("property2", properties.optString("property2"))
                            .navigation();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
        webView.registerHandler("appNavigationHeight", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackInterface cbi) {
                // Replies at once with one field whose value ScaleUtils.dip2px computes for 0 dp;
                // if the put fails, the page receives an empty object.
                JSONObject object = new JSONObject();
                try {
                    object.put("appNavigationHeight", ScaleUtils.dip2px(H5Activity.this, 0));

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                cbi.onCallBack(object.toString());
            }
        });
        //立即购买
        webView.registerHandler("buyItNow", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackInterface cbi) {
                if (!GuestUtils.checkLogin(H5Activity.this)) {
                    try {
                        JSONObject jsonObj = new JSONObject(data);
                        // Builds a one-item goods list holding num, id, title and property. num
                        // and id fall back to 0 when missing, and property is the page's property
                        // object converted to a Map, or null when the page sent none.
                        List<Object> goods = new ArrayList<>();
                        Map<String, Object> map = new HashMap<>();
                        map.put("num", jsonObj.optInt("num"));
                        map.put("id", jsonObj.optInt("id"));
                        map.put("title", jsonObj.optString("title"));
                        JSONObject propertyObj = jsonObj.optJSONObject("property");
                        Map<String, Object> property = propertyObj == null ? null : (Map<String, Object>) MyGsonUtils.fromJson(propertyObj.toString(), new TypeToken<Map<String, Object>>() {
                        }.getType());
                        map.put("property", property);
                        goods.add(map);
                        String goodsJson = MyGsonUtils.toJson(goods);
                        ARouter.getInstance().inject(this);
                        // keys uses getString("id"), which throws when id is missing even though
                        // optInt above tolerated it. The order type is fixed at 14, name and phone
                        // are empty, and the goods list travels as the property string.
                        ARouter.getInstance().build("/app/src/main/java/com/zenvolio/app/module/base/order/activity/OutdoorsOrderConfirmActivity")
                                .withString("keys", jsonObj.getString("id"))
                                .withInt("type", 14)
                                .withString("remark", "")
                                .withString("name", "")
                                .withString("phone", "")
                                .withString("property", goodsJson)
                                .navigation();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        webView.registerHandler("openIndoorMap", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackInterface cbi) {
                if (GuestUtils.checkLogin(H5Activity.this)) {
                    return;
                }
                try {
                    // storeName, mapId and mapName are all required; a missing one ends in the
                    // catch with no screen opened.
                    JSONObject object = new JSONObject(data);
                    ARouter.getInstance().inject(this);
                    ARouter.getInstance().build("/app/src/main/java/com/zenvolio/app/module/store/activity/FMMapActivity")
                            .withString("titleName", object.getString("storeName"))
                            .withString("MapId", object.getString("mapId"))
                            .withString("MapName", object.getString("mapName"))
                            .navigation();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        //查看大图
        webView.registerHandler("previewImages", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackInterface cbi) {
                try {
                    JSONObject object = new JSONObject(data);
                    // pos defaults to 0. A missing or empty imgs array does nothing, and the same
                    // url array serves as both thumbnails and full images.
                    int pos = object.optInt("pos");
                    JSONArray imgs = object.optJSONArray("imgs");
                    if (imgs != null && imgs.length() > 0) {
                        String[] thumbs = new String[imgs.length()];
                        for (int i = 0; i < imgs.length(); i++) {
                            thumbs[i] = imgs.optString(i);
                        }
                        BaseUtils.viewMultiImage(H5Activity.this, thumbs, thumbs, pos, true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        //上传到云相册
        webView.registerHandler("uploadToCloudAlbum", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackInterface jsCallBack) {
                if (!GuestUtils.checkLogin(H5Activity.this)) {
                    try {
                        JSONObject object = new JSONObject(data);
                        // Album id and tag are kept in fields because the picker results for
                        // request codes 201 and 202 pass them on to the publish screen.
                        cloudAlbumId = object.getLong("albumId");
                        cloudAlbumTag = object.getString("tag");
                        // The publish view is looked up and wired to itemClick only once, on the
                        // first call.
                        if (cloudAlbumPubView == null) {
                            cloudAlbumPubView = findViewById(R.id.cloudAlbumPublishView);
                            cloudAlbumPubView.setOnItemClick(itemClick);
                        }
                        // Each call toggles the view: a second call while it is showing hides it.
                        if (cloudAlbumPubView.isShow()) {
                            cloudAlbumPubView.dismiss();
                        } else {
                            cloudAlbumPubView.show();
                        }
                        // A null callback keeps the earlier one; request codes 301 and 302 later
                        // reply through this field with an empty string.
                        if (jsCallBack != null) {
                            H5Activity.this.jsCallBack = jsCallBack;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
        });
        //打赏
        webView.registerHandler("rewardTip", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackInterface cbi) {
                if (!GuestUtils.checkLogin(H5Activity.this)) {
                    try {
                        JSONObject object = new JSONObject(data);
                        // orderType, keys and the property object are all required; a missing one
                        // ends in the catch before any request is sent.
                        int orderType = object.getInt("orderType");
                        String keys = object.getString("keys");
                        JSONObject property = object.getJSONObject("property");
                        createRewardOrder(orderType, keys, property);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        //购物车下单
        webView.registerHandler("shopCarOrder", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackInterface cbi) {
                if (!GuestUtils.checkLogin(H5Activity.this)) {
                    try {
                        // keys, type and property are all required strings or ints; a missing one
                        // ends in the catch with no navigation.
                        JSONObject object = new JSONObject(data);
                        ARouter.getInstance().inject(this);
                        ARouter.getInstance().build("/app/src/main/java/com/zenvolio/app/module/base/order/activity/OutdoorsOrderConfirmActivity")
                                .withString("keys", object.getString("keys"))
                                .withInt("type", object.getInt("type"))
                                .withString("property", object.getString("property"))
                                .navigation();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        //游玩路线进入行程
        webView.registerHandler("enterTrip", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackInterface cbi) {
                if (!GuestUtils.checkLogin(H5Activity.this)) {
                    try {
                        // tripName and tripId are required; both trip handlers open the same
                        // screen with the same extras.
                        JSONObject object = new JSONObject(data);
                        ARouter.getInstance().inject(this);
                        ARouter.getInstance().build("/app/src/main/java/com/zenvolio/app/module/ai/activity/TripRoadDetailActivity")
                                .withString("title", object.getString("tripName"))
                                .withLong("tripId", object.getLong("tripId"))
                                .navigation();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        //赛事游玩路线进入行程
        webView.registerHandler("gameEnterTrip", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackInterface cbi) {
                if (!GuestUtils.checkLogin(H5Activity.this)) {
                    try {
                        JSONObject object = new JSONObject(data);
                        ARouter.getInstance().inject(this);
                        ARouter.getInstance().build("/app/src/main/java/com/zenvolio/app/module/ai/activity/TripRoadDetailActivity")
                                .withString("title", object.getString("tripName"))
                                .withLong("tripId", object.getLong("tripId"))
                                .navigation();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        webView.registerHandler("thirdPayOrder", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackInterface cbi) {
                if (GuestUtils.checkLogin(H5Activity.this))
                    return;
                try {
                    if (TextUtils.isEmpty(data)) {
                        return;
                    }
                    JSONObject jsonObj = new JSONObject(data);
                    // Stored before branching, so call() and gotoOrderDetail can see which page
                    // order is being paid. A missing orderId becomes 0, which call() treats as no
                    // page order.
                    h5OrderId = jsonObj.optLong("orderId");
                    int orderType = jsonObj.optInt("orderType");
                    int payWay = jsonObj.optInt("payWay");
                    //现場支付
                    if (payWay == 0) {
                        if (webView != null) {
                            webView.loadUrl(url);
                        }
                        gotoOrderDetail();
                    } else if (payWay == 1) {
                        alipayGoDetailToPay();
                    } else if (payWay == 2) {
                        wechatPayOrder(orderType);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Creates a reward order and its pay parameters in one request. On success the order id is
     * stored, so call() can report the result, and WeChat pay starts with the returned values.
     */
    private void createRewardOrder(int orderType, String keys, JSONObject property) {
        ApiParam param = new ApiParam();
        param.setUrl(Url.ORDER_CREATE_WITH_PAY_PARAMS);
        MyResponseErrorListener errorListener = new MyResponseErrorListener(H5Activity.this);
        param.setResponseClazz(PayOrderCreateResponse.class);
        MyResponseListener<PayOrderCreateResponse> listener = new MyResponseListener<PayOrderCreateResponse>(this) {
            @Override
            public void onResponse(PayOrderCreateResponse response) {
                super.onResponse(response);
                if (response.isSuccess()) {
                    rewardOrderId = response.getOrderId();
                    weixinPay(response.getRet1(), response.getRet(), response.getTimestamp(), response.getSign());
                }
            }

        };
        param.putParam("iid", bindIid);
        param.putParam("orderType", orderType);
        // The current role for bindIid is looked up again for the rid and the nickname; a null
        // role would throw here, before the request is sent.
        param.putParam("rid", BaseApplication.getCurrentUserRole(bindIid).getId());
        // getRawOffset is in milliseconds and leaves out daylight saving, so a UTC+8 zone sends
        // 28800000.
        param.putParam("timeZone", TimeZone.getDefault().getRawOffset());
        param.putParam("keys", keys);
        param.putParam("remark", "");
        param.putParam("payType", 2);
        param.putParam("name", BaseApplication.getCurrentUserRole(bindIid).getNickname());
        param.putParam("ridSecret", BaseShareDialog.createRidSecret());
        param.putParam("property", property.toString());
        executeRequest(new ApiRequest(param, listener, errorListener));
    }

    /**
     * 微信支付
     */
    private void weixinPay(String ret1, String ret, String timestamp, String sign) {
        // Registers this activity as the pay callback on the shared helper, so the pay result
        // returns through call(); the first two payReq arguments are null.
        WeixinPayUtils util = new WeixinPayUtils();
        WeixinShareUtils.getInstance().setPayCallBack(H5Activity.this);
        util.payReq(null, null, ret1, ret, timestamp, sign);
    }

    /**
     * A 0 reward id means no reward order was created, so the result is not shown.
     */
    private void payResultAction(boolean isSuccess) {
        if (rewardOrderId == 0L)
            return;
        if (isSuccess) {
            BaseUtils.showToast(H5Activity.this, "打赏成功");
        } else {
            BaseUtils.showToast(H5Activity.this, "打赏失败");
        }
    }

    /**
     * Receives the WeChat pay result, where 0 means success. A positive h5OrderId marks a page
     * order: on success its status is set to 2, and on any result the page reloads and the order
     * detail opens. updateOrder reads h5OrderId right away, before gotoOrderDetail resets it after
     * its delay.
     */
    @Override
    public void call(int errCode) {
        dismissProgress();
        if (h5OrderId > 0L) {
            if (errCode == 0) {
                updateOrder(2);
            }
            if (webView != null) {
                webView.loadUrl(url);
            }
            gotoOrderDetail();
        } else {
            payResultAction(errCode == 0);
        }
    }

    /**
     * 打开网页
     *
     * @param url
     */
    private void openWebPage(String url) {
        // Throws ActivityNotFoundException when no app can view the url; the download handler
        // catches it.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri = Uri.parse(url);
        intent.setData(uri);
        startActivity(intent);
    }

    /**
     * Weibo share result, delivered through onNewIntent. errCode 0 replies success to the latest
     * shareUrl callback; unlike WeChat, no distribution share is counted.
     */
    @Override
    public void onResponse(BaseResponse baseResponse) {
        if (baseResponse != null && baseResponse.errCode == 0) {
            handleShareSuccessful(shareCallBack);
        }
    }

    /**
     * Sends {"ret":0} to the page. A null callback, such as when no share call has stored one yet,
     * sends nothing.
     */
    private void handleShareSuccessful(CallBackInterface cbi) {
        JSONObject object = new JSONObject();
        try {
            object.put("ret", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (cbi != null) {
            cbi.onCallBack(object.toString());
        }
    }

    /**
     * Pushes upload progress to the page's "vc.showProgressTips" handler and ignores its reply;
     * the no-argument showProgress used elsewhere is a different method. The caller passes total
     * first and the bytes sent second.
     */
    private void showProgress(long total, long received) {
        JSONObject object = new JSONObject();
        try {
            object.put("total", total);
            object.put("received", received);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        webView.callHandler("vc.showProgressTips", object.toString(), new CallBackInterface() {
            @Override
            public void onCallBack(String data) {

            }
        });
    }

    /**
     * Reply target for chooseImages, used by onActivityResult for request codes 100 and 101.
     */
    private CallBackInterface chooseImagesCallBack;
    /**
     * Reply target for uploadImage, used by both the success and failure paths of the OSS upload.
     */
    private CallBackInterface uploadImageCallBack;

    /**
     * A count of exactly 1 uses the single picker with request code 100; any other count uses the
     * multi picker with code 101.
     */
    private void selectImages(int count) {
        if (count == 1) {
            BaseUtils.selectSingleImage(H5Activity.this, 100);
        } else {
            BaseUtils.selectMultiImage(H5Activity.this, count, 101);
        }
    }

    /**
     * Compresses the one local path first and uploads only the compressed copy. If the activity is
     * finishing when compression ends, the upload is skipped and the page gets no reply.
     */
    private void uploadImage(final int isShowProgress, final String path) {
        String[] paths = {path};
        BitmapCompressUtils.compressImage(paths, new BitmapCompressUtils.CompressCallBack() {

            @Override
            public void onSuccess(final String[] compressedPaths, final String[] originalPaths) {
                LogUtils.e("H5Activity", "compress image success");

                if (isFinishing()) {
                    LogUtils.e("H5Activity", "activity is finishing");
                    return;
                }
                uploadCompressedImage(isShowProgress, originalPaths[0], compressedPaths[0]);
            }
        });
    }

    /**
     * The upload task is registered with cancelTaskOnDestroy. A cancelled upload reaches onFailure
     * with cancel true and sends no reply, so the page hears nothing after the activity is
     * destroyed.
     */
    private void uploadCompressedImage(final int isShowProgress, final String originalPath, final String compressedPath) {
        cancelTaskOnDestroy(OSSManager.uploadFile(BaseApplication.getCurrentUserId(),
                2, compressedPath, BaseUtils.generateUniqueKey(BaseApplication.getCurrentUserRole(bindIid).getId()),
                new OSSManager.OSSCallback<PutObjectRequest, PutObjectResult>() {

                    @Override
                    public void onSuccess(PutObjectRequest request,
                                          PutObjectResult result, String path, String url) {
                        // The compressed temp file is deleted once the upload succeeds.
                        BaseUtils.deleteFileIfIsCompressedImageFile(path);

                        // Records, off the main thread, which local original belongs to the
                        // returned server url.
                        setupServerUrlLocalPathRelationshipAsync(url, originalPath);

                        JSONObject object = new JSONObject();
                        try {
                            object.put("success", 1);
                            object.put("picUrl", url);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Replies {"success":1,"picUrl":url} to the latest uploadImage callback.
                        uploadImageCallBack.onCallBack(object.toString());
                    }

                    @Override
                    public void onFailure(boolean cancel, PutObjectRequest request,
                                          ClientException clientException,
                                          ServiceException serviceException) {
                        // The compressed copy is deleted on every failure, including cancels.
                        BaseUtils.deleteFileIfIsCompressedImageFile(compressedPath);
                        if (!cancel) {
                            handleUploadImageFailure();
                        }
                    }

                    @Override
                    public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                        // The OSS progress is relayed only when the page asked for tips with value
                        // 1.
                        if (isShowProgress == 1) {
                            showProgress(totalSize, currentSize);
                        }
                    }
                }));
    }

    /**
     * Replies {"success":0,"picUrl":""} to the latest uploadImage callback.
     */
    private void handleUploadImageFailure() {
        JSONObject object = new JSONObject();
        try {
            object.put("success", 0);
            object.put("picUrl", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        uploadImageCallBack.onCallBack(object.toString());
    }

    /**
     * Runs the database write on a background task, so the upload callback does not block on it.
     */
    private void setupServerUrlLocalPathRelationshipAsync(final String url, final String path) {
        BaseUtils.executeAsyncTask(new AsyncTask<Object, Object, Object>() {
            @Override
            protected Object doInBackground(Object... params) {
                CommonHandler.setupServerUrlLocalPathRelationship(url, path);
                return null;
            }
        });
    }

    /**
     * Album id and tag come from uploadToCloudAlbum and are passed on by request codes 201 and
     * 202.
     */
    private long cloudAlbumId;
    private String cloudAlbumTag;
    /**
     * Set by uploadToCloudAlbum; request codes 301 and 302 reply through it with an empty string.
     */
    CallBackInterface jsCallBack;
    private GlobalCloudAlbumPublishView cloudAlbumPubView;
    /**
     * Listener for the album publish view. The image choice opens the multi picker for up to 9
     * images with code 201. The video choice uses code 202, through the short-video screen or the
     * video picker depending on the short_video bool resource. Guests get a toast instead.
     */
    private GlobalCloudAlbumPublishView.ItemClick itemClick = new GlobalCloudAlbumPublishView.ItemClick() {
        @Override
        public void onCloseClick() {

        }

        @Override
        public void onImageClick() {
            if (!GuestUtils.checkLogin(H5Activity.this)) {
                BaseUtils.selectMultiImage(H5Activity.this, 9, 201);
            } else {
                BaseUtils.showToast(H5Activity.this, "请先登录账号");
            }
        }

        @Override
        public void onVideoClick() {
            if (!GuestUtils.checkLogin(H5Activity.this)) {
                if (getResources().getBoolean(R.bool.short_video)) {
                    BaseUtils.aliyunShortVideo(H5Activity.this, null, 202);
                } else {
                    BaseUtils.selectVideo(H5Activity.this, false, 202);
                }
            } else {
                BaseUtils.showToast(H5Activity.this, "请先登录账号");
            }

        }

        @Override
        public void onDismiss() {

        }

        @Override
        public void onShow() {

        }
    };

    @Override
    public void onAppBarLeftClick() {
        back();
    }

    /**
     * Builds a share card when the more icon is tapped. Title, image, description and click action
     * are filled in, and the card is shown in the shared dialog; the first-image value passed back
     * is not used for the card.
     */
    @Override
    public void onAppBarRightClick() {
        super.onAppBarRightClick();
        webView.flushFirstImg(new BridgeWebView.FirstImgListener() {
            @Override
            public void firstImgBack(String imgSrc) {
                CommonCard commonCard = new CommonCard();
                commonCard.setCardType(0);

                if (!TextUtils.isEmpty(title)) {
                    commonCard.setCardTitle(title);
                } else {
                    commonCard.setCardTitle("网页链接");
                }

                UserRole role = BaseApplication.getCurrentUserRole(getBindIid());
                //卡片图片
                String cardImg = role == null ? "" : role.getInterest().getImage();

                //默认图片
                if (TextUtils.isEmpty(cardImg)) {
                    commonCard.setCardImage("http://fimage.img-cn-shenzhen.aliyuncs.com/default/lianjie.png");
                } else {
                    commonCard.setCardImage(cardImg);
                }

                commonCard.setCardDescr("点击查看详情");

                JSONObject cardClickObject = new JSONObject();
                // Prefers the page's current address over the launch url, so pages reached inside
                // the WebView are shared as they are.
                String pageURL = webView.getUrl();
                if (TextUtils.isEmpty(pageURL)) {
                    pageURL = url;
                }
                //分销 key
                if (distrKey.length() > 0) {
                    if (pageURL.indexOf("?") > -1) {
                        pageURL += "&disrParentMultiDisKey=" + distrKey;
                    } else {
                        pageURL += "?disrParentMultiDisKey=" + distrKey;
                    }
                }

                try {
                    // The click action pairs the value 2 under "aid" with the page url under "p".
                    cardClickObject.put("aid", 2);
                    cardClickObject.put("p", pageURL);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                commonCard.setCardClick(cardClickObject.toString());

                //通用分享卡片
                ShareDialogManager.getShareDialog().show(H5Activity.this, commonCard);
            }
        });

    }

    @Override
    public void onBackPressed() {
        back();
    }

    /**
     * Back steps through the WebView history first and closes the activity only when there is no
     * page to return to.
     */
    private void back() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    /**
     * The WebView is destroyed 500 ms after the activity starts finishing, after the window's
     * views are removed. Setting the field to null makes later callbacks that check it skip
     * loading.
     */
    @Override
    public void finish() {
        // 延时释放webview
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ViewGroup view = (ViewGroup) getWindow().getDecorView();
                if (view != null) {
                    view.removeAllViews();
                }
                if (webView != null) {
                    webView.destroy();
                    webView = null;
                }
            }
        }, 500);
        super.finish();
    }

    /**
     * Hold the WebView file-chooser callbacks until onActivityResult delivers a value; the older
     * form takes one Uri, the newer form an array.
     */
    public ValueCallback<Uri> mUploadMessage;
    public ValueCallback<Uri[]> mUploadMessageForAndroid5;
    /**
     * Request codes for the two file-chooser forms; they must not clash with the picker codes 100,
     * 101, 201, 202, 301 and 302.
     */
    private final static int FILECHOOSER_RESULTCODE = 1;
    private final static int FILECHOOSER_RESULTCODE_FOR_ANDROID_5 = 2;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Successful results are sent by request code; cancelled image picks get a failure reply
        // below, and the file-chooser codes are handled afterwards whatever the result.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Wraps the single path in a one-item list: {"success":1,"localIds":[path]}.
                case 100: {
                    if (chooseImagesCallBack != null) {
                        String path = data.getStringExtra("extra_single_image_path");
                        JSONObject object = new JSONObject();
                        try {
                            object.put("success", 1);
                            JSONArray array = new JSONArray();
                            array.put(path);
                            object.put("localIds", array);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        chooseImagesCallBack.onCallBack(object.toString());
                    }
                    break;
                }
                case 101: {
                    // Copies every returned path, in order, into localIds.
                    String[] paths = data.getStringArrayExtra("extra_multiple_images_path");
                    JSONObject object = new JSONObject();
                    try {
                        object.put("success", 1);
                        JSONArray array = new JSONArray();
                        for (String path : paths) {
                            array.put(path);
                        }
                        object.put("localIds", array);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    chooseImagesCallBack.onCallBack(object.toString());
                    break;
                }
                case 201: {
                    //多选图片
                    String[] paths = data.getStringArrayExtra("extra_multiple_images_path");
                    Intent intent = new Intent(this, CloudAlbumPublishActivity.class);
                    intent.putExtra("paths", paths);
                    intent.putExtra("from", "from_photo_choose");
                    intent.putExtra("albumId", cloudAlbumId);
                    intent.putExtra("tag", cloudAlbumTag);
                    startActivityForResult(intent, 301);
                    break;
                }
                case 202: {
                    //选择视频
                    String path = data.getStringExtra("extra_video_path");
                    int time = data.getIntExtra("extra_video_time", 0);
                    data.getIntExtra("type", 0);
                    Bitmap bm = VideoThumbBitmapUtils.getVideoThumbnail(path, 1);
                    String thumbnailName = CommonDateUtils.getCurrentTime() + "";
                    String imagePath = ImageBmUtils.saveBitmap(thumbnailName, bm);
                    if (bm != null) {
                        bm.recycle();
                    }
                    Intent intent = new Intent(this, CloudAlbumPublishActivity.class);
                    intent.putExtra("url", path);
                    intent.putExtra("imageUrl", imagePath);
                    intent.putExtra("duration", time);
                    intent.putExtra("albumId", cloudAlbumId);
                    intent.putExtra("tag", cloudAlbumTag);
                    intent.putExtra("from", "from_video_choose");
                    startActivityForResult(intent, 302);
                    break;
                }
                // The page is only told that publishing finished; the reply is an empty string.
                case 301:
                    jsCallBack.onCallBack("");
                    break;
                case 302:
                    jsCallBack.onCallBack("");
                    break;
            }
        } else if (requestCode == 100 || requestCode == 101) {
            // Cancelled or failed picks reply {"success":0,"localIds":[]}, so the page is not left
            // waiting.
            JSONObject object = new JSONObject();
            try {
                object.put("success", 0);
                object.put("localIds", new JSONArray());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            chooseImagesCallBack.onCallBack(object.toString());
        }

        // Each chooser callback gets exactly one value and is then cleared; a cancel or missing
        // data delivers null.
        if (requestCode == FILECHOOSER_RESULTCODE) {
            if (null == mUploadMessage)
                return;
            Uri result = data == null || resultCode != RESULT_OK ? null
                    : data.getData();
            mUploadMessage.onReceiveValue(result);
            mUploadMessage = null;

        } else if (requestCode == FILECHOOSER_RESULTCODE_FOR_ANDROID_5) {
            if (null == mUploadMessageForAndroid5)
                return;
            Uri result = (data == null || resultCode != RESULT_OK) ? null
                    : data.getData();
            // The newer form gets an empty array instead of null on cancel.
            if (result != null) {
                mUploadMessageForAndroid5.onReceiveValue(new Uri[]{result});
            } else {
                mUploadMessageForAndroid5.onReceiveValue(new Uri[]{});
            }
            mUploadMessageForAndroid5 = null;
        }
    }

    /**
     * On WeChat share success, the page gets the success reply and the share is counted for
     * distribution; failure sends nothing.
     */
    private WeixinShareUtils.Callback wechatCallback = new WeixinShareUtils.Callback() {
        @Override
        public void onSuccess() {
            handleShareSuccessful(shareCallBack);
            countDistrShare();
        }

        @Override
        public void onFailure() {

        }
    };

    // 统计分销分享
    private void countDistrShare() {
        // Without a distribution key, no share is counted.
        if (distrKey.length() <= 0)
            return;
        // Takes the id from the launch url after a detail prefix built from the share domain and
        // interest id: the activity prefix gives type 9, the store prefix type 32. The id ends at
        // the first "?" if there is one, otherwise at the first "/", so "123?x=1" gives "123" but
        // "123/a?x" gives "123/a". A url matching neither prefix leaves the id empty, and nothing
        // is sent.
        String dataId = "";
        int dataType = 9;
        String shareDomain = BaseApplication.getContext().getString(R.string.share_domain);
        String detailPrefix = "https://m." + shareDomain + "/app/act/" + getResources().getString(R.string.company_interest_id) + "/detail/";
        if (url.indexOf(detailPrefix) >= 0) {
            dataId = url.substring(detailPrefix.length());
            if (dataId.indexOf("?") >= 0) {
                dataId = dataId.substring(0, dataId.indexOf("?"));
            } else if (dataId.indexOf("/") >= 0) {
                dataId = dataId.substring(0, dataId.indexOf("/"));
            }
            dataType = 9;
        } else {
            detailPrefix = "https://m." + shareDomain + "/app/store/" + getResources().getString(R.string.company_interest_id) + "/detail/";
            if (url.indexOf(detailPrefix) >= 0) {
                dataId = url.substring(detailPrefix.length());
                if (dataId.indexOf("?") >= 0) {
                    dataId = dataId.substring(0, dataId.indexOf("?"));
                } else if (dataId.indexOf("/") >= 0) {
                    dataId = dataId.substring(0, dataId.indexOf("/"));
                }
                dataType = 32;
            }
        }
        if (dataId.length() > 0) {

            ApiParam param = new ApiParam(BaseApplication.getAccessToken());
            param.setUrl(Url.COUNT_SALE_SHARE);
            MyResponseErrorListener errorListener = new MyResponseErrorListener(H5Activity.this, false);
            param.setResponseClazz(ApiResponse.class);
            MyResponseListener<ApiResponse> listener = new MyResponseListener<ApiResponse>(this, false) {
                @Override
                public void onResponse(ApiResponse response) {
                    super.onResponse(response);
                }
            };
            // The role is checked only after the request is built; a null role sends nothing.
            UserRole role = BaseApplication.getCurrentUserRole(getBindIid());
            if (role == null)
                return;
            param.putParam("iid", role.getInterestId());
            param.putParam("rid", role.getId());
            param.putParam("dataType", dataType);
            param.putParam("dataId", dataId);
            param.putParam("multiDisKey", distrKey);
            executeRequest(new ApiRequest(param, listener, errorListener), false);
        }

    }

    /**
     * The Weibo app returns its share result as a new intent to this activity; handing it to the
     * SDK with this activity as the response target leads to onResponse.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        WeiboShareUtils.getInstance().getWeiboShareAPI().handleWeiboResponse(intent, this);
    }

    /**
     * 加载分销 key
     */
    private void loadDistributionKey() {
        ApiParam param = new ApiParam(BaseApplication.getAccessToken());
        param.setUrl(Url.SALE_MARK);

        MyResponseErrorListener errorListener = new MyResponseErrorListener(H5Activity.this);
        param.setResponseClazz(ShareDistrKeyResponse.class);
        MyResponseListener<ShareDistrKeyResponse> listener = new MyResponseListener<ShareDistrKeyResponse>(this) {
            @Override
            public void onResponse(ShareDistrKeyResponse response) {
                super.onResponse(response);
                if (response.isSuccess()) {
                    distrKey = response.getData() == null ? "" : response.getData();
                }
            }
        };
        UserRole role = BaseApplication.getCurrentUserRole(getBindIid());
        if (role == null)
            return;
        param.putParam("iid", role.getInterestId());
        param.putParam("rid", role.getId());

        executeRequest(new ApiRequest(param, listener, errorListener));
    }

    /**
     * Toggles the app bar close button and title padding after each page load, depending on
     * whether the WebView has history.
     */
    private class MyWebViewClient implements BridgeWebView.WebViewClientListener {

        @Override
        public void onPageFinished(WebView view, String url) {
            if (webView.canGoBack()) {
                setAppBarTitlePadding(getResources().getDimensionPixelOffset(R.dimen.web_title_margin));
                setWebViewCloseBtnVisible(true);
            } else {
                setAppBarTitlePadding(0);
                setWebViewCloseBtnVisible(false);
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        }

        /**
         * Returning false lets the WebView load every link in place.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url,
                                                boolean isRedirect) {
            return false;
        }

        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
        }

    }

    private class MyWebChromeClient extends WebChromeClient {
        private View videoProgressView;

        /**
         * Always stores the page title for sharing, but the app bar shows the launch "title" extra
         * when one was given. The more icon is shown unless the "isShare" extra is false, and a
         * missing extra counts as true.
         */
        @Override
        public void onReceivedTitle(WebView webView, String data) {
            super.onReceivedTitle(webView, data);
            title = data;
            String oldTitle = getIntent().getStringExtra("title");
            if (oldTitle != null) {
                setAppBarTitle(oldTitle);
            } else {
                setAppBarTitle(data);
            }
            // 判断是否是分享页面

            if (getIntent().getBooleanExtra("isShare", true)) {
                setAppBarRightIconVisible(true);
            } else {
                setAppBarRightIconVisible(false);
            }
        }

        /**
         * The orientation is ignored; this form goes through the two-argument method.
         */
        @Override
        public void onShowCustomView(View view, int requestedOrientation, WebChromeClient.CustomViewCallback callback) {
            onShowCustomView(view, callback);
        }

        @Override
        public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
            // While a custom view is already on screen, the new one is refused and its callback
            // told at once that it is hidden.
            if (customView != null) {
                callback.onCustomViewHidden();
                return;
            }
            customView = view;
            webView.setVisibility(View.GONE);
            customViewContainer.setVisibility(View.VISIBLE);
            customViewContainer.addView(view);
            customViewCallback = callback;
        }

        @Override
        public View getVideoLoadingProgressView() {
            // Inflated once and reused for every video load.
            if (videoProgressView == null) {
                videoProgressView = layoutInflater.inflate(R.layout.layout_video_progress, null);
            }
            return videoProgressView;
        }

        @Override
        public void onHideCustomView() {
            super.onHideCustomView();
            // The WebView is restored before the custom view is removed, then the page is told,
            // and the field is cleared so a new custom view can be shown.
            if (customView == null) {
                return;
            } else {
                webView.setVisibility(View.VISIBLE);
                customView.setVisibility(View.GONE);
                customViewContainer.setVisibility(View.GONE);
                customViewContainer.removeView(customView);
                customViewCallback.onCustomViewHidden();
                customView = null;
            }
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);

        }

        // 重写alert弹出框
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            // A native dialog replaces the default alert. The result is confirmed at once, so the
            // page script continues without waiting for the button.
            AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext()).setTitle("提示").setMessage(message).setPositiveButton("确定", null);
            builder.setCancelable(false);
            builder.setIcon(R.drawable.ic_launcher);
            builder.create().show();
            result.confirm();
            return true;
        }

        /**
         * Older WebView versions call these openFileChooser forms; all of them go through the same
         * image-only chooser, and the accept type and capture arguments are ignored.
         */
        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            openFileChooserImpl(uploadMsg);
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
            openFileChooserImpl(uploadMsg);
        }

        @Override
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            openFileChooserImpl(uploadMsg);
        }

        /**
         * Returning true means this activity takes over the callback and must call onReceiveValue
         * once, which onActivityResult does.
         */
        @Override
        public boolean onShowFileChooser(WebView webView,
                                         ValueCallback<Uri[]> uploadMsg, FileChooserParams fileChooserParams) {
            openFileChooserImplForAndroid5(uploadMsg);
            return true;
        }
    }

    /**
     * Stores the callback and opens a system chooser for openable images only.
     */
    private void openFileChooserImpl(ValueCallback<Uri> uploadMsg) {
        mUploadMessage = uploadMsg;
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        startActivityForResult(Intent.createChooser(i, "图片选择"), FILECHOOSER_RESULTCODE);
    }

    /**
     * Stores the array callback and wraps an image-only content request in an explicit chooser
     * intent.
     */
    private void openFileChooserImplForAndroid5(ValueCallback<Uri[]> uploadMsg) {
        mUploadMessageForAndroid5 = uploadMsg;
        Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
        contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
        contentSelectionIntent.setType("image/*");

        Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
        chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
        chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
        startActivityForResult(chooserIntent, FILECHOOSER_RESULTCODE_FOR_ANDROID_5);
    }

    /**
     * Clears both callbacks on the shared WeChat helper, so results arriving after destruction do
     * not reach this activity.
     */
    @Override
    protected void onDestroy() {
        WeixinShareUtils.getInstance().setCallback(null);
        WeixinShareUtils.getInstance().setPayCallBack(null);
        super.onDestroy();
    }

    /**
     * Reminder dialog for payWay 1 with two buttons: both reload the launch url and close the
     * dialog, and only the second also opens the order detail.
     */
    private void alipayGoDetailToPay() {
        final TextDialog remindDialog = new TextDialog().create(this);
        remindDialog.setTitle("请在订单详情页面完成付款");
        remindDialog.addButton("放弃支付", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webView != null) {
                    webView.loadUrl(url);
                }
                remindDialog.dismiss();
            }
        });
        remindDialog.addButton("去支付", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webView != null) {
                    webView.loadUrl(url);
                }
                gotoOrderDetail();
                remindDialog.dismiss();
            }
        });
    }

    /**
     * Asks the server for WeChat pay parameters for the page order, with h5OrderId as both gid and
     * session and a channel derived from orderType. On success weixinPay starts and the result
     * returns through call(); the current role must not be null here.
     */
    private void wechatPayOrder(int orderType) {
        WeixinPayOrderCreateParam param = new WeixinPayOrderCreateParam();
        UserRole role = BaseApplication.getCurrentUserRole(getBindIid());
        param.setIid(role.getInterestId());
        param.setRid(role.getId());
        param.setGid(String.valueOf(h5OrderId));
        param.setSession(String.valueOf(h5OrderId));
        param.setChannel(BaseUtils.getOrderChannelByType(orderType));
        executeRequest(new ApiRequest(param, new MyResponseListener<WeixinPayOrderCreateResponse>(this) {

            @Override
            public void onResponse(WeixinPayOrderCreateResponse response) {
                super.onResponse(response);
                if (response.isSuccess()) {
                    weixinPay(response.getRet1(), response.getRet(), response.getTimestamp(), response.getSign());
                }
            }
        }, new MyResponseErrorListener(this)));
    }

    /**
     * Runs 500 ms later on the main looper, reading h5OrderId when it runs, then sets it to 0 so
     * later pay results fall through to the reward path in call().
     */
    private void gotoOrderDetail() {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                ARouter.getInstance().inject(this);
                ARouter.getInstance().build("/app/src/main/java/com/zenvolio/app/module/outdoors/activity/OutdoorOrderDetailActivity")
                        .withLong("intrest_id", bindIid)
                        .withLong("role_id", BaseApplication.getCurrentUserRole(getBindIid()).getId())
                        .withLong("id", h5OrderId)
                        .navigation();
                h5OrderId = 0L;
            }
        }, 500);
    }

    /**
     * Sends the new status for the current h5OrderId; call() uses 2 after a successful payment,
     * and the reply is not acted on beyond the base listener.
     */
    private void updateOrder(int status) {
        ApiParam param = new ApiParam();
        param.setUrl(Url.ORDER_SERVER_URL + "/v1/order/update/status");
        MyResponseErrorListener errorListener = new MyResponseErrorListener(H5Activity.this);
        param.setResponseClazz(ApiResponse.class);
        MyResponseListener<ApiResponse> listener = new MyResponseListener<ApiResponse>(this) {
            @Override
            public void onResponse(ApiResponse response) {
                super.onResponse(response);
                if (response.isSuccess()) {

                }
            }
        };
        UserRole role = BaseApplication.getCurrentUserRole(getBindIid());
        param.putParam("iid", role.getInterestId());
        param.putParam("rid", role.getId());
        param.putParam("orderId", h5OrderId);
        param.putParam("status", status);
        executeRequest(new ApiRequest(param, listener, errorListener));
    }

}
