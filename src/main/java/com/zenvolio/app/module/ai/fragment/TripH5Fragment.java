/*
 * Hosts a web page in a MyBridgeWebView and answers two JavaScript bridge calls from it: one opens
 * a share screen for a result image, the other opens a ranking page. newInstance stores type, id,
 * url and title in the arguments. onCreateView reads them back, configures the WebView, loads the
 * url and registers the handlers. MyWebViewClient shows the activity's progress indicator while a
 * page loads. MyWebChromeClient swaps the WebView for a full-screen custom view and back, and uses
 * the shared customView field to tell which state it is in.
 */
package com.zenvolio.app.module.ai.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.zenvolio.app.R;
import com.zenvolio.app.config.Url;
import com.zenvolio.app.module.outdoors.activity.OutDoorShareBmActivity;
import com.zenvolio.core.activity.H5Activity;
import com.zenvolio.core.fragment.SuperFragment;
import com.zenvolio.core.jsbridge.BridgeHandler;
import com.zenvolio.core.jsbridge.BridgeWebView;
import com.zenvolio.core.jsbridge.CallBackInterface;
import com.zenvolio.core.jsbridge.DefaultHandler;
import com.zenvolio.core.jsbridge.MyBridgeWebView;
import com.zenvolio.core.openapi.wechat.WeixinShareUtils;
import com.zenvolio.core.util.LogUtils;

import org.json.JSONObject;

public class TripH5Fragment extends SuperFragment {
    private String url;
    private MyBridgeWebView webView;
    private FrameLayout customViewContainer;
    private String id;
    /**
     * Decides the share link and card data built in tripResultShare; for values other than 3 and
     * 10 the link stays empty and no aid is set.
     */
    private int type;
    private String title;

