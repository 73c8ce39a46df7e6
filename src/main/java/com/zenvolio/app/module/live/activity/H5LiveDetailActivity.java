/*
 * Shows one live session's web page in a JS-bridge WebView, loaded from the id extra, and turns
 * the page's bridge calls into native actions: sharing, following a user, opening the live list,
 * entering the room, and receiving the live details. The getH5Info handler fills liveInfo, which
 * share cards, access checks and payment all read; before it arrives, createCard returns null and
 * parseAccessPermission returns early. Room entry runs through parseAccessPermission, then
 * password verification and/or a fee dialog, then order creation and WeChat pay, whose result
 * comes through call(int) or a delayed check in onResume. A distribution key loaded at start is
 * put on share cards and used to count shares that succeed.
 */
package com.zenvolio.app.module.live.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.zenvolio.app.R;
import com.zenvolio.app.module.live.bean.LiveInfo;
import com.zenvolio.app.network.restful.api.request.order.PayOrderCreateResponse;
import com.zenvolio.app.util.common.MyGsonUtils;
import com.zenvolio.app.view.dialog.ShareDialog;
import com.zenvolio.core.BaseApplication;
import com.zenvolio.core.activity.AppBarActivity;
import com.zenvolio.core.bean.CommonCard;
import com.zenvolio.core.config.Url;
import com.zenvolio.core.jsbridge.BridgeHandler;
import com.zenvolio.core.jsbridge.BridgeWebView;
import com.zenvolio.core.jsbridge.CallBackInterface;
import com.zenvolio.core.jsbridge.DefaultHandler;
import com.zenvolio.core.jsbridge.MyBridgeWebView;
import com.zenvolio.core.network.restful.api.AbstractResponse;
import com.zenvolio.core.network.restful.api.ApiParam;
import com.zenvolio.core.network.restful.api.ApiRequest;
import com.zenvolio.core.network.restful.api.ApiResponse;
import com.zenvolio.core.network.restful.api.MyResponseErrorListener;
import com.zenvolio.core.network.restful.api.MyResponseListener;
import com.zenvolio.core.network.restful.api.request.account.FriendshipsCreateResponse;
import com.zenvolio.core.network.restful.api.request.account.ShareDistrKeyResponse;
import com.zenvolio.core.network.restful.api.request.account.UserRole;
import com.zenvolio.core.openapi.wechat.PayCallback;
import com.zenvolio.core.openapi.wechat.WeixinPayUtils;
import com.zenvolio.core.openapi.wechat.WeixinShareUtils;
import com.zenvolio.core.util.BaseUtils;
import com.zenvolio.core.util.LogUtils;
import com.zenvolio.core.util.share.BaseShareDialog;
import com.zenvolio.core.video.live.request.VideoVerifyPasswordResponse;
import com.zenvolio.core.view.dialog.EditTextDialog;
import com.zenvolio.core.view.dialog.TextDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * weixinPay registers this activity with WeixinShareUtils as the pay callback, so call(int)
 * receives the payment code; onSuccess reports a finished share back to the page.
 */
public class H5LiveDetailActivity extends AppBarActivity implements PayCallback,BaseShareDialog.WeiXinShareListener{
    /**
     * Set to null by the delayed task in finish() after destroy(), so code that may run late must
     * check it for null.
     */
    private MyBridgeWebView webView;
    /**
     * Read from the "id" extra, or 0 if that extra is missing; it is used for the page URL, room
     * entry, password checks, share counting and deletion.
     */
    private long liveId;
    private String url;
    private FrameLayout customViewContainer;
    /**
     * Saved by onShowCustomView and called in onHideCustomView to tell the WebView the full-screen
     * view has closed.
     */
    private WebChromeClient.CustomViewCallback customViewCallback;
    /**
     * Non-null only while a full-screen view from the page is shown; it is also the guard that
     * rejects a second request.
     */
    private View customView;
    /**
     * Stays null until the page sends getH5Info, and each later call replaces it with a new
     * object.
     */
    private LiveInfo liveInfo;
    /**
     * Set to true right after a pay request goes out; call(int) or the next onResume clears it,
     * whichever runs first.
     */
    private boolean alreadyGoToWeixinPay;
    /**
     * Set only when a payment reports errCode 0; while it is true, onResume's delayed check shows
     * no failure toast.
     */
    private boolean isWeixinPaySuccess;
    /**
     * Stays 0 until an order is created, and payResultAction does nothing while it is 0.
     */
    private long orderId;
    private Handler handler;
    /**
     * Stored only by the shareLiveFeed handler; a share started from the app bar leaves the last
     * stored value in place.
     */
    private CallBackInterface shareCallBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        shouldStatusBarTransparent(true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_h5);
        setAppBarTransparent();
        adjustAppBarBehindStatusBar();
        setAppBarRightIcon(R.drawable.appbar_icon_share);
        // Hidden until getH5Info supplies liveInfo, because createCard has nothing to build a card
        // from before then.
        setAppBarRightIconVisible(false);

