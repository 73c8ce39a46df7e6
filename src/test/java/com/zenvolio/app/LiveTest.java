/*
 * Robolectric tests of the live rooms: the list tab, a room's web page and its bridge calls, the
 * room feed with its filters and recommended panel, courseware folders, and the create or edit
 * form. setUp seeds three users, with roles 81 and 91 listed as friends of user 7, a password room
 * 501 owned by role 71 and eleven more rooms, then signs in user 7. Screens started for a result
 * go through answer, which builds each one from the intent it was started with and hands its
 * result back. Steps idle the main looper so server replies can arrive.
 */
package com.zenvolio.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.tencent.mm.WeChat;
import com.zenvolio.app.activity.IndexActivity;
import com.zenvolio.app.module.live.activity.CoursewarePhotoAlbumActivity;
import com.zenvolio.app.module.live.activity.H5LiveDetailActivity;
import com.zenvolio.app.module.live.activity.LiveContentListActivity;
import com.zenvolio.app.module.live.activity.LiveCreateActivity;
import com.zenvolio.app.module.live.activity.LiveListActivity;
import com.zenvolio.app.module.outdoors.activity.EventInfoActivity;
import com.zenvolio.app.module.shopping.activity.GoodsDetailActivity;
import com.zenvolio.core.activity.MapShowActivity;
import com.zenvolio.core.view.TabBottomTool;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.function.Consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The live rooms: the list, a room's page and feed, what it recommends, courseware, create and edit.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveTest {

    private JsonObject db;

    @Before
    public void setUp() {
        db = Harness.seed();
        // Role 71 gets a name, an image and a three-entry menu, so tab 1 is the live list and tab
        // 2 the courseware.
        JsonObject me = Harness.user().getAsJsonArray("roles").get(0).getAsJsonObject();
        me.addProperty("nickname", "阿明");
        me.addProperty("imgPath", "http://img/71.png");
        me.getAsJsonObject("interest").add("menuInfo", Harness.json("[{\"name\":\"首页\",\"type\":\"home\"},"
                + "{\"name\":\"直播\",\"type\":\"lives\"},{\"name\":\"课件\",\"type\":\"courseware\"}]"));
        db.getAsJsonArray("users").add(Harness.json("{\"id\":8,\"accessToken\":\"token-8\",\"currentIid\":1,\"roles\":[{\"id\":81,\"interestId\":1,\"nickname\":\"小林\",\"imgPath\":\"http://img/81.png\"}]}"));
        db.getAsJsonArray("users").add(Harness.json("{\"id\":9,\"accessToken\":\"token-9\",\"currentIid\":1,\"roles\":[{\"id\":91,\"interestId\":1,\"nickname\":\"老周\",\"imgPath\":\"http://img/91.png\"}]}"));
        // Roles 81 and 91 are friends of user 7, and their names are what the form's contact
        // pickers later select.
        db.add("friendships", Harness.json("{\"7\":[\"81\",\"91\"]}"));
        JsonArray lives = new JsonArray();
        // Room 501 is owned by role 71 and has password 123456 and viewStatus 4. It holds one post
        // each from 81 and 91, and two recommends: key 9 opens as goods and key 3 as an event.
        lives.add(Harness.json("{\"id\":501,\"iid\":1,\"rid\":71,\"title\":\"周末徒步直播\",\"password\":\"123456\",\"viewStatus\":4,"
                + "\"anchors\":\"[{\\\"rid\\\":81,\\\"img\\\":\\\"\\\",\\\"name\\\":\\\"小林\\\"}]\","
                + "\"assistant\":\"[{\\\"rid\\\":91,\\\"img\\\":\\\"\\\",\\\"name\\\":\\\"老周\\\"}]\","
                + "\"items\":[{\"id\":1,\"senderId\":81,\"senderName\":\"小林\",\"labelType\":1,\"content\":\"山顶见\",\"createTime\":1765000000000},"
                + "{\"id\":2,\"senderId\":91,\"senderName\":\"老周\",\"labelType\":2,\"content\":\"带好水\",\"createTime\":1765000060000}],"
                + "\"recommends\":[{\"type\":4,\"key\":\"9\",\"title\":\"登山杖\",\"desc\":\"轻便\"},{\"type\":1,\"key\":\"3\",\"title\":\"周末徒步\",\"desc\":\"一起来\"}]}"));
        // Rooms 502 to 512 make 12 rooms in all, so a first page of 10 leaves a short second page
        // of 2.
        for (int id = 502; id <= 512; id++)
            lives.add(Harness.json("{\"id\":" + id + ",\"iid\":1,\"rid\":81,\"title\":\"LIVE " + id + "\",\"viewStatus\":0}"));
        db.add("lives", lives);
        // Sign in only after the db is complete, since signIn copies the roles as they stand.
        Harness.signIn(Harness.user());
    }

    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static View dialogView() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    private static void click(View root, String text) {
        View view = Harness.findByText(root, text);
        assertNotNull(text, view);
        view.performClick();
        // The short idle lets work posted by the click run before the caller looks at the result.
        Harness.idle(50);
    }

    /** A finger lifted off the view, which is what the form's fields answer. */
    private static void touch(View view) {
        view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /** Runs the screen the caller started for a result, lets fill act on it, and hands its answer back. */
    private static <T extends Activity> void answer(Activity caller, Class<T> screen, Consumer<T> fill) {
        // Reads the intent the caller last started for a result, so the caller must have just
        // started this screen.
        Intent started = shadowOf(caller).getNextStartedActivityForResult().intent;
        assertEquals(screen.getName(), started.getComponent().getClassName());
        T activity = Robolectric.buildActivity(screen, started).setup().get();
        // 300 ms lets the screen's own loading finish before fill acts.
        Harness.idle(300);
        fill.accept(activity);
        // By now fill must have made the screen set its result, for example by tapping its confirm
        // button; receiveResult then hands that code and intent to the caller.
        shadowOf(caller).receiveResult(started, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
    }

    private static View tab(IndexActivity index, int tab) {
        ((TabBottomTool) index.findViewById(R.id.rgTab)).getTab(tab).performClick();
        Harness.idle(100);
        // Each tab's fragment is tagged tab plus its index.
        return index.getSupportFragmentManager().findFragmentByTag("tab" + tab).getView();
    }

    private static RecyclerView liveList(View root) {
        RecyclerView list = (RecyclerView) Harness.findByClass(root, RecyclerView.class);
        // Returns only once the first page of rows has arrived.
        Harness.idleUntil(() -> list.getAdapter().getItemCount() > 0);
        return list;
    }

    private static void scrollToEnd(RecyclerView list) {
        // Scrolling far past the end reaches the list's end so the next page loads, and half a
        // second lets it arrive.
        list.scrollBy(0, 100000);
        Harness.idle(500);
    }

    @Test
    public void liveListShowsTenRoomsAtATimeAndARowOpensTheRoom() {
        RecyclerView list = liveList(tab(Harness.launch().get(), 1));
        // The first page shows 10 of the 12 rooms.
        assertEquals(10, list.getAdapter().getItemCount());
        scrollToEnd(list);
        Harness.idleUntil(() -> list.getAdapter().getItemCount() == 12);

        list.scrollToPosition(0);
        Harness.idle(100);
        while (nextStarted() != null) ;
        ((View) Harness.findByText(list, "LIVE 512").getParent()).performClick();
        Intent room = nextStarted();
        assertEquals(H5LiveDetailActivity.class.getName(), room.getComponent().getClassName());
        // The room screen gets the room id as a long extra.
        assertEquals(512, room.getLongExtra("id", 0));
    }

    @Test
    public void pagingStopsAtAShortPage() {
        RecyclerView list = liveList(tab(Harness.launch().get(), 1));
        scrollToEnd(list);
        Harness.idleUntil(() -> list.getAdapter().getItemCount() == 12);
        // Eight more rooms appear only after the short page. The count stays 12, so a page of
        // fewer than 10 ends paging.
        for (int id = 513; id <= 520; id++)
            db.getAsJsonArray("lives").add(Harness.json("{\"id\":" + id + ",\"iid\":1,\"rid\":81,\"title\":\"LIVE " + id + "\"}"));
        scrollToEnd(list);
        scrollToEnd(list);
        assertEquals(12, list.getAdapter().getItemCount());
    }

    private ActivityController<LiveContentListActivity> openFeed() {
        ActivityController<LiveContentListActivity> feed = Robolectric.buildActivity(LiveContentListActivity.class,
                LiveContentListActivity.newIntent(RuntimeEnvironment.getApplication(), 501)).setup();
        // Waits for the second post, so both posts are loaded when it returns.
        Harness.idleUntil(() -> Harness.findByText(feed.get().findViewById(R.id.liveItems), "带好水") != null);
        return feed;
    }

    /** What Glide was last asked to show in the view (the drawables it loads don't decode here). */
    private static Object glideModel(View view) throws ReflectiveOperationException {
        // Glide keeps its request in the view's tag, and the request's private model field is the
        // resource or address it was asked to load.
        java.lang.reflect.Field model = com.bumptech.glide.request.GenericRequest.class.getDeclaredField("model");
        model.setAccessible(true);
        return model.get(view.getTag());
    }

    @Test
    public void feedShowsThePostsTheCreatorsAndFiltersByPublisher() throws ReflectiveOperationException {
        LiveContentListActivity feed = openFeed().get();
        RecyclerView items = (RecyclerView) feed.findViewById(R.id.liveItems);
        assertNotNull(Harness.findByText(items, "小林"));
        assertNotNull(Harness.findByText(items, "山顶见"));
        View creators = feed.findViewById(R.id.liveCreators);
        assertNotNull(Harness.findByText(creators, "小林"));
        assertNotNull(Harness.findByText(creators, "老周"));
        // both strips show their cells at the widths their holders give them
        for (int strip : new int[]{R.id.liveCreators, R.id.liveRoles}) {
            GridView grid = (GridView) Harness.findByClass(feed.findViewById(strip), GridView.class);
            assertEquals(grid.getLayoutParams().width, grid.getWidth());
        }

        // the publisher filter: its first cell is "all", then one cell a role
        GridView roles = (GridView) Harness.findByClass(feed.findViewById(R.id.liveRoles), GridView.class);
        // Choosing the first role cell hides "带好水" and keeps "山顶见": the feed shows only that
        // publisher's posts.
        roles.getChildAt(1).findViewById(R.id.rootView).performClick();
        Harness.idleUntil(() -> Harness.findByText(items, "带好水") == null);
        assertNotNull(Harness.findByText(items, "山顶见"));
        // bound again, the strip still shows the one role chosen and "all" not
        ((RecyclerView) feed.findViewById(R.id.liveRoles)).getAdapter().notifyDataSetChanged();
        Harness.idle(100);
        assertEquals(R.drawable.live_all_admin_unselected, glideModel(roles.getChildAt(0).findViewById(R.id.allRoleIv)));
        // Tapping "all" brings every post back.
        roles.getChildAt(0).findViewById(R.id.rootView).performClick();
        Harness.idleUntil(() -> Harness.findByText(items, "带好水") != null);
        // the creators' strip binds again without failing
        ((RecyclerView) feed.findViewById(R.id.liveCreators)).getAdapter().notifyDataSetChanged();
        Harness.idle(100);
        assertNotNull(Harness.findByText(feed.findViewById(R.id.liveCreators), "小林"));
    }

    @Test
    public void ownerDeletesAPostAndARefusedDeleteIsNotReportedAsDone() {
        LiveContentListActivity feed = openFeed().get();
        RecyclerView items = (RecyclerView) feed.findViewById(R.id.liveItems);
        ((View) Harness.findByText(items, "山顶见").getParent()).performLongClick();
        click(dialogView(), "删除");
        Harness.idleUntil(() -> Harness.findByText(items, "山顶见") == null);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        // The db room keeps one post after the delete.
        assertEquals(1, db.getAsJsonArray("lives").get(0).getAsJsonObject().getAsJsonArray("items").size());

        // the post went on the server meanwhile: the delete is refused
        db.getAsJsonArray("lives").get(0).getAsJsonObject().add("items", new JsonArray());
        ((View) Harness.findByText(items, "带好水").getParent()).performLongClick();
        click(dialogView(), "删除");
        Harness.idleUntil(() -> "内容不存在".equals(ShadowToast.getTextOfLatestToast()));
        // The refused delete toasts "内容不存在" instead of success and leaves the row on screen.
        assertNotNull(Harness.findByText(items, "带好水"));
    }

    /** The pager's page that shows the title. */
    private static View page(ViewPager pager, String title) {
        Harness.idleUntil(() -> Harness.findByText(pager, title) != null);
        View view = Harness.findByText(pager, title);
        // Climbs from the title to the pager's direct child, which is the whole page.
        while (view.getParent() != pager)
            view = (View) view.getParent();
        return view;
    }

    @Test
    public void recommendedPanelShowsTheGoodsAndActivitiesAndOpensOne() {
        LiveContentListActivity feed = openFeed().get();
        View panel = feed.findViewById(R.id.recommendLayout);
        // The app bar's right text opens the panel.
        feed.findViewById(R.id.appbar_right_text).performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        ViewPager pager = (ViewPager) panel.findViewById(R.id.viewPager);
        // One pager page per recommend, so 2.
        Harness.idleUntil(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 2);
        page(pager, "登山杖").performClick();
        Intent goods = nextStarted();
        assertEquals(GoodsDetailActivity.class.getName(), goods.getComponent().getClassName());
        // The goods recommend opens GoodsDetailActivity with its key 9 as id, and the activity
        // recommend opens EventInfoActivity with id 3.
        assertEquals(9, goods.getLongExtra("id", 0));
        page(pager, "周末徒步").performClick();
        Intent event = nextStarted();
        assertEquals(EventInfoActivity.class.getName(), event.getComponent().getClassName());
        assertEquals(3, event.getLongExtra("id", 0));

        // the owner takes one back
        page(pager, "周末徒步").findViewById(R.id.ivDel).performClick();
        Harness.idleUntil(() -> pager.getAdapter().getCount() == 1);
        panel.findViewById(R.id.coverView).performClick();
        assertEquals(View.GONE, panel.getVisibility());
    }

    /**
     * The info the page hands the screen through getH5Info. viewStatus and fee vary per test, and
     * subjectText is a JSON string holding one type 3 entry whose content is a JSON string again.
     */
    private static JSONObject liveInfo(int viewStatus, double fee) throws JSONException {
        return new JSONObject().put("liveInfo", new JSONObject().put("id", 501).put("title", "周末徒步直播").put("rid", 81)
                .put("iid", 1).put("viewStatus", viewStatus).put("fee", fee).put("poster", "http://img/p.jpg")
                .put("subjects", new JSONObject().put("subjectText", "[{\"type\":3,\"content\":\"{\\\"con\\\":\\\"http://img/s.jpg\\\"}\"}]").toString()));
    }

    private Page openRoomPage(ActivityController<H5LiveDetailActivity>[] controller, JSONObject info) {
        // The controller comes back through a one-slot array so the test can pause, resume and
        // inspect the room screen.
        controller[0] = Robolectric.buildActivity(H5LiveDetailActivity.class,
                H5LiveDetailActivity.newIntent(RuntimeEnvironment.getApplication(), 501)).setup();
        Page page = Page.of((android.webkit.WebView) controller[0].get().findViewById(R.id.webView));
        // The page address carries the room id 501 and iid 1.
        assertEquals("https://m.zenvolio.example/app/pay/liveDetail?id=501&iid=1", page.shadow().getLastLoadedUrl());
        // The room info is delivered before any test calls enterLiveFeed, a share or a follow.
        page.call("getH5Info", info.toString());
        return page;
    }

    @Test
    public void roomPageEntersByTheSixDigitPassword() throws JSONException {
        ActivityController<H5LiveDetailActivity>[] room = new ActivityController[1];
        Page page = openRoomPage(room, liveInfo(4, 0));
        page.call("enterLiveFeed", "");
        EditText input = (EditText) dialogView().findViewById(R.id.dialog_input);
        // digits only, six at most
        for (int key : new int[]{KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_A, KeyEvent.KEYCODE_2}) {
            input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
            input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
        }
        assertEquals("12", input.getText().toString());
        // Two digits are refused with a toast asking for six.
        dialogView().findViewById(R.id.dialog_right).performClick();
        assertEquals("请输入6位数字密码", ShadowToast.getTextOfLatestToast());
        // Seven digits set at once are cut to six, "000000". That is a wrong password, so no
        // screen starts.
        input.setText("0000009");
        assertEquals("000000", input.getText().toString());
        dialogView().findViewById(R.id.dialog_right).performClick();
        Harness.idleUntil(() -> "密码不正确，请重新输入".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(nextStarted());

        ((EditText) dialogView().findViewById(R.id.dialog_input)).setText("123456");
        dialogView().findViewById(R.id.dialog_right).performClick();
        // The right password starts the feed from the room screen, for room 501.
        Harness.idleUntil(() -> shadowOf(room[0].get()).peekNextStartedActivity() != null);
        Intent feed = nextStarted();
        assertEquals(LiveContentListActivity.class.getName(), feed.getComponent().getClassName());
        assertEquals(501, feed.getLongExtra("id", 0));
    }

    @Test
    public void roomPageAsksTheFeeAndAnUnpaidVisitorStaysOut() throws JSONException {
        ActivityController<H5LiveDetailActivity>[] room = new ActivityController[1];
        Page page = openRoomPage(room, liveInfo(3, 12));
        page.call("enterLiveFeed", "");
        // viewStatus 3 with a fee of 12 asks the visitor to pay, printing the fee as 12.0.
        assertNotNull(Harness.findByText(dialogView(), "需要支付 ¥12.0 进入LIVE，支付成功后，再次进入本LIVE不再收费"));
        click(dialogView(), "确定");
        // Confirming creates an order of type 17 keyed by the room id.
        Harness.idleUntil(() -> db.has("orders"));
        JsonObject order = db.getAsJsonArray("orders").get(0).getAsJsonObject();
        assertEquals("17", order.get("orderType").getAsString());
        assertEquals("501", order.get("keys").getAsString());
        // Pause and resume as on a return from payment; WeChat.payAnswer is not OK yet, so no feed
        // opens.
        Harness.idle(300);
        room[0].pause().resume();
        Harness.idle(600);
        assertNull(nextStarted());

        // paid, the visitor goes in
        WeChat.payAnswer = WeChat.OK;
        try {
            page.call("enterLiveFeed", "");
            click(dialogView(), "确定");
            Harness.idleUntil(() -> "支付成功".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(LiveContentListActivity.class.getName(), nextStarted().getComponent().getClassName());
        } finally {
            WeChat.payAnswer = WeChat.ERR_USER_CANCEL;
        }
    }

    @Test
    public void roomPageSharesFollowsDownloadsAndOpensTheList() throws JSONException {
        ActivityController<H5LiveDetailActivity>[] room = new ActivityController[1];
        Page page = openRoomPage(room, liveInfo(0, 0));
        // The distribution key must exist before the share, as in the web page share tests.
        Harness.idleUntil(() -> db.has("saleMarks"));
        String share = page.call("shareLiveFeed", "");
        click(dialogView(), "微信好友");
        Harness.idleUntil(() -> db.has("shareCounts"));
        JsonObject count = db.getAsJsonArray("shareCounts").get(0).getAsJsonObject();
        // A room share is counted with dataType 23 and the room id.
        assertEquals("23", count.get("dataType").getAsString());
        assertEquals("501", count.get("dataId").getAsString());
        // The bridge's reply to shareLiveFeed, with ret 0, comes once the target has been picked.
        assertEquals(0, page.awaitReply(share).getInt("ret"));

        String follow = page.call("attentionUser", "{\"user\":{\"rid\":91}}");
        // Following role 91 replies attention true and toasts success.
        assertTrue(page.awaitReply(follow).getBoolean("attention"));
        assertEquals("关注成功", ShadowToast.getTextOfLatestToast());

        page.call("download", "{\"url\":\"http://dl.zenvolio.example/app.apk\"}");
        Intent download = nextStarted();
        // download hands the address to the system as an ACTION_VIEW intent.
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("http://dl.zenvolio.example/app.apk", download.getDataString());

        page.call("scanLiveFeedList", "");
        assertEquals(LiveListActivity.class.getName(), nextStarted().getComponent().getClassName());
        // With viewStatus 0, enterLiveFeed opens the feed at once, with no dialog.
        page.call("enterLiveFeed", "");
        assertEquals(LiveContentListActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void coursewareFoldersListOpenRenameDeleteAndReload() {
        JsonArray folders = new JsonArray();
        // Eleven folders of two pictures each, owned by role 71.
        for (int id = 1; id <= 11; id++)
            folders.add(Harness.json("{\"id\":" + id + ",\"iid\":1,\"rid\":71,\"name\":\"课件" + id + "\",\"createTime\":1765000000000,"
                    + "\"pictures\":[\"http://img/" + id + "a.jpg\",\"http://img/" + id + "b.jpg\"]}"));
        db.add("coursewares", folders);
        IndexActivity index = Harness.launch().get();
        View tab = tab(index, 2);
        ListView list = (ListView) Harness.findByClass(tab, ListView.class);
        // ten, then the last one as the list's end comes into view (the footer is a row too)
        Harness.idleUntil(() -> list.getAdapter().getCount() == 11);
        list.setSelection(10);
        Harness.idleUntil(() -> list.getAdapter().getCount() == 12);
        list.setSelection(0);
        Harness.idle(100);
        assertNotNull(Harness.findByText(list, "图片数2"));

        // Tapping a folder starts the album for a result, and the album lists that folder's two
        // pictures.
        list.performItemClick(Harness.findByText(list, "课件1"), 0, 0);
        Intent open = shadowOf(index).getNextStartedActivityForResult().intent;
        assertEquals(CoursewarePhotoAlbumActivity.class.getName(), open.getComponent().getClassName());
        CoursewarePhotoAlbumActivity album = Robolectric.buildActivity(CoursewarePhotoAlbumActivity.class, open).setup().get();
        GridView pictures = (GridView) album.findViewById(R.id.pictures);
        Harness.idleUntil(() -> pictures.getAdapter().getCount() == 2);

        View row = (View) Harness.findByText(list, "课件1").getParent();
        // The long-click listener is called directly with the folder's row.
        list.getOnItemLongClickListener().onItemLongClick(list, row, 0, 0);
        click(dialogView(), "重命名");
        EditText name = (EditText) dialogView().findViewById(R.id.dialog_input);
        assertEquals("课件1", name.getText().toString());
        // An empty name is refused with a toast.
        name.setText("");
        dialogView().findViewById(R.id.dialog_right).performClick();
        assertEquals("请输入课件名称", ShadowToast.getTextOfLatestToast());
        name.setText("山路");
        dialogView().findViewById(R.id.dialog_right).performClick();
        Harness.idleUntil(() -> Harness.findByText(list, "山路") != null);
        // The rename reaches the db's first folder.
        assertEquals("山路", folders.get(0).getAsJsonObject().get("name").getAsString());

        list.getOnItemLongClickListener().onItemLongClick(list, (View) Harness.findByText(list, "山路").getParent(), 0, 0);
        // Deleting needs a second confirmation; afterwards the db holds 10 folders.
        click(dialogView(), "删除");
        click(dialogView(), "确定");
        Harness.idleUntil(() -> Harness.findByText(list, "山路") == null);
        assertEquals(10, folders.size());

        folders.get(0).getAsJsonObject().addProperty("name", "新课件");
        // The UPDATE_COURSEWARE_LIST broadcast makes the tab reload and show the name now in the
        // db.
        LocalBroadcastManager.getInstance(index).sendBroadcast(new Intent("com.zenvolio.core.video.fragment.UPDATE_COURSEWARE_LIST"));
        Harness.idleUntil(() -> Harness.findByText(list, "新课件") != null);
    }

    /** The form's check that fails first, by its toast. */
    private static void refused(LiveCreateActivity form, String message) {
        // Each call checks only the first failing rule, so the test fills the fields in the order
        // the form checks them.
        form.findViewById(R.id.appbar_right_text).performClick();
        assertEquals(message, ShadowToast.getTextOfLatestToast());
    }

    private static void pickContacts(LiveCreateActivity form, int field, String name) {
        // Touching the field starts the contacts screen, where only the row whose item equals name
        // is left checked before confirming.
        touch(form.findViewById(field));
        answer(form, com.zenvolio.core.contacts.activity.ContactsChooseActivity.class, contacts -> {
            ListView list = (ListView) contacts.findViewById(R.id.contacts);
            Harness.idleUntil(() -> list.getAdapter() != null);
            for (int i = 0; i < list.getAdapter().getCount(); i++)
                list.setItemChecked(i, name.equals(list.getAdapter().getItem(i)));
            contacts.findViewById(R.id.appbar_right_text).performClick();
        });
    }

    @Test
    public void createARoomWithTheWholeFormThenEditIt() throws IOException {
        // The list's create button starts the form for a result, and that intent is kept so the
        // form's result can be delivered later.
        ActivityController<LiveListActivity> lives = Robolectric.buildActivity(LiveListActivity.class).setup();
        lives.get().findViewById(R.id.appbar_right_text).performClick();
        Intent start = shadowOf(lives.get()).getNextStartedActivityForResult().intent;
        LiveCreateActivity form = Robolectric.buildActivity(LiveCreateActivity.class, start).setup().get();

        refused(form, "请添加LIVE封面");
        // A 60 by 20 JPEG in the public DCIM folder, the image the picker's first cell is expected
        // to offer.
        Harness.picture(android.os.Environment.DIRECTORY_DCIM, "cover.jpg", 60, 20, 1000);
        form.findViewById(R.id.ivAddImg).performClick();
        answer(form, com.zenvolio.core.image.activity.ImageSelectActivity.class, picker -> {
            ((GridView) picker.findViewById(R.id.media)).performItemClick(null, 0, 0);
            picker.findViewById(R.id.appbar_right_text).performClick();
        });
        refused(form, "标题不能为空");
        ((EditText) form.findViewById(R.id.etTitle)).setText("夜爬直播");
        refused(form, "标签不能为空");
        touch(form.findViewById(R.id.etTag));
        // Tags are typed with a full-width comma. The field shows them as typed, while the saved
        // room has an ASCII comma.
        answer(form, com.zenvolio.core.activity.TagsSelectActivity.class, tags -> {
            ((EditText) tags.findViewById(R.id.tags_input)).setText("徒步，夜爬");
            tags.findViewById(R.id.appbar_right_text).performClick();
        });
        assertEquals("徒步，夜爬", ((TextView) form.findViewById(R.id.etTag)).getText().toString());
        refused(form, "地址不能为空");
        touch(form.findViewById(R.id.etPosition));
        String[] place = new String[1];
        answer(form, MapShowActivity.class, map -> {
            View mapView = map.findViewById(R.id.mapView);
            // The place name for the tapped point is kept to compare with the form's position and
            // the saved location.
            Harness.tap(mapView, mapView.getWidth() / 3f, mapView.getHeight() / 3f);
            place[0] = ((TextView) map.findViewById(R.id.map_place)).getText().toString();
            map.findViewById(R.id.appbar_right_text).performClick();
        });
        assertEquals(place[0], ((TextView) form.findViewById(R.id.etPosition)).getText().toString());
        refused(form, "开播时间不能为空");
        // Accepting the start-time dialog as it opens fills in the time.
        form.findViewById(R.id.startLiveEt).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Harness.idle(50);
        refused(form, "请选择身份");
        touch(form.findViewById(R.id.etOwnRole));
        // Choosing "主播" puts the owner's own name "阿明" before the picked manager, as asserted
        // below.
        click(dialogView(), "主播");
        pickContacts(form, R.id.etManager, "小林");
        pickContacts(form, R.id.etAssistant, "老周");
        assertEquals("阿明，小林", ((TextView) form.findViewById(R.id.etManager)).getText().toString());
        assertEquals("老周", ((TextView) form.findViewById(R.id.etAssistant)).getText().toString());
        touch(form.findViewById(R.id.etSubjects));
        answer(form, com.zenvolio.app.module.outdoors.activity.ArticleWriteActivity.class, write -> {
            ((EditText) write.findViewById(R.id.article_text)).setText("十点在山门集合");
            write.findViewById(R.id.appbar_right_text).performClick();
        });
        assertEquals("已填写", ((TextView) form.findViewById(R.id.etSubjects)).getText().toString());
        // The fee is typed into a dialog rather than into the field.
        touch(form.findViewById(R.id.etFee));
        ((EditText) dialogView().findViewById(R.id.dialog_input)).setText("9.9");
        dialogView().findViewById(R.id.dialog_right).performClick();
        ((EditText) form.findViewById(R.id.etPassword)).setText("1234");
        refused(form, "设置密码请输入6位数字");
        ((EditText) form.findViewById(R.id.etPassword)).setText("654321");

        form.findViewById(R.id.appbar_right_text).performClick();
        // The test waits for the form to finish before reading the saved room from the db.
        Harness.idleUntil(form::isFinishing);
        JsonArray all = db.getAsJsonArray("lives");
        JsonObject created = all.get(all.size() - 1).getAsJsonObject();
        assertEquals("夜爬直播", created.get("title").getAsString());
        assertEquals("徒步,夜爬", created.get("tags").getAsString());
        assertEquals(9.9, created.get("fee").getAsDouble(), 0);
        // With both a fee and a password, the room is saved with viewStatus 1.
        assertEquals(1, created.get("viewStatus").getAsInt());
        assertEquals("654321", created.get("password").getAsString());
        assertEquals(71, created.get("rid").getAsLong());
        assertTrue(created.get("anchors").getAsString().contains("小林"));
        assertTrue(created.get("assistant").getAsString().contains("老周"));
        assertTrue(created.get("subjects").getAsString().contains("十点在山门集合"));
        assertTrue(created.get("location").getAsString().contains(place[0]));
        String poster = created.get("poster").getAsString();
        // The poster's path is looked up among the files the server received. Cutting 60x20 to 3:2
        // keeps the height of 20, so the width becomes 20 × 3 / 2 = 30.
        byte[] uploaded = Harness.server().file(android.net.Uri.parse(poster).getPath());
        // the picked 60x20 image cut to the cover's 3:2 about its centre
        assertEquals(30, android.graphics.BitmapFactory.decodeByteArray(uploaded, 0, uploaded.length).getWidth());

        // the list shows the saved room
        shadowOf(lives.get()).receiveResult(start, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        // Handing the form's result back to the list makes it show the new room.
        RecyclerView list = (RecyclerView) lives.get().findViewById(R.id.recyclerView);
        Harness.idleUntil(() -> Harness.findByText(list, "夜爬直播") != null);

        // edited by its owner: the form comes filled, and saving changes the room
        com.zenvolio.app.module.live.bean.LiveInfo info = com.zenvolio.core.util.MyGsonUtils.gson.fromJson(created, com.zenvolio.app.module.live.bean.LiveInfo.class);
        // Edit mode: the room comes as a LiveInfo parsed with the app's own Gson, and the form
        // shows its title, role and fee, the fee with "元".
        LiveCreateActivity edit = Robolectric.buildActivity(LiveCreateActivity.class,
                LiveCreateActivity.newIntent(RuntimeEnvironment.getApplication(), 1, info)).setup().get();
        assertEquals("夜爬直播", ((TextView) edit.findViewById(R.id.etTitle)).getText().toString());
        assertEquals("主播", ((TextView) edit.findViewById(R.id.etOwnRole)).getText().toString());
        assertEquals("9.9元", ((TextView) edit.findViewById(R.id.etFee)).getText().toString());
        ((EditText) edit.findViewById(R.id.etTitle)).setText("夜爬直播（改期）");
        edit.findViewById(R.id.appbar_right_text).performClick();
        Harness.idleUntil(edit::isFinishing);
        // Saving an edit changes the room in place. The db keeps the same number of rooms, and the
        // same JsonObject read earlier now has the new title.
        assertEquals(all.size(), db.getAsJsonArray("lives").size());
        assertEquals("夜爬直播（改期）", created.get("title").getAsString());
    }

    private static LiveCreateActivity editForm(JsonObject room) {
        // An edit form for a db room, parsed the same way as in the create test.
        return Robolectric.buildActivity(LiveCreateActivity.class, LiveCreateActivity.newIntent(RuntimeEnvironment.getApplication(), 1,
                com.zenvolio.core.util.MyGsonUtils.gson.fromJson(room, com.zenvolio.app.module.live.bean.LiveInfo.class))).setup().get();
    }

    @Test
    public void formNeedsACoverKeepsWhatAnEditLeavesAndTakesAnEmptyFeeAsNone() {
        // a new room at a place the caller gives needs its cover too
        refused(Robolectric.buildActivity(LiveCreateActivity.class,
                LiveCreateActivity.newIntent(RuntimeEnvironment.getApplication(), 2, "山门", 22.5, 114.0)).setup().get(), "请添加LIVE封面");

        // Room 530 keeps its summary as a plain JSON object and has viewStatus 2. It is added to
        // the db so that saving it has a room to update.
        JsonObject room = Harness.json("{\"id\":530,\"iid\":1,\"rid\":71,\"title\":\"夜爬\",\"poster\":\"http://img/p.jpg\",\"tags\":\"徒步\","
                + "\"password\":\"654321\",\"fee\":9.9,\"viewStatus\":2,\"startTime\":1765000000000}").getAsJsonObject();
        room.addProperty("subjects", "{\"text\":\"十点集合\"}");
        room.addProperty("location", "{\"addr\":\"山门\",\"lat\":22.5,\"lng\":114.0}");
        room.addProperty("anchors", "[{\"rid\":71,\"img\":\"\",\"name\":\"阿明\"}]");
        db.getAsJsonArray("lives").add(room);
        // saved as it came: the plain summary and "password or fee" stay
        LiveCreateActivity edit = editForm(room);
        edit.findViewById(R.id.appbar_right_text).performClick();
        Harness.idleUntil(edit::isFinishing);
        assertEquals("{\"text\":\"十点集合\"}", room.get("subjects").getAsString());
        assertEquals(2, room.get("viewStatus").getAsInt());

        // the fee dialog confirmed with no amount takes the fee off
        LiveCreateActivity free = editForm(room);
        touch(free.findViewById(R.id.etFee));
        dialogView().findViewById(R.id.dialog_right).performClick();
        assertEquals("", ((TextView) free.findViewById(R.id.etFee)).getText().toString());
        free.findViewById(R.id.appbar_right_text).performClick();
        Harness.idleUntil(free::isFinishing);
        // With the fee gone and the password still set, the room is saved with fee 0 and
        // viewStatus 4.
        assertEquals(0, room.get("fee").getAsDouble(), 0);
        assertEquals(4, room.get("viewStatus").getAsInt());
    }
}
