/*
 * Adds two handlers that a page can call, each registered through its own method with the Activity
 * that starts the resulting screen. Both parse the data string as JSON and never reply to the
 * page. A JSON error, such as missing fields, is printed and the request dropped.
 */
package com.zenvolio.core.jsbridge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;

import com.zenvolio.core.util.BaseUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's bridge WebView, with the handlers that every page of the app may call.
 */
public class MyBridgeWebView extends BridgeWebView {

    public MyBridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * "startMap" {lat, lng, name}: opens the place in the device's map app.
     */
    public void registerStartMap(final Activity activity) {
        registerHandler("startMap", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackInterface cbi) {
                try {
                    JSONObject place = new JSONObject(data);
                    // Example: {lat: 30.5, lng: 114.3, name: "A B"} gives
                    // geo:30.5,114.3?q=30.5,114.3(A%20B); a missing name gives "()" since
                    // optString returns "", while a missing lat or lng throws and nothing opens.
                    String position = place.getDouble("lat") + "," + place.getDouble("lng");
                    activity.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("geo:" + position + "?q=" + position + "(" + Uri.encode(place.optString("name")) + ")")));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * "previewImg" {urls, current}: shows the images, starting at the current one.
     */
    public void registerPreviewImg(final Activity activity) {
        registerHandler("previewImg", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackInterface cbi) {
                try {
                    JSONObject preview = new JSONObject(data);
                    JSONArray array = preview.getJSONArray("urls");
                    String[] urls = new String[array.length()];
                    // Stays 0 when current matches no url; with duplicate urls the last match
                    // wins, so urls [a, b, a] with current a start at index 2.
                    int current = 0;
                    for (int i = 0; i < urls.length; i++) {
                        urls[i] = array.getString(i);
                        if (urls[i].equals(preview.optString("current")))
                            current = i;
                    }
                    BaseUtils.viewMultiImage(activity, urls, urls, current, true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
