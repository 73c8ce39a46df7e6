package com.zenvolio.app;

import android.content.Intent;
import android.webkit.WebView;

import com.zenvolio.core.R;
import com.zenvolio.core.activity.H5Activity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import static org.robolectric.Shadows.shadowOf;

/**
 * A web page in H5Activity, as the tests drive it: the page's side of the bridge.
 */
public class Page {

    public final ActivityController<H5Activity> controller;
    public final H5Activity activity;
    public final WebView webView;
    private int callbackIds;

    public Page(Intent intent) {
        controller = Robolectric.buildActivity(H5Activity.class, intent).setup();
        activity = controller.get();
        webView = (WebView) activity.findViewById(R.id.webView);
    }

    private Page(WebView webView) {
        controller = null;
        activity = null;
        this.webView = webView;
    }

    /** A page shown by another screen's bridge view. */
    public static Page of(WebView webView) {
        return new Page(webView);
    }

    /** Opens the page as the app's screens do, with its url extra; waits for the distribution key. */
    public static Page open(String url) {
        Page page = new Page(new Intent(RuntimeEnvironment.getApplication(), H5Activity.class).putExtra("url", url));
        Harness.idle(300);
        return page;
    }

    public ShadowWebView shadow() {
        return shadowOf(webView);
    }

    /**
     * Sends a message to a native handler as the page's script does, and returns the id its
     * reply will carry.
     */
    public String call(String handlerName, String data) {
        String callbackId = "cb_" + (++callbackIds);
        JSONObject message = new JSONObject();
        try {
            message.put("handlerName", handlerName).put("data", data).put("callbackId", callbackId);
            post(message);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return callbackId;
    }

    /** Posts a message to the native side of the bridge. */
    public void post(JSONObject message) {
        Object bridge = shadow().getJavascriptInterface("bridgeNative");
        try {
            java.lang.reflect.Method send = bridge.getClass().getMethod("send", String.class);
            send.setAccessible(true);
            send.invoke(bridge, message.toString());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        Harness.idle(50);
    }

    /** The last message the native side sent to the page. */
    public JSONObject lastMessage() {
        String script = shadow().getLastEvaluatedJavascript();
        String prefix = "WebViewJavascriptBridge._handleMessageFromNative(";
        if (script == null || !script.startsWith(prefix))
            return null;
        try {
            String quoted = script.substring(prefix.length(), script.lastIndexOf(')'));
            return new JSONObject(new JSONArray("[" + quoted + "]").getString(0));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The reply to the call, once the native side has sent it (null before). */
    public JSONObject reply(String callbackId) {
        JSONObject message = lastMessage();
        if (message == null || !callbackId.equals(message.optString("responseId")))
            return null;
        try {
            return new JSONObject(message.getString("responseData"));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public JSONObject awaitReply(String callbackId) {
        Harness.idleUntil(() -> reply(callbackId) != null);
        return reply(callbackId);
    }
}
