/*
 * Robolectric tests of sharing from a web page screen against the seeded server data. shareTo
 * drives the path taken by every test that uses the icon: the share icon sends the page a
 * _firstImg request, the test answers it with no image, and a sheet of four targets opens. Whether
 * the server then records a share count depends on a distribution key held under saleMarks. The
 * signed-in role gets one and is counted; a user without roles and a guest are not.
 */
package com.zenvolio.app;

import android.app.Dialog;
import android.view.View;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zenvolio.app.activity.IndexActivity;
import com.zenvolio.core.R;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class H5ShareTest {

    /**
     * Its last segment, 42, is what the counted share reports as dataId.
     */
    private static final String URL = "https://m.zenvolio.example/app/act/1/detail/42";

    private JsonObject db;

    @Before
    public void setUp() {
        db = Harness.seed();
        Harness.signIn(Harness.user());
    }

    /** Taps the share icon, answers the page's first image and picks the WeChat friend. */
    private void shareToWeChatFriend(Page page) throws JSONException {
        shareTo(page, "微信好友");
    }

    private void shareTo(Page page, String target) throws JSONException {
        page.activity.findViewById(R.id.appbar_right).performClick();
        JSONObject ask = page.lastMessage();
        assertEquals("_firstImg", ask.getString("handlerName"));
        // The reply carries the request's callbackId as responseId so the bridge can pair them,
        // and the empty responseData stands for a page with no image.
        page.post(new JSONObject().put("responseId", ask.getString("callbackId")).put("responseData", ""));
        View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // All four targets must be offered before the chosen one is tapped.
        for (String offered : new String[]{"微信好友", "朋友圈", "QQ", "微博"})
            assertNotNull(offered, Harness.findByText(sheet, offered));
        Harness.findByText(sheet, target).performClick();
    }

    @Test
    public void weChatShareWithADistributionKeyIsCounted() throws JSONException {
        Page page = Page.open(URL);
        // The key must be in the db before sharing, since the count has to carry it as
        // multiDisKey.
        Harness.idleUntil(() -> db.has("saleMarks"));
        shareToWeChatFriend(page);
        Harness.idleUntil(() -> db.has("shareCounts"));

        JsonObject count = db.getAsJsonArray("shareCounts").get(0).getAsJsonObject();
        // rid is the seeded role 71, and the count's multiDisKey must equal the key saleMarks
        // holds under "71".
        assertEquals("71", count.get("rid").getAsString());
        assertEquals("9", count.get("dataType").getAsString());
        assertEquals("42", count.get("dataId").getAsString());
        assertEquals(db.getAsJsonObject("saleMarks").get("71").getAsString(), count.get("multiDisKey").getAsString());
    }

    @Test
    public void shareWithoutADistributionKeyIsNotCounted() throws JSONException {
        // the server knows no role of the user, so it gives no key
        Harness.user().add("roles", new JsonArray());
        Page page = Page.open(URL);
        // Calls the bridge's shareUrl handler directly, skipping the icon and the sheet; ret 0
        // shows the share itself still reports success.
        String call = page.call("shareUrl", "{\"title\":\"周末徒步\",\"desc\":\"一起来\",\"link\":\"" + URL + "\",\"target\":\"wechat\"}");
        assertEquals(0, page.awaitReply(call).getInt("ret"));
        // A second of looper time gives any count request the chance to arrive before its absence
        // is checked.
        Harness.idle(1000);
        assertFalse(db.has("shareCounts"));
    }

    @Test
    public void guestOpensTheDestinationsPageAndSharesItUncounted() throws JSONException {
        // Clearing the session makes the launch a guest's.
        RuntimeEnvironment.getApplication().getSharedPreferences("session", 0).edit().clear().commit();
        IndexActivity index = Harness.launch().get();
        index.findViewById(R.id.destinatio_ll).performClick();
        Page page = new Page(shadowOf(index).getNextStartedActivity());
        // The destinations button opens the web page screen at this address, which is then shared.
        assertEquals("https://m.zenvolio.example/app/act/destination/list?iid=1", page.shadow().getLastLoadedUrl());
        shareToWeChatFriend(page);
        Harness.idle(1000);
        assertFalse(db.has("saleMarks"));
        assertFalse(db.has("shareCounts"));
    }

    @Test
    public void pageWithoutAnAddressYetSharesItsUrl() throws JSONException {
        Page page = Page.open(URL);
        Harness.idleUntil(() -> db.has("saleMarks"));
        // Loading a null address leaves getUrl null, the case the share has to get through.
        page.webView.loadUrl((String) null);
        assertNull(page.webView.getUrl());
        shareTo(page, "QQ");
        // The QQ share is expected to end with the "分享成功" toast even though the address is null.
        Harness.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
    }
}
