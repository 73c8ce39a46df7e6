/*
 * Drives the web page's bridge handlers under Robolectric: each test calls a handler by name with
 * a JSON argument through Page.call, then checks the reply the page gets, or the screen, toast or
 * dialog the call causes. Before every test, setUp seeds a database, signs in a user, opens the
 * store detail page and waits until the seed holds saleMarks. Picker flows go through pick, which
 * builds the started screen, lets the test act on it and feeds its result back to the page
 * activity. Replies to calls such as chooseImages exist only after pick returns. tearDown puts
 * WeChat.payAnswer back to ERR_USER_CANCEL, so a test that sets it to OK does not carry a paid
 * outcome into later tests.
 */
package com.zenvolio.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.tencent.mm.WeChat;
import com.zenvolio.app.module.base.order.activity.OutdoorsOrderConfirmActivity;
import com.zenvolio.app.module.outdoors.activity.OutdoorOrderDetailActivity;
import com.zenvolio.app.module.store.activity.FMMapActivity;
import com.zenvolio.core.R;
import com.zenvolio.core.chat.activity.ConversationChooseActivity;
import com.zenvolio.core.feed.activity.CloudAlbumPublishActivity;
import com.zenvolio.core.feed.activity.FeedPublishActivity;
import com.zenvolio.core.image.activity.ImageSelectActivity;
import com.zenvolio.core.image.activity.ImageViewerActivity;
import com.zenvolio.core.video.activity.VideoSelectActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each bridge handler of the web page, called as the page calls it.
 */
@RunWith(RobolectricTestRunner.class)
public class H5BridgeTest {

    /**
     * The page every test opens; shareUrl also passes it as the link, so the expected share text
     * and chat object are built from it.
     */
    private static final String URL = "https://m.zenvolio.example/app/store/1/detail/8";

    /**
     * Seeded JSON store from Harness.seed; tests poll its keys and read its "orders" array to see
     * what the page's requests wrote.
     */
    private JsonObject db;
    private Page page;

    @Before
    public void setUp() {
        db = Harness.seed();
        Harness.signIn(Harness.user());
        page = Page.open(URL);
        // Waits for "saleMarks" to appear in the seed, so the page's own load requests have landed
        // before a test calls any handler.
        Harness.idleUntil(() -> db.has("saleMarks"));
    }

    @After
    public void tearDown() {
        // Reset after every test, because rewardTip tests change the payment answer and would
        // otherwise leak it into later tests.
        WeChat.payAnswer = WeChat.ERR_USER_CANCEL;
    }

