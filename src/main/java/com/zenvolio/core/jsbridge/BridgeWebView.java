/*
 * Passes JSON messages both ways between Java handlers and the page's handlers. A page message
 * comes in through the "bridgeNative" object's send method and is reposted to the main looper.
 * receive then either settles a pending Java callback by its responseId, or runs the named handler
 * (or the default one) with a reply object that sends a response back. Outgoing calls and replies
 * both leave through dispatch, which evaluates a script call in the page. The callbacks map and
 * the uniqueId counter pair each outgoing call with its reply, and the bridge script is injected
 * again after every finished page load.
 */
package com.zenvolio.core.jsbridge;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * A WebView with a message bridge to its page. Once a page has loaded, the script of the
 * assets (WebViewJavascriptBridge.js) gives it window.WebViewJavascriptBridge, whose
 * callHandler(name, data, callback) reaches the handler registered here under that name; the
 * handler's reply comes back to the callback. {@link #callHandler} calls the page's handlers the
 * same way. A message is JSON: {handlerName, data, callbackId} or {responseId, responseData};
 * the page posts it to the object "bridgeNative" (send), and gets it through
 * WebViewJavascriptBridge._handleMessageFromNative.
 */
public class BridgeWebView extends WebView {

    public interface FirstImgListener {
        void firstImgBack(String imgSrc);
    }

    public interface WebViewClientListener {
        void onPageFinished(WebView view, String url);

        void onPageStarted(WebView view, String url, Bitmap favicon);

        void onReceivedError(WebView view, int errorCode, String description, String failingUrl);

        boolean shouldOverrideUrlLoading(WebView view, String url, boolean isRedirect);

        void doUpdateVisitedHistory(WebView view, String url, boolean isReload);
    }

    /**
     * Keyed by handler name; registering the same name again replaces the earlier handler, as
     * HashMap.put does.
     */
    private final Map<String, BridgeHandler> handlers = new HashMap<>();
    /**
     * Pending Java callbacks keyed by the "native_N" id sent with callHandler; an entry is removed
     * when its response arrives, so one whose reply never comes stays here.
     */
    private final Map<String, CallBackInterface> callbacks = new HashMap<>();
    /**
     * Moves page messages onto the UI thread, so receive and the handlers it calls run there.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Runs for any message whose handlerName matches no registered handler; the initial
     * DefaultHandler ignores the message and never replies.
     */
    private BridgeHandler defaultHandler = new DefaultHandler();
    private WebViewClientListener listener;
    /**
     * Pre-incremented when an id is made, so the first callback id is "native_1".
     */
    private long uniqueId;

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void init() {
        getSettings().setJavaScriptEnabled(true);
        // The page calls this object's send as bridgeNative.send(json); WebView invokes
        // JavascriptInterface methods off the UI thread, hence the post.
        addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void send(final String message) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        receive(message);
                    }
                });
            }
        }, "bridgeNative");
        // Any later setWebViewClient call replaces this client and with it the script injection in
        // onPageFinished, so page events are meant to reach callers through setListener.
        setWebViewClient(new BridgeWebViewClient());
    }

    public void setListener(WebViewClientListener listener) {
        this.listener = listener;
    }

    public void setDefaultHandler(BridgeHandler handler) {
        defaultHandler = handler;
    }

    public void registerHandler(String handlerName, BridgeHandler handler) {
        handlers.put(handlerName, handler);
    }

    /**
     * Calls the page's handler of that name; its reply goes to the callback.
     */
    public void callHandler(String handlerName, String data, CallBackInterface callBack) {
        JSONObject message = new JSONObject();
        try {
            message.put("handlerName", handlerName);
            // A null data makes org.json's put remove the key, so such a message carries only
            // handlerName and maybe callbackId.
            message.put("data", data);
            // Without a callback no callbackId is sent and nothing waits in callbacks.
            if (callBack != null) {
                // For example, the third call made with a callback sends "native_3".
                String callbackId = "native_" + (++uniqueId);
                callbacks.put(callbackId, callBack);
                message.put("callbackId", callbackId);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        dispatch(message);
    }

    /**
     * Asks the page for the address of its first image.
     */
    public void flushFirstImg(final FirstImgListener listener) {
        callHandler("_firstImg", null, new CallBackInterface() {
            @Override
            public void onCallBack(String data) {
                listener.firstImgBack(data);
            }
        });
    }

    private void dispatch(JSONObject message) {
        // JSONObject.quote turns the JSON text into one JavaScript string literal, so {"a":1}
        // arrives as the argument "{\"a\":1}".
        evaluateJavascript("WebViewJavascriptBridge._handleMessageFromNative(" + JSONObject.quote(message.toString()) + ");", null);
    }

    private void receive(String json) {
        JSONObject message;
        try {
            message = new JSONObject(json);
        } catch (JSONException e) {
            // Malformed JSON from the page is dropped without any reply.
            return;
        }
        // A responseId marks a reply to an earlier callHandler; such a message is treated as a
        // reply and never reaches a handler.
        String responseId = message.optString("responseId", null);
        if (responseId != null) {
            // Removing the entry lets each callback fire at most once; an unknown or repeated
            // responseId finds nothing and is ignored.
            CallBackInterface callBack = callbacks.remove(responseId);
            if (callBack != null)
                callBack.onCallBack(text(message, "responseData"));
            return;
        }
        final String callbackId = message.optString("callbackId", null);
        // Every handler gets a reply object, but for a message without a callbackId calling it
        // does nothing.
        CallBackInterface reply = new CallBackInterface() {
            @Override
            public void onCallBack(String data) {
                if (callbackId == null)
                    return;
                JSONObject response = new JSONObject();
                try {
                    response.put("responseId", callbackId);
                    response.put("responseData", data);
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                dispatch(response);
            }
        };
        // optString yields "" for a missing handlerName, which finds a handler only if one is
        // registered under "".
        BridgeHandler handler = handlers.get(message.optString("handlerName"));
        (handler != null ? handler : defaultHandler).handler(text(message, "data"), reply);
    }

    /**
     * Gives null for a missing key or JSON null, otherwise the value's text: data 5 becomes "5"
     * and data {"x":1} becomes its JSON text {"x":1}.
     */
    private static String text(JSONObject message, String key) {
        Object value = message.opt(key);
        return value == null || value == JSONObject.NULL ? null : value.toString();
    }

    /**
     * Reads the whole asset as UTF-8 on every call; a missing asset surfaces as an
     * IllegalStateException from onPageFinished.
     */
    private String bridgeScript() {
        try (InputStream in = getContext().getAssets().open("WebViewJavascriptBridge.js")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; )
                out.write(buffer, 0, n);
            return out.toString("UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private class BridgeWebViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            if (listener != null)
                listener.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Injected after each finished load because a newly loaded page has none of the
            // previous page's script objects.
            evaluateJavascript(bridgeScript(), null);
            if (listener != null)
                listener.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            if (listener != null)
                listener.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // With no listener this returns false, so the WebView loads the url itself.
            return listener != null && listener.shouldOverrideUrlLoading(view, request.getUrl().toString(), request.isRedirect());
        }

        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            if (listener != null)
                listener.doUpdateVisitedHistory(view, url, isReload);
        }
    }
}