        liveId = getIntent().getLongExtra("id", 0L);
        // With liveId 42 and bound iid 7, the query part is id=42&iid=7 on the share domain's m.
        // host.
        url = "https://m." + BaseApplication.getContext().getString(R.string.share_domain) + "/app/pay/liveDetail?id=" + liveId+"&iid="+getBindIid();
        customViewContainer = findViewById(R.id.customViewContainer);
        webView = findViewById(R.id.webView);
        // Started before the page loads; distrKey stays "" until the reply arrives, so an early
        // share has an empty key and countDistrShare skips it.
        loadDistributionKey();
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setSupportMultipleWindows(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.setDefaultHandler(new DefaultHandler());
        webView.setListener(new MyWebViewClient());
        webView.setWebChromeClient(new MyWebChromeClient());
        webView.loadUrl(url);
        //延迟刷新WebView布局
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // finish() destroys the WebView and sets it to null after its own 500 ms delay, so
                // this refresh stops when the activity is already finishing.
                if (isFinishing()) {
                    return;
                }
                webView.requestLayout();
                webView.invalidate();
            }
        }, 500);
        // Runs in the same onCreate pass as loadUrl, so the handlers are in place before the page
        // can finish loading and call them.
        registerHandlers();
    }

    /**
     * The "id" key must match the one onCreate reads; without it, liveId falls back to 0.
     */
    public static Intent newIntent(Context context, long liveId) {
        Intent intent = new Intent(context, H5LiveDetailActivity.class);
        intent.putExtra("id",liveId);
        return intent;
    }

    //营销相关
    private	String	distrKey = "";

    /**
     * Asks for the distribution key of the role tied to the bound iid. A successful reply replaces
     * distrKey, with null data stored as "". On an error the key stays "", so shares are then not
     * counted.
     */
    private void loadDistributionKey() {
        ApiParam apiParam = new ApiParam(BaseApplication.getAccessToken());
        apiParam.setUrl(Url.SALE_MARK);
        apiParam.setResponseClazz(ShareDistrKeyResponse.class);
        UserRole curRole= BaseApplication.getCurrentUserRole(getBindIid());
        apiParam.putParam("iid",curRole.getInterestId());
        apiParam.putParam("rid",curRole.getId());
        ApiRequest apiRequest = new ApiRequest(apiParam, new
                MyResponseListener<ShareDistrKeyResponse>(this) {
                    @Override
                    public void onResponse(ShareDistrKeyResponse response) {
                        super.onResponse(response);
                        if (response.isSuccess()) {
                            distrKey = response.getData() == null ? "" : response.getData();
                        }
                    }

                }, new MyResponseErrorListener(this){

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                super.onErrorResponse(volleyError);

            }
        });
        executeRequest(apiRequest);
    }

    @Override
    public void onAppBarRightClick() {
        super.onAppBarRightClick();
        // shareCallBack is not changed here, so after this share succeeds, onSuccess reports to
        // whatever page callback was stored last, if any.
        doShare();
    }

    private void doShare(){
        ShareDialog shareDialog = new ShareDialog();
        // createCard() returns null until getH5Info has run, and the page's shareLiveFeed call can
        // reach this method before that.
        shareDialog.show(this, createCard(), this, false, false);
    }
    /**
     * Filled by captureLiveImages and copied into a new array on each createCard call.
     */
    private List<String> imgUrls = new ArrayList<>();
    /**
     * Builds the share card from liveInfo. The click payload carries the live's title, the current
     * distrKey and the host rid. A JSONException during put is swallowed, so the payload may be
     * partly filled.
     */
    private CommonCard createCard(){
        if (liveInfo==null){
            return null;
        }
        CommonCard commonCard = new CommonCard();
        commonCard.setCardType(0);
        commonCard.setCardTitle(liveInfo.getTitle());
        commonCard.setCardDescr("哇哦！精彩的LIVE正在直播！好内容就要一起分享～快来围观吧！≥Ö‿Ö≤");
        commonCard.setCardImage(liveInfo.getPoster());
        commonCard.setUrls(imgUrls.toArray(new String[imgUrls.size()]));

        JSONObject clickObj = new JSONObject();
        JSONObject pObject = new JSONObject();
        try {
            pObject.put("id",liveInfo.getId());
            pObject.put("iid",bindIid);
            clickObj.put("aid", 68);
            clickObj.put("con",liveInfo.getTitle());
            // Stored as a string and not as a nested object: id 42 with iid 7 gives p the text
            // {"id":42,"iid":7}, so whoever reads it must parse twice.
            clickObj.put("p",pObject.toString());
            clickObj.put("distrKey",distrKey);
            clickObj.put("rid",liveInfo.getRid());
        } catch (Exception e) {
        }
        commonCard.setCardClick(clickObj.toString());
        return commonCard;
    }

    /**
     * Gets image URLs from subjects. subjects is a JSON object whose subjectText is itself a JSON
     * array in string form. An element with type 3 has a content string whose con field is the
     * URL: an element with type 3 and content {"con":"a.jpg"} adds a.jpg. Elements of other types
     * are skipped.
     */
    private void captureLiveImages(){
        if (liveInfo!=null&&liveInfo.getSubjects()!=null){
            try {
                JSONObject jsonObject = new JSONObject(liveInfo.getSubjects());
                String subjectText = jsonObject.optString("subjectText");
                if (!TextUtils.isEmpty(subjectText)){
                    // The list is cleared only when subjectText is non-empty, so an empty
                    // subjectText keeps the earlier URLs. A parse error partway leaves the URLs
                    // added before it.
                    imgUrls.clear();
                    JSONArray jsonArray = new JSONArray(subjectText);
                    for (int i=0;i<jsonArray.length();i++){
                        JSONObject subObject = jsonArray.getJSONObject(i);
                        if (subObject.optInt("type")==3){
                            String content = subObject.optString("content");
                            if (!TextUtils.isEmpty(content)){
                                JSONObject contentObject = new JSONObject(content);
                                String url = contentObject.optString("con");
                                // optString gives "" when con is missing, so an empty entry can be
                                // added.
                                imgUrls.add(url);
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void registerHandlers(){
        webView.registerStartMap(H5LiveDetailActivity.this);
        webView.registerPreviewImg(H5LiveDetailActivity.this);
        // Expects {"url":...} and opens it outside the app with ACTION_VIEW; if the data is not
        // JSON, only a stack trace is printed.
        webView.registerHandler("download", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackInterface function) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    String url = jsonObject.optString("url");
                    openWebPage(url);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        webView.registerHandler("shareLiveFeed", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackInterface function) {
                // Kept so that onSuccess can answer this page request with {"ret":0} after the
                // share completes.
                shareCallBack = function;
                doShare();
            }
        });
        webView.registerHandler("attentionUser", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackInterface function) {
                try {
                    // Expects "user" to hold the user object, or that object as a JSON string.
                    // optString returns either one as text, which is then parsed, so
                    // {"user":{"rid":5}} follows rid 5.
                    JSONObject jsonObject = new JSONObject(data.toString());
                    String userObject = jsonObject.optString("user");
                    JSONObject userJson = new JSONObject(userObject);
                    long userId = userJson.optLong("rid");
                    ApiParam apiParam=new ApiParam();
                    apiParam.setUrl(Url.FRIENDSHIPS_CREATE_URL);

                    apiParam.setResponseClazz(FriendshipsCreateResponse.class);
                    apiParam.putParam("rid",userId);
                    ApiRequest apiRequest = new ApiRequest(apiParam, new MyResponseListener<FriendshipsCreateResponse>(H5LiveDetailActivity.this) {
                        @Override
                        public void onResponse(FriendshipsCreateResponse friendshipsCreateResponse) {
                            super.onResponse(friendshipsCreateResponse);
                            if (friendshipsCreateResponse.isSuccess()){
                                Toast.makeText(H5LiveDetailActivity.this, "关注成功", Toast.LENGTH_SHORT).show();
                                // The page receives {"attention":true} only on success; a failed
                                // or rejected follow sends nothing back.
                                if (function!=null){
                                    try {
                                        JSONObject object = new JSONObject();
                                        object.put("attention",true);
                                        function.onCallBack(object.toString());
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }, new MyResponseErrorListener(H5LiveDetailActivity.this));
                    executeRequest(apiRequest);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        webView.registerHandler("scanLiveFeedList", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackInterface function) {
                startActivity(LiveListActivity.newIntent(H5LiveDetailActivity.this));
            }
        });
        webView.registerHandler("enterLiveFeed", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackInterface function) {
                // The page data is ignored; the access rules come from the liveInfo cached by
                // getH5Info.
                parseAccessPermission();
            }
        });
        webView.registerHandler("getH5Info", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackInterface function) {
                try {
                    // Expects {"liveInfo":{...}}. If that key is missing, jsonObject becomes null
                    // and the next read throws; the catch below then leaves liveInfo as a new,
                    // empty object and the share icon hidden.
                    if (TextUtils.isEmpty(data)) {
                        return;
                    }
                    JSONObject jsonObject = new JSONObject(data);
                    jsonObject = jsonObject.optJSONObject("liveInfo");
                    liveInfo = new LiveInfo();
                    liveInfo.setId(jsonObject.optLong("id"));
                    liveInfo.setTitle(jsonObject.optString("title"));
                    liveInfo.setName(jsonObject.optString("name"));
                    liveInfo.setHdImg(jsonObject.optString("hdImg"));
                    liveInfo.setPoster(jsonObject.optString("poster"));
                    liveInfo.setRid(jsonObject.optLong("rid"));
                    liveInfo.setIid(jsonObject.optLong("iid"));
                    liveInfo.setViewStatus(jsonObject.optInt("viewStatus"));
                    // Fields that are missing read as 0 or "", but a missing fee reads as NaN. NaN
                    // fails payVisitFee's fee > 0 test, so the room then opens without payment.
                    liveInfo.setFee(jsonObject.optDouble("fee"));
                    liveInfo.setSubjects(jsonObject.optString("subjects"));
                    liveInfo.setStartTime(jsonObject.optLong("startTime"));
                    liveInfo.setGainInfo(jsonObject.optInt("gainInfo"));
                    liveInfo.setAssistant(jsonObject.optString("assistant"));
                    liveInfo.setAnchors(jsonObject.optString("anchors"));
                    // Always true at this point, so every successful parse shows the share icon
                    // and refreshes the image list.
                    if (liveInfo!=null){
                        setAppBarRightIconVisible(true);
                        captureLiveImages();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void openWebPage(String url){
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri = Uri.parse(url);
        intent.setData(uri);
        startActivity(intent);
    }

    @Override
    public void onAppBarLeftClick() {
        back();
    }

    @Override
    public void onBackPressed() {
        back();
    }

    /**
     * Goes back through the page's own history first and finishes the activity only when there is
     * none left; the app bar's back button and the system back key both come here.
     */
    private void back() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    /**
     * super.finish() runs at once. 500 ms later the decor view's children are removed and the
     * WebView is destroyed and set to null.
     */
    @Override
    public void finish() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ViewGroup view = (ViewGroup) getWindow().getDecorView();
                if (view != null) view.removeAllViews();
                if (webView != null) {
                    webView.destroy();
                    webView = null;
                }
            }
        }, 500);
        super.finish();
    }

    /**
     * Routes full-screen requests from the page, such as video, into customViewContainer, and
     * shows JS alerts as native dialogs.
     */
    private class MyWebChromeClient extends WebChromeClient {

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);

        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            // Only one full-screen view can show at a time; a second request is closed at once
            // through its own callback.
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
        public void onHideCustomView() {
            super.onHideCustomView();
            // Returns early when nothing is shown, so customViewCallback is never called while it
            // is unset. Clearing customView at the end lets the next request through.
            if (customView == null) {
                return;
            }
            webView.setVisibility(View.VISIBLE);
            customView.setVisibility(View.GONE);
            customViewContainer.setVisibility(View.GONE);
            customViewContainer.removeView(customView);
            customViewCallback.onCustomViewHidden();
            customView = null;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            // Shows the message with one button. result.confirm() runs at once, so the page script
            // goes on without waiting for the user to close the dialog. Returning true tells the
            // WebView not to show its own alert.
            AlertDialog.Builder localBuilder = new AlertDialog.Builder(view.getContext());
            localBuilder.setTitle("提示").setMessage(message).setPositiveButton("确定", null);
            localBuilder.setCancelable(false);
            localBuilder.setIcon(R.drawable.ic_launcher);
            localBuilder.create().show();
            result.confirm();
            return true;
        }
    }

    private class MyWebViewClient implements BridgeWebView.WebViewClientListener {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url, boolean fromAppCall) {
            // Returning false lets every navigation load inside this WebView and none be handed to
            // another app.
            return false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {

        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Runs after each page load, so the close button is shown exactly when there is web
            // history to leave.
            if (webView.canGoBack()) {
                setWebViewCloseBtnVisible(true);
            } else {
                setWebViewCloseBtnVisible(false);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        }

        @Override
        public void doUpdateVisitedHistory(WebView webView, String url, boolean b) {

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // Clears the registration made in weixinPay so the shared WeixinShareUtils instance stops
        // pointing at this activity.
        WeixinShareUtils.getInstance().setPayCallBack(null);
        super.onDestroy();
    }

    @Override
    public void onSuccess() {
        // Sends {"ret":0} to the stored page callback before the share is counted, which needs a
        // non-empty distrKey.
        LogUtils.e("H5LiveDetailActivity","onSuccess");
        handleShareSuccessful(shareCallBack);
        countDistrShare();
    }

    private void handleShareSuccessful(CallBackInterface callBack) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("ret",0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A null callback, as for a share started from the app bar, skips the reply.
        if (callBack!=null){
            callBack.onCallBack(jsonObject.toString());
        }
    }

    //营销数据统计
    private void countDistrShare() {
        // No distribution key means there is nothing to count, so no request is sent.
        if(distrKey.length() <= 0){
            return;
        }
        String objectId = Long.toString(liveId);
        if(objectId.length() > 0){
            ApiParam params = new ApiParam(BaseApplication.getAccessToken());
            params.setUrl(Url.COUNT_SALE_SHARE);
            UserRole curRole= BaseApplication.getCurrentUserRole(getBindIid());
            params.setResponseClazz(ApiResponse.class);
            params.putParam("iid",curRole.getInterestId());
            params.putParam("rid",curRole.getId());
            params.putParam("dataType", 23);
            params.putParam("dataId", objectId);
            params.putParam("multiDisKey", distrKey);
            // The reply is not used. The false flags are passed to the listeners and to
            // executeRequest as they are.
            ApiRequest request = new ApiRequest(params, new
                    MyResponseListener<ApiResponse>(this,false){
                        @Override
                        public void onResponse(ApiResponse response) {
                            super.onResponse(response);
                        }

                    }, new MyResponseErrorListener(this,false){

                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    super.onErrorResponse(volleyError);

                }
            });
            executeRequest(request,false);

        }
    }

    /**
     * viewStatus 0 opens the room, 3 goes to payment, and 1, 2 and 4 ask for a password first.
     * verifyEnterPassword decides what follows the password: after a correct one, 1 goes to
     * payment and 2 and 4 open the room. Any other value does nothing.
     */
    private void parseAccessPermission() {
        if (liveInfo==null){
            return;
        }
        if (liveInfo.getViewStatus() == 0) {
            enterLiveRoom();
        } else if (liveInfo.getViewStatus() == 1) {
            showInputPasswordDialog();
        } else if (liveInfo.getViewStatus() == 2) {
            showInputPasswordDialog();
        } else if (liveInfo.getViewStatus() == 3) {
            payVisitFee();
        } else if (liveInfo.getViewStatus() == 4) {
            showInputPasswordDialog();
        }
    }

    private void enterLiveRoom(){
        Intent intent = LiveContentListActivity.newIntent(H5LiveDetailActivity.this,liveId);
        startActivity(intent);
    }

    private void showInputPasswordDialog() {
        final EditTextDialog editDialog = new EditTextDialog(this);
        editDialog.setTitle("进入密码");
        editDialog.setHint("请输入6位数字密码");
        editDialog.setMaxLength(6);
        // Only digits can be typed, and setMaxLength caps the input at 6 characters.
        editDialog.getInputEditText().setKeyListener(DigitsKeyListener.getInstance("0123456789"));
        editDialog.setLeftBtn(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editDialog.dismiss();
            }
        });
        editDialog.setRightBtn(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only exactly 6 digits are sent; a shorter input shows a toast and the dialog
                // stays open.
                if (editDialog.getInputText().length() == 6) {
                    editDialog.dismiss();
                    verifyEnterPassword(editDialog.getInputText());
                } else {
                    BaseUtils.showToastTop(H5LiveDetailActivity.this, "请输入6位数字密码");
                }
            }
        });
        editDialog.show();
    }

    /**
     * Sends the password for this liveId with the role of BaseApplication.getCurrentIid(). If the
     * reply fails, nothing happens and the dialog has already closed.
     */
    private void verifyEnterPassword(String userInputPd) {
        ApiParam apiParam = new ApiParam(BaseApplication.getAccessToken());
        apiParam.setUrl(Url.VERIFY_LIVE_PASSWORD);
        apiParam.setResponseClazz(VideoVerifyPasswordResponse.class);
        UserRole role=BaseApplication.getCurrentUserRole(BaseApplication.getCurrentIid());
        apiParam.putParam("iid",role.getInterestId());
        apiParam.putParam("userId",role.getId());
        apiParam.putParam("liveId",liveId);
        apiParam.putParam("password", userInputPd);
        ApiRequest request = new ApiRequest(apiParam, new MyResponseListener<VideoVerifyPasswordResponse>(H5LiveDetailActivity.this){
            @Override
            public void onResponse(VideoVerifyPasswordResponse response) {
                super.onResponse(response);
                if(response.isSuccess()) {
                    // true means the password was accepted. After a wrong password, status 1 or 4
                    // asks again, and status 2 offers payment as the other way in.
                    if (response.getT()) {
                        if (liveInfo.getViewStatus() == 1) {
                            payVisitFee();
                        } else if (liveInfo.getViewStatus() == 2 || liveInfo.getViewStatus() == 4) {
                            enterLiveRoom();
                        }
                    } else {
                        if (liveInfo.getViewStatus() == 1 || liveInfo.getViewStatus() == 4) {
                            showInputPasswordDialog();
                            BaseUtils.showToastTop(H5LiveDetailActivity.this, "密码不正确，请重新输入");
                        } else if (liveInfo.getViewStatus() == 2) {
                            showToPayDialog();
                        }
                    }
                }
            }
        },new MyResponseErrorListener(H5LiveDetailActivity.this));

        executeRequest(request);
    }

    /**
     * When the fee is above 0, a confirmation dialog is built; with status 1 its text mentions the
     * password step already passed. A fee of 9.9 shows as ¥9.9. A fee of 0 or less, including the
     * -1 set after payment, opens the room directly.
     */
    private void payVisitFee() {
        if (liveInfo.getFee() > 0) {
            TextDialog dialog = new TextDialog().create(this);
            String s = "需要支付 ¥" + liveInfo.getFee() + " 进入LIVE，支付成功后，再次进入本LIVE不再收费";
            if (liveInfo.getViewStatus() == 1) {
                s = "验证密码后，还需要支付 ¥" + liveInfo.getFee() + " 进入LIVE，支付成功后，再次进入本LIVE不再收费";
            }
            dialog.setTitle(s);
            dialog.addButton("放弃", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.addButton("确定", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // The rid comes from the current role of the bound iid when the user confirms,
                    // not when the dialog is built.
                    long rid = BaseApplication.getCurrentUserRole(bindIid).getId();
                    createOrder(rid, liveInfo.getFee());
                }
            });
            dialog.setCanceledOnTouchOutside(false);
        } else {
            enterLiveRoom();
        }
    }

    /**
     * Creates a pay order for this live. property is JSON such as
     * {"fee":9.9,"title":...,"liveId":42}. timeZone is the raw UTC offset in milliseconds, so
     * UTC+8 gives 28800000. On success, orderId is stored before payment starts, so
     * payResultAction can act on the result.
     */
    private void createOrder(long rid, final double fee) {
        ApiParam params = new ApiParam();
        params.setUrl(com.zenvolio.app.config.Url.ORDER_CREATE_WITH_PAY_PARAMS);
        params.setResponseClazz(PayOrderCreateResponse.class);
        params.putParam("iid", bindIid);
        params.putParam("orderType", 17);
        params.putParam("rid", rid);
        params.putParam("timeZone", TimeZone.getDefault().getRawOffset());
        params.putParam("keys", String.valueOf(liveInfo.getId()));
        params.putParam("remark", "");
        params.putParam("payType", 2);
        params.putParam("name", liveInfo.getTitle());//房间名称
        params.putParam("ridSecret", BaseShareDialog.createRidSecret());

        Map<String, Object> property = new HashMap<>();
        property.put("fee", fee);
        property.put("title", liveInfo.getTitle());
        property.put("liveId", liveInfo.getId());
        params.putParam("property", MyGsonUtils.toJson(property));
        ApiRequest request = new ApiRequest(params, new MyResponseListener<PayOrderCreateResponse>(this) {

            @Override
            public void onResponse(PayOrderCreateResponse response) {
                super.onResponse(response);
                if (response.isSuccess()) {
                    orderId = response.getOrderId();
                    // ret1 and ret are passed on as the WeChat app id and the prepay id, in the
                    // order weixinPay takes them.
                    weixinPay(response.getRet1(), response.getRet(), response.getTimestamp(),
                            response.getSign());
                }
            }

        }, new MyResponseErrorListener(this) {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                super.onErrorResponse(volleyError);
            }
        });
        executeRequest(request);
    }

    private void weixinPay(String weixinAppid, String prepayId, String timestamp, String sign) {
        WeixinPayUtils wxUtils = new WeixinPayUtils();
        // Registered before the request goes out, so the result code can reach call(int);
        // onDestroy clears it again.
        WeixinShareUtils.getInstance().setPayCallBack(this);
        wxUtils.payReq(null, null, weixinAppid, prepayId, timestamp, sign);
        // Tells onResume that the user left for payment, so the failure check runs when the user
        // comes back.
        alreadyGoToWeixinPay = true;
    }

    /**
     * Does nothing until an order exists. On success the fee is set to -1, so a later entry skips
     * payment, and the room opens.
     */
    private void payResultAction(boolean success) {
        if (orderId != 0) {
            if (success) {
                com.zenvolio.app.util.common.BaseUtils.showToast(this, "支付成功");
                liveInfo.setFee(-1);
                Intent intent = LiveContentListActivity.newIntent(H5LiveDetailActivity.this,liveId);
                startActivity(intent);
            } else {
                com.zenvolio.app.util.common.BaseUtils.showToast(this, "支付失败");
            }
        }
    }

    @Override
    public void call(int errCode) {
        dismissProgress();
        alreadyGoToWeixinPay = false;
        // Only code 0 counts as success. Other codes just clear the flag; if they arrive before
        // onResume, no failure toast is shown.
        if (errCode == 0) {
            isWeixinPaySuccess = true;
            payResultAction(true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // On the return from the pay screen, waits 500 ms so a late call(0) can still set
        // isWeixinPaySuccess; if none has, the payment is reported as failed.
        if (alreadyGoToWeixinPay) {
            alreadyGoToWeixinPay = false;
            if (handler == null) {
                handler = new Handler();
            }
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (!isWeixinPaySuccess) {
                        payResultAction(false);
                    }
                }
            }, 500);
        }
    }

    /**
     * Offered when a status-2 password is wrong; confirming goes through the same fee flow as
     * status 3.
     */
    protected void showToPayDialog() {
        final TextDialog dialog = new TextDialog().create(this);
        dialog.setTitle("是否通过付费观看？");

        dialog.addButton("取消", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.addButton("确定", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                payVisitFee();
            }
        });
    }

    /**
     * Asks for confirmation, because deletion cannot be undone, and only the confirm button calls
     * deleteLive.
     */
    public void del() {
        TextDialog dialog = new TextDialog().create(this);
        dialog.setTitle("删除LIVE后不可恢复，是否确定删除？");
        dialog.addButton("取消", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.addButton("确定", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                deleteLive();
            }
        });
    }

    /**
     * Deletes this liveId on the server. On success the activity returns RESULT_OK and finishes; a
     * failure only goes to the default error listener.
     */
    private void deleteLive() {
        ApiParam apiParam = new ApiParam();
        apiParam.setUrl(com.zenvolio.app.config.Url.LIVE_DEL);
        apiParam.setResponseClazz(AbstractResponse.class);
        apiParam.putParam("id", liveId);
        ApiRequest apiRequest = new ApiRequest(apiParam, new MyResponseListener<AbstractResponse>(this) {

            @Override
            public void onResponse(AbstractResponse response) {
                super.onResponse(response);
                if (response.isSuccess()) {
                    com.zenvolio.app.util.common.BaseUtils.showToast(H5LiveDetailActivity.this, "LIVE删除成功");
                    setResult(RESULT_OK);
                    finish();
                }

            }
        }, new MyResponseErrorListener(this) {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                super.onErrorResponse(volleyError);
            }
        });
        executeRequest(apiRequest, false);
    }

}