    /**
     * Pops the next plain start from the application's queue, or null when none is left. The guest
     * and empty-url checks rely on that null. pick reads a different queue, the activity's starts
     * for result.
     */
    private Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private void assertStarted(Class<? extends Activity> screen, Intent intent) {
        // Fails with a readable message before getComponent would be read on a null intent.
        assertNotNull("nothing started", intent);
        // Compares class names only, so any intent aimed at the screen's class passes, whatever
        // its extras.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    /** Runs the picker the page started, lets pick act on it, and hands its answer back to the page. */
    private <T extends Activity> void pick(Class<T> screen, java.util.function.Consumer<T> pick) {
        Intent started = shadowOf(page.activity).getNextStartedActivityForResult().intent;
        assertStarted(screen, started);
        // The started intent is passed in, so the picker sees the page's extras, such as
        // maxImages.
        T picker = Robolectric.buildActivity(screen, started).setup().get();
        pick.accept(picker);
        // Returns whatever result code and intent the picker set, so a picker left with back still
        // delivers its result, and the page can answer the call.
        shadowOf(page.activity).receiveResult(started, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    @Test
    public void chooseImagesAnswersThePickedAndUploadImageStoresThem() throws JSONException, IOException {
        // The grid lists pictures by the last argument, largest first: b (3000) at 0, c (2000) at
        // 1, a (1000) at 2.
        File camera = Harness.picture(Environment.DIRECTORY_DCIM + "/Camera", "a.jpg", 40, 30, 1000);
        File newest = Harness.picture(Environment.DIRECTORY_PICTURES, "b.jpg", 40, 30, 3000);
        Harness.picture(Environment.DIRECTORY_PICTURES, "c.jpg", 40, 30, 2000);
        String chosen = page.call("chooseImages", "{\"maxImages\":2}");
        pick(ImageSelectActivity.class, picker -> {
            GridView grid = (GridView) picker.findViewById(R.id.media);
            assertEquals(3, grid.getCount());
            // Clicks 0 and 2 pick b and a. The third click, on c, goes over maxImages 2, so c is
            // refused and the limit toast is shown.
            grid.performItemClick(null, 0, 0);
            grid.performItemClick(null, 2, 2);
            grid.performItemClick(null, 1, 1);
            assertEquals("最多选择2张图片", ShadowToast.getTextOfLatestToast());
            // Confirms the choice. localIds keep click order, so b comes first and a second.
            picker.findViewById(R.id.appbar_right_text).performClick();
        });
        // reply reads the answer at once, because pick already delivered the result; the upload
        // below is waited for with awaitReply instead.
        JSONArray localIds = page.reply(chosen).getJSONArray("localIds");
        assertEquals(newest.getPath(), localIds.getString(0));
        assertEquals(camera.getPath(), localIds.getString(1));
        assertEquals(2, localIds.length());

        String call = page.call("uploadImage", "{\"isShowProgressTips\":0,\"localId\":\"" + localIds.getString(0) + "\"}");
        JSONObject reply = page.awaitReply(call);
        assertEquals(1, reply.getInt("success"));
        String url = reply.getString("picUrl");
        // The picUrl must start with the server from the zenvolio.server property plus the fixed
        // upload path prefix.
        assertTrue(url, url.startsWith(System.getProperty("zenvolio.server") + "/zenvolio/2/7/71_"));
        // Strips the server part, leaving the path, and checks that the server actually holds the
        // uploaded file.
        assertNotNull(Harness.server().file(url.substring(System.getProperty("zenvolio.server").length())));

        // back answers nothing
        String cancelled = page.call("chooseImages", "{\"maxImages\":1}");
        // Leaving the picker with back picks nothing, and the page answers success 0.
        pick(ImageSelectActivity.class, Activity::onBackPressed);
        assertEquals(0, page.reply(cancelled).getInt("success"));
    }

    @Test
    public void previewDownloadAndMapOpenTheirScreens() {
        // pos 1 of two images; the viewer gets both URLs as "originals" and the index as "pos".
        page.call("previewImages", "{\"pos\":1,\"imgs\":[\"http://img/1.jpg\",\"http://img/2.jpg\"]}");
        Intent viewer = nextStarted();
        assertStarted(ImageViewerActivity.class, viewer);
        assertArrayEquals(new String[]{"http://img/1.jpg", "http://img/2.jpg"}, viewer.getStringArrayExtra("originals"));
        assertEquals(1, viewer.getIntExtra("pos", 0));

        // previewImg takes the current URL instead of an index; 2.jpg sits at index 1 of urls, so
        // pos is again 1.
        page.call("previewImg", "{\"current\":\"http://img/2.jpg\",\"urls\":[\"http://img/1.jpg\",\"http://img/2.jpg\"]}");
        assertEquals(1, nextStarted().getIntExtra("pos", 0));

        page.call("download", "{\"url\":\"http://files/guide.pdf\"}");
        Intent download = nextStarted();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("http://files/guide.pdf", download.getDataString());

        // The map intent is a geo URI that starts with lat,lng taken from the argument.
        page.call("startMap", "{\"lat\":22.5,\"lng\":114.1,\"name\":\"营地\"}");
        assertTrue(nextStarted().getDataString().startsWith("geo:22.5,114.1"));

        // a url that no app opens
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        page.call("download", "{\"url\":\"\"}");
        assertNull(nextStarted());
    }

    /** An image put to the server's OSS, as uploads put them; its url. */
    private static String served(String name) throws IOException {
        // PUTs a 40x30 JPEG at quality 90 to the test server under /zenvolio/<name>.
        HttpURLConnection put = (HttpURLConnection) new URL(System.getProperty("zenvolio.server") + "/zenvolio/" + name).openConnection();
        put.setRequestMethod("PUT");
        put.setDoOutput(true);
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, put.getOutputStream());
        // Reading the response code makes the connection actually send the PUT before its URL is
        // returned.
        put.getResponseCode();
        return put.getURL().toString();
    }

    @Test
    public void previewImagesShowsThemFromPosAndSwipes() throws IOException {
        // Both images come from the test server, so the viewer has real data to load.
        page.call("previewImages", "{\"pos\":1,\"imgs\":[\"" + served("1.jpg") + "\",\"" + served("2.jpg") + "\"]}");
        ImageViewerActivity viewer = Robolectric.buildActivity(ImageViewerActivity.class, nextStarted()).setup().get();
        ViewPager pager = (ViewPager) viewer.findViewById(R.id.images);
        TextView indicator = (TextView) viewer.findViewById(R.id.indicator);
        assertEquals(1, pager.getCurrentItem());
        // The indicator is one-based: item 1 of 2 reads "2/2".
        assertEquals("2/2", indicator.getText().toString());
        // Waits until the pager holds both pages and each has a drawable, so both downloads have
        // finished before swiping.
        Harness.idleUntil(() -> pager.getChildCount() == 2 && ((ImageView) pager.getChildAt(0)).getDrawable() != null
                && ((ImageView) pager.getChildAt(1)).getDrawable() != null);
        // A left arrow scroll moves to item 0, and the indicator follows to "1/2".
        pager.arrowScroll(View.FOCUS_LEFT);
        assertEquals(0, pager.getCurrentItem());
        assertEquals("1/2", indicator.getText().toString());
    }

    @Test
    public void shareUrlSharesToEachTarget() throws JSONException {
        // Share template; %s is filled with each target, and imgUrl is left empty.
        String share = "{\"title\":\"周末徒步\",\"desc\":\"一起来\",\"link\":\"" + URL + "\",\"imgUrl\":\"\",\"target\":\"%s\"}";
        for (String target : new String[]{"wxtimeline", "wechat", "mqq", "qzone"}) {
            String call = page.call("shareUrl", String.format(share, target));
            // These four targets answer asynchronously, so awaitReply is used. ret 0 is expected
            // for each; the target name labels any failure.
            assertEquals(target, 0, page.awaitReply(call).getInt("ret"));
        }

        // Weibo answers by returning to the page
        String weibo = page.call("shareUrl", String.format(share, "weibo"));
        // The weibo target answers only when its started intent comes back to the page as a new
        // intent, and then replies ret 0.
        Intent answer = nextStarted();
        page.controller.newIntent(answer);
        assertEquals(0, page.reply(weibo).getInt("ret"));

        page.call("shareUrl", String.format(share, "fingertimeline"));
        Intent feed = nextStarted();
        assertStarted(FeedPublishActivity.class, feed);
        // The feed text is title, then link, a newline and desc: "周末徒步" + URL + "\n一起来".
        assertEquals("周末徒步" + URL + "\n一起来", feed.getStringExtra("text"));

        page.call("shareUrl", String.format(share, "finger"));
        Intent chat = nextStarted();
        assertStarted(ConversationChooseActivity.class, chat);
        // The chat chooser gets type 5 and the share as a JSON string in "obj" that carries the
        // link.
        assertEquals(5, chat.getIntExtra("type", 0));
        assertTrue(chat.getStringExtra("obj").contains("\"link\":\"" + URL + "\""));
    }

    @Test
    public void orderHandlersOpenTheOrderScreens() {
        // joinId "55" becomes keys; type 10 and the fixed remark come from the handler, not the
        // argument.
        page.call("createOrder", "{\"joinId\":\"55\"}");
        Intent order = shadowOf(page.activity).getNextStartedActivityForResult().intent;
        assertStarted(OutdoorsOrderConfirmActivity.class, order);
        assertEquals("55", order.getStringExtra("keys"));
        assertEquals(10, order.getIntExtra("type", 0));
        assertEquals("赛事", order.getStringExtra("remark"));
        // The same start is also in the application's queue; draining it here keeps the next
        // nextStarted on createInsOrder's intent.
        nextStarted();

        page.call("createInsOrder", "{\"insuranceId\":3}");
        // createInsOrder passes its whole argument through, unchanged, as the "property" string.
        assertEquals("{\"insuranceId\":3}", nextStarted().getStringExtra("property"));

        // orderType 12 becomes the "type" extra, and name and phone are copied across.
        page.call("getCreatOrderData", "{\"keys\":\"9\",\"orderType\":12,\"name\":\"张三\",\"phone\":\"13800000000\",\"property\":\"[]\"}");
        Intent data = nextStarted();
        assertStarted(OutdoorsOrderConfirmActivity.class, data);
        assertEquals(12, data.getIntExtra("type", 0));
        assertEquals("张三", data.getStringExtra("name"));

        // property is a JSON string inside JSON, hence the double escaping. The first good has a
        // SKU map, the second has none.
        page.call("shopCarOrder", "{\"keys\":\"1,2\",\"type\":13,\"property\":\"[{\\\"title\\\":\\\"帐篷\\\",\\\"num\\\":2,"
                + "\\\"property\\\":{\\\"颜色\\\":\\\"绿\\\"}},{\\\"title\\\":\\\"睡袋\\\",\\\"num\\\":1}]\"}");
        Intent shopCar = nextStarted();
        assertEquals("1,2", shopCar.getStringExtra("keys"));
        ListView cart = (ListView) Robolectric.buildActivity(OutdoorsOrderConfirmActivity.class, shopCar).setup().get()
                .findViewById(com.zenvolio.app.R.id.goodsList);
        View first = cart.getAdapter().getView(0, null, cart);
        assertNotNull(Harness.findByText(first, "颜色 绿"));
        // the row is reused for the good without a SKU
        View second = cart.getAdapter().getView(1, first, cart);
        assertNotNull(Harness.findByText(second, "睡袋"));
        assertNull(Harness.findByText(second, "颜色 绿"));

        // id 31 becomes keys "31" with type 14. The row shows the title, each SKU as "key value"
        // ("颜色 黑") and the count as "x2".
        page.call("buyItNow", "{\"num\":2,\"id\":31,\"title\":\"登山杖\",\"property\":{\"颜色\":\"黑\"}}");
        Intent buy = nextStarted();
        assertStarted(OutdoorsOrderConfirmActivity.class, buy);
        assertEquals("31", buy.getStringExtra("keys"));
        assertEquals(14, buy.getIntExtra("type", 0));
        Activity confirm = Robolectric.buildActivity(OutdoorsOrderConfirmActivity.class, buy).setup().get();
        ListView goods = (ListView) confirm.findViewById(com.zenvolio.app.R.id.goodsList);
        View row = goods.getAdapter().getView(0, null, goods);
        assertNotNull(Harness.findByText(row, "登山杖"));
        assertNotNull(Harness.findByText(row, "颜色 黑"));
        assertNotNull(Harness.findByText(row, "x2"));
        // a good without a SKU
        page.call("buyItNow", "{\"num\":1,\"id\":32,\"title\":\"头灯\"}");
        assertEquals("32", nextStarted().getStringExtra("keys"));

        page.call("openIndoorMap", "{\"storeName\":\"户外店\",\"mapId\":\"m1\",\"mapName\":\"一层\"}");
        Intent map = nextStarted();
        assertStarted(FMMapActivity.class, map);
        // mapId reaches the map screen as the extra "MapId".
        assertEquals("m1", map.getStringExtra("MapId"));
    }

    @Test
    public void uploadToCloudAlbumPublishesThePickedPhotos() {
        // The call only shows the publish panel; its reply comes once publishing returns.
        String call = page.call("uploadToCloudAlbum", "{\"albumId\":6,\"tag\":\"徒步\"}");
        View panel = page.activity.findViewById(R.id.cloudAlbumPublishView);
        assertEquals(View.VISIBLE, panel.getVisibility());
        panel.findViewById(R.id.cloud_album_image).performClick();
        Intent picker = shadowOf(page.activity).getNextStartedActivityForResult().intent;
        // The image button opens a picker allowing up to 9 images.
        assertEquals(9, picker.getIntExtra("maxImages", 0));
        shadowOf(page.activity).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra("extra_multiple_images_path", new String[]{"/sdcard/a.jpg"}));

        Intent publish = shadowOf(page.activity).getNextStartedActivityForResult().intent;
        assertStarted(CloudAlbumPublishActivity.class, publish);
        // albumId is read as a long, while the paths arrive as a String array.
        assertEquals(6, publish.getLongExtra("albumId", 0));
        assertEquals("徒步", publish.getStringExtra("tag"));
        assertEquals(Arrays.asList("/sdcard/a.jpg"), Arrays.asList(publish.getStringArrayExtra("paths")));
        shadowOf(page.activity).receiveResult(publish, Activity.RESULT_OK, new Intent());
        // Only after the publish screen returns OK does the page get a message whose responseId is
        // this call's id.
        assertEquals(call, page.lastMessage().optString("responseId"));
    }

    @Test
    public void uploadToCloudAlbumPublishesThePickedVideo() throws IOException {
        // An empty file is enough, because the duration comes from shadow metadata: 65000 ms.
        File video = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "trip.mp4");
        video.getParentFile().mkdirs();
        new FileOutputStream(video).close();
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "65000");
        page.call("uploadToCloudAlbum", "{\"albumId\":6,\"tag\":\"徒步\"}");
        page.activity.findViewById(R.id.cloud_album_video).performClick();
        pick(VideoSelectActivity.class, picker -> {
            GridView grid = (GridView) picker.findViewById(R.id.media);
            View cell = grid.getAdapter().getView(0, null, grid);
            // The cell labels 65000 ms as minutes and seconds: 65 s is "01:05".
            assertEquals("01:05", ((TextView) cell.findViewById(R.id.media_label)).getText().toString());
            // One click on a video finishes the picker; there is no confirm step.
            grid.performItemClick(cell, 0, 0);
        });
        Intent publish = shadowOf(page.activity).getNextStartedActivityForResult().intent;
        assertStarted(CloudAlbumPublishActivity.class, publish);
        assertEquals(video.getPath(), publish.getStringExtra("url"));
        // Publishing gets the file path and the duration in whole seconds, 65.
        assertEquals(65, publish.getIntExtra("duration", 0));
    }

    @Test
    public void rewardTipIsThankedOnlyWhenPaid() {
        String reward = "{\"orderType\":17,\"keys\":\"42\",\"property\":{\"money\":5}}";
        page.call("rewardTip", reward);
        // Unless payAnswer is OK the tip fails with a toast, yet an order of type 17 is already in
        // the store.
        Harness.idleUntil(() -> "打赏失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("17", db.getAsJsonArray("orders").get(0).getAsJsonObject().get("orderType").getAsString());

        // With payAnswer OK the same call ends in the thank-you toast.
        WeChat.payAnswer = WeChat.OK;
        page.call("rewardTip", reward);
        Harness.idleUntil(() -> "打赏成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void thirdPayOrderUnpaidLeavesTheOrderOpen() {
        page.call("rewardTip", "{\"orderType\":17,\"keys\":\"42\",\"property\":{}}");
        // An empty property still creates an order; its id is reused below.
        Harness.idleUntil(() -> db.has("orders"));
        JsonObject order = db.getAsJsonArray("orders").get(0).getAsJsonObject();

        page.call("thirdPayOrder", "{\"orderId\":" + order.get("id") + ",\"orderType\":17,\"payWay\":2}");
        // Pops started intents until the order detail screen appears, dropping any others.
        Harness.idleUntil(() -> {
            Intent detail = nextStarted();
            return detail != null && OutdoorOrderDetailActivity.class.getName().equals(detail.getComponent().getClassName());
        });
        // payWay 2 opens the detail screen but does not mark the order paid; its status stays 0.
        assertEquals(0, order.get("status").getAsInt());

        page.call("thirdPayOrder", "{\"orderId\":" + order.get("id") + ",\"orderType\":17,\"payWay\":1}");
        // payWay 1 only shows a dialog telling the user to pay on the order detail page.
        assertNotNull(Harness.findByText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "请在订单详情页面完成付款"));
    }

    @Test
    public void enterTripOpensTheTrip() {
        // Both handler names open the same trip screen, with tripId as a long and tripName as the
        // title.
        for (String handler : new String[]{"enterTrip", "gameEnterTrip"}) {
            page.call(handler, "{\"tripName\":\"梧桐山徒步\",\"tripId\":5}");
            Intent trip = nextStarted();
            assertStarted(com.zenvolio.app.module.ai.activity.TripRoadDetailActivity.class, trip);
            assertEquals(5, trip.getLongExtra("tripId", 0));
            assertEquals("梧桐山徒步", trip.getStringExtra("title"));
        }
    }

    @Test
    public void appNavigationHeightIsZero() throws JSONException {
        // Called with a null argument, and the handler still replies, with height 0.
        assertEquals(0, page.awaitReply(page.call("appNavigationHeight", null)).getInt("appNavigationHeight"));
    }

    @Test
    public void handlersThatNeedASignInStopAGuest() {
        // Clearing the "session" preferences signs the user out; the page is reopened so it starts
        // as a guest.
        RuntimeEnvironment.getApplication().getSharedPreferences("session", 0).edit().clear().commit();
        page = Page.open(URL);
        for (String handler : new String[]{"getCreatOrderData", "buyItNow", "openIndoorMap", "uploadToCloudAlbum",
                "rewardTip", "shopCarOrder", "enterTrip", "gameEnterTrip", "uploadImage", "thirdPayOrder"}) {
            // Clears earlier toasts, so each check sees only this handler's toast.
            ShadowToast.reset();
            // One argument holding every field these handlers read, so each one reaches its
            // sign-in check rather than failing on a missing field.
            page.call(handler, "{\"keys\":\"1\",\"orderType\":1,\"name\":\"\",\"phone\":\"\",\"num\":1,\"id\":1,\"title\":\"\","
                    + "\"property\":{},\"storeName\":\"\",\"mapId\":\"\",\"mapName\":\"\",\"albumId\":1,\"tag\":\"\",\"type\":1,"
                    + "\"tripName\":\"\",\"tripId\":1}");
            assertEquals(handler, "请先登录", ShadowToast.getTextOfLatestToast());
            assertNull(handler, nextStarted());
        }
        // uploadToCloudAlbum was refused, so its panel never became visible.
        assertEquals(View.GONE, page.activity.findViewById(R.id.cloudAlbumPublishView).getVisibility());
    }
}