    /**
     * Values are kept in the arguments, so a fragment the system recreates reads them back.
     */
    public static TripH5Fragment newInstance(int type,String id,String url,String title) {
        TripH5Fragment fragment = new TripH5Fragment();
        Bundle args = new Bundle();
        args.putString("url", url);
        args.putString("id", id);
        args.putInt("type", type);
        args.putString("title", title);
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        url = getArguments().getString("url");
        id = getArguments().getString("id");
        type = getArguments().getInt("type");
        title = getArguments().getString("title");
        rootView = inflater.inflate(R.layout.activity_h5,container, false);
        customViewContainer = (FrameLayout) rootView.findViewById(R.id.customViewContainer);
        webView = (MyBridgeWebView) rootView.findViewById(R.id.webView);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        // JavaScript has to be enabled for the page to reach the bridge handlers registered below.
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
        //延迟重新布局并重绘，更新页面显示
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Skips the relayout when the hosting activity is already finishing by the time
                // the 500 ms delay ends.
                if (activity.isFinishing()) {
                    return;
                } else {
                    webView.requestLayout();
                    webView.invalidate();
                }
            }

        }, 500);
        registerHandlers();
        return rootView;
    }

    @Override
    public void updateData(Bundle data) {
        // Reloads the url read in onCreateView; the passed bundle is not used.
        webView.loadUrl(url);
    }

    @Override
    public void onResume() {
        super.onResume();
    }
    private void registerHandlers() {
        //分享
        webView.registerHandler("tripResultShare", new BridgeHandler() {
            @Override
            public void handler(String msg, CallBackInterface callBack) {
                // The progress indicator shown here is dismissed on every path, including a JSON
                // parse error.
                activity.showProgress();
                LogUtils.e("TripH5Fragment",msg);
                try {
                    JSONObject json = new JSONObject(msg);
                    String img = json.optString("img");
                    // optString returns an empty string when img is missing, so only a non-empty
                    // image value opens the share screen.
                    if (img!=null&&!"".equals(img)&&img.length()>0) {
                        String h5Url = "";
                        JSONObject jObj = new JSONObject();
                        JSONObject pJobj = new JSONObject();
                        pJobj.put("id", id);
                        // p holds the id as a nested JSON string rather than an object, so id 42
                        // with type 3 gives {"p":"{\"id\":\"42\"}","aid":20}, with the keys in any
                        // order.
                        jObj.put("p", pJobj.toString());
                        // For types other than 3 and 10, h5Url stays empty and no aid is added,
                        // but the share screen still opens.
                        if (type == 3) {
                            h5Url = Url.H5_SHARE_EVENT_LIST + activity.getBindIid() + "/detail/" + id;
                            jObj.put("aid", 20);
                        } else if (type == 10) {
                            h5Url = Url.COMMON_HEAD_URL_H5 + "/app/game/" + activity.getBindIid() + "/detail/" + id;
                            jObj.put("aid", 69);
                        }
                        Intent intent = new Intent(activity.getBaseContext(), OutDoorShareBmActivity.class);
                        intent.putExtra("extra_title", title);
                        intent.putExtra("id", "" + id);
                        intent.putExtra("type", false);
                        intent.putExtra("url", h5Url);
                        intent.putExtra("index", 6);
                        intent.putExtra("cardClick", jObj.toString());
                        // The image is passed as a one-element array under club_desc.
                        intent.putExtra("club_desc", new String[]{img});
                        startActivity(intent);
                    }
                    activity.dismissProgress();
                } catch (Exception e) {
                    e.printStackTrace();
                    activity.dismissProgress();
                }

            }
        });
        //排名
        webView.registerHandler("tripResultRank", new BridgeHandler() {
            @Override
            public void handler(String msg, CallBackInterface callBack) {
                LogUtils.e("TripH5Fragment",msg);
                try {
                    JSONObject json = new JSONObject(msg);
                    // optLong yields 0 for a missing key, so {"iid":5,"tripId":7} gives
                    // COMMON_HEAD_URL_H5 followed by /app/trajectory/signrank?iid=5&tripId=7, and
                    // a missing tripId gives tripId=0.
                    Long iid=json.optLong("iid");
                    Long tripId=json.optLong("tripId");
                    String rankurl=Url.COMMON_HEAD_URL_H5 + "/app/trajectory/signrank?iid="+iid+"&tripId="+tripId;
                    Intent intent = new Intent(activity, H5Activity.class);
                    intent.putExtra("url",rankurl );
                    activity.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Ties the activity's progress indicator to page loading: it is shown when a page starts and
     * hidden when the page finishes or fails.
     */
    private  class MyWebViewClient implements BridgeWebView.WebViewClientListener{

        @Override
        public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
            activity.dismissProgress();
        }

        @Override
        public void onPageStarted(WebView webView, String url, Bitmap favicon) {
            activity.showProgress();
        }

        @Override
        public void onPageFinished(WebView webView, String url) {
            activity.dismissProgress();
        }

        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {

        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url, boolean isRedirect) {
            // Returning false lets the WebView load every URL itself instead of handing it off.
            return false;
        }

    }
    /**
     * Non-null only while a full-screen custom view is shown, and both chrome callbacks check it
     * before acting.
     */
    private View customView;

    private class MyWebChromeClient extends WebChromeClient {
        private View videoProgressView;

        @Override
        public void onReceivedTitle(WebView webView, String s) {
            super.onReceivedTitle(webView, s);
        }

        @Override
        public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
            // The orientation variant is routed to the two-argument version, so the requested
            // orientation is not used.
            onShowCustomView(view,callback);
        }

        @Override
        public View getVideoLoadingProgressView() {
            // Inflated on the first request and reused on every request after that.
            if (videoProgressView == null) {
                videoProgressView = layoutInflater.inflate(R.layout.layout_video_progress, null);
            }
            return videoProgressView;
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            // A second custom view that arrives while one is already shown is refused at once
            // through its callback.
            if (customView != null) {
                callback.onCustomViewHidden();
                return;
            }
            customView = view;
            webView.setVisibility(View.GONE);
            customViewContainer.setVisibility(View.VISIBLE);
            customViewContainer.addView(view);

        }

        @Override
        public void onHideCustomView() {
            super.onHideCustomView();
            if (customView == null)//不是全屏播放状态
                return;
            webView.setVisibility(View.VISIBLE);
            customView.setVisibility(View.GONE);
            customViewContainer.setVisibility(View.GONE);
            customViewContainer.removeView(customView);
            customView = null;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            AlertDialog.Builder b = new AlertDialog.Builder(view.getContext());
            b.setTitle("提示").setMessage(message)
                    .setPositiveButton("确定", null);
            b.setCancelable(false);
            b.setIcon(R.drawable.ic_launcher);
            b.create().show();
            // The result is confirmed right after the dialog is shown, so the page's script
            // carries on without waiting for the user to tap the button.
            result.confirm();
            return true;
        }
    }



    @Override
    public void onDestroy() {
        // Clears the callback held by the shared WeixinShareUtils instance, so that instance no
        // longer refers to a callback once this fragment is destroyed.
        WeixinShareUtils.getInstance().setCallback(null);
        super.onDestroy();

    }
}
