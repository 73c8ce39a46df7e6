/*
 * Exercises the play screen of a live room or its replay under Robolectric, opened by room number
 * as the video list opens it. setUp adds the streamer (user 8, role 81), an assistant (user 9,
 * role 91) and live room R100 with one comment, then signs in the default user, whose role is 71.
 * Each test opens the screen, waits until the fragment tagged "video_play" exists as the sign that
 * the room was let in, and then works dialogs, views and the server's JSON data. The tests also
 * edit room R100's record while the screen runs, and expect the changes to reach the screen
 * through its periodic refresh. Tests that lock Harness.server() or pause the Choreographer do so
 * to fix the order of events.
 */
package com.zenvolio.app;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zenvolio.core.R;
import com.zenvolio.core.video.activity.VideoPlayNewVersionActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The play screen of a live room or its replay, opened as the video list opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayTest {

    /**
     * The seeded server data, edited by the tests and read back to check what the screen sent.
     */
    private JsonObject db;

    @Before
    public void setUp() {
        db = Harness.seed();
        JsonObject me = Harness.user().getAsJsonArray("roles").get(0).getAsJsonObject();
        me.addProperty("nickname", "阿明");
        db.getAsJsonArray("users").add(Harness.json("{\"id\":8,\"accessToken\":\"token-8\",\"currentIid\":1,\"roles\":[{\"id\":81,\"interestId\":1,\"nickname\":\"小林\"}]}"));
        db.getAsJsonArray("users").add(Harness.json("{\"id\":9,\"accessToken\":\"token-9\",\"currentIid\":1,\"roles\":[{\"id\":91,\"interestId\":1,\"nickname\":\"老周\"}]}"));
        // R100 is live with status 1, its assistant is role 91, and it starts at 10 praises with
        // one comment; the other rooms are copies of it.
        db.add("videos", Harness.json("[{\"roomNo\":\"R100\",\"status\":1,\"live\":true,\"viewStatus\":0,\"rid\":81,\"uid\":8,\"iid\":1,"
                + "\"nickname\":\"小林\",\"title\":\"小林发起的直播\",\"playUrl\":\"http://media.zenvolio.example/R100.m3u8\",\"assistantRid\":91,"
                + "\"praiseNum\":10,\"comments\":[{\"id\":1,\"roleId\":81,\"nickName\":\"小林\",\"comment\":\"欢迎\",\"ctime\":1765000000000}]}]"));
        Harness.signIn(Harness.user());
    }

    /**
     * Returns the controller rather than the activity so tests can rotate or destroy the screen.
     */
    private static ActivityController<VideoPlayNewVersionActivity> open(String roomNo) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayNewVersionActivity.class).putExtra("room_number", roomNo);
        return Robolectric.buildActivity(VideoPlayNewVersionActivity.class, intent).setup();
    }

    private static String text(VideoPlayNewVersionActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void openRoomShowsTheStreamerTheCommentsAndPlaysTheStream() {
        VideoPlayNewVersionActivity screen = open("R100").get();
        Harness.idleUntil(() -> screen.getSupportFragmentManager().findFragmentByTag("video_play") != null);
        Harness.idle(100);
        assertEquals("小林", text(screen, R.id.tv_name));
        assertEquals("1 观看", text(screen, R.id.tv_watch_num));
        assertNotNull(Harness.findByText(screen.findViewById(R.id.video_comment_layout), "小林：欢迎"));
        VideoView player = (VideoView) screen.findViewById(R.id.video_view);
        assertEquals("http://media.zenvolio.example/R100.m3u8", shadowOf(player).getVideoURIString());
    }

    private static View dialogView() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /**
     * Fails with the text as message if nothing shows it, then idles 50 ms so the click's
     * follow-up work runs.
     */
    private static void click(View root, String text) {
        View view = Harness.findByText(root, text);
        assertNotNull(text, view);
        view.performClick();
        Harness.idle(50);
    }

    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Deep-copies R100 and overwrites the given fields, so a new room keeps the streamer, stream
     * URL and assistant while R100 itself stays unchanged.
     */
    private void addRoom(String json) {
        JsonObject room = db.getAsJsonArray("videos").get(0).getAsJsonObject().deepCopy();
        for (java.util.Map.Entry<String, com.google.gson.JsonElement> field : Harness.json(json).getAsJsonObject().entrySet())
            room.add(field.getKey(), field.getValue());
        db.getAsJsonArray("videos").add(room);
    }

    private static boolean playing(VideoPlayNewVersionActivity screen) {
        return screen.getSupportFragmentManager().findFragmentByTag("video_play") != null;
    }

    @Test
    public void accessBranchesByViewStatus() {
        // R200 needs a password, R300 and R310 a fee, and R400 has not started; only R310 has a
        // paid order (type 11) for the user's role 71.
        addRoom("{\"roomNo\":\"R200\",\"viewStatus\":4,\"password\":\"123456\"}");
        addRoom("{\"roomNo\":\"R300\",\"viewStatus\":3,\"fee\":9.9}");
        addRoom("{\"roomNo\":\"R310\",\"viewStatus\":3,\"fee\":9.9}");
        addRoom("{\"roomNo\":\"R400\",\"status\":0}");
        db.add("orders", Harness.json("[{\"id\":900,\"rid\":71,\"orderType\":11,\"keys\":\"R310\",\"status\":1}]"));

        // a password: a wrong one is refused, the right one opens the room
        VideoPlayNewVersionActivity locked = open("R200").get();
        Harness.idleUntil(() -> ShadowDialog.getLatestDialog() != null && dialogView().findViewById(R.id.dialog_input) != null);
        ((EditText) dialogView().findViewById(R.id.dialog_input)).setText("12345");
        // Five digits are refused with a toast asking for a six-digit password.
        dialogView().findViewById(R.id.dialog_right).performClick();
        assertEquals("请输入6位数字密码", ShadowToast.getTextOfLatestToast());
        ((EditText) dialogView().findViewById(R.id.dialog_input)).setText("654321");
        // Six wrong digits go to the server and are refused there; the room stays shut.
        dialogView().findViewById(R.id.dialog_right).performClick();
        Harness.idleUntil(() -> "密码不正确，请重新输入".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(playing(locked));
        ((EditText) dialogView().findViewById(R.id.dialog_input)).setText("123456");
        dialogView().findViewById(R.id.dialog_right).performClick();
        Harness.idleUntil(() -> playing(locked));

        // a fee: unpaid, the room stays shut; paid before, it opens
        VideoPlayNewVersionActivity paying = open("R300").get();
        Harness.idleUntil(() -> Harness.findByText(dialogView(), "需要支付 ¥9.9 观看，支付成功后，再次观看此视频不再收费") != null);
        // Confirming the fee creates a type-11 order, but the room stays shut, so the payment is
        // not taken as completed.
        click(dialogView(), "确定");
        Harness.idleUntil(() -> db.getAsJsonArray("orders").size() == 2);
        assertEquals("11", db.getAsJsonArray("orders").get(1).getAsJsonObject().get("orderType").getAsString());
        Harness.idle(500);
        assertFalse(playing(paying));
        VideoPlayNewVersionActivity paid = open("R310").get();
        Harness.idleUntil(() -> playing(paid));

        // not started yet
        VideoPlayNewVersionActivity early = open("R400").get();
        // A room with status 0 finishes the screen with a "not started" toast.
        Harness.idleUntil(early::isFinishing);
        assertEquals("直播未开始", ShadowToast.getTextOfLatestToast());
    }

    /**
     * The index is a position in the server's users array; these tests call it with 2 to sign in
     * as the assistant.
     */
    private static void signInAs(int user) {
        Harness.signIn(Harness.server().db().getAsJsonArray("users").get(user).getAsJsonObject());
    }

    @Test
    public void viewersRegisterBeforeWatchingButTheAssistantDoesNot() {
        // gainInfo 1 makes viewers register before watching.
        addRoom("{\"roomNo\":\"R500\",\"gainInfo\":1}");
        VideoPlayNewVersionActivity screen = open("R500").get();
        Harness.idleUntil(() -> ShadowDialog.getLatestDialog() != null && dialogView().findViewById(R.id.info_name) != null);
        assertEquals("观看直播需要登记信息", ((TextView) dialogView().findViewById(R.id.dialog_title)).getText().toString());
        // Submitting with an empty name is refused with a toast asking for the name.
        dialogView().findViewById(R.id.dialog_right).performClick();
        assertEquals("请输入您的姓名", ShadowToast.getTextOfLatestToast());
        ((EditText) dialogView().findViewById(R.id.info_name)).setText("王明");
        ((EditText) dialogView().findViewById(R.id.info_mobile)).setText("13800000000");
        ((EditText) dialogView().findViewById(R.id.info_wechat)).setText("wangming");
        dialogView().findViewById(R.id.dialog_right).performClick();
        Harness.idleUntil(() -> db.has("visitorInfos"));
        JsonObject info = db.getAsJsonArray("visitorInfos").get(0).getAsJsonObject();
        // Registration before watching is stored with sourceType 2 and the room number as
        // sourceKey.
        assertEquals("2", info.get("sourceType").getAsString());
        assertEquals("R500", info.get("sourceKey").getAsString());
        Harness.idleUntil(() -> playing(screen));

        // the room's assistant goes straight in, and may launch a lottery
        signInAs(2);
        VideoPlayNewVersionActivity assistant = open("R500").get();
        Harness.idleUntil(() -> playing(assistant));
        // The assistant gets a notice and the lottery button instead of the registration form, and
        // the registration count stays at 1.
        assertNotNull(Harness.findByText(dialogView(), "您当前被选为主播助理，可以发起抽奖活动"));
        assertEquals(View.VISIBLE, assistant.findViewById(R.id.lotteryIv).getVisibility());
        assertEquals(1, db.getAsJsonArray("visitorInfos").size());
    }

    /**
     * Opens R100 and waits until it plays, plus 100 ms for the first data to be shown.
     */
    private VideoPlayNewVersionActivity openLive() {
        VideoPlayNewVersionActivity screen = open("R100").get();
        Harness.idleUntil(() -> playing(screen));
        Harness.idle(100);
        return screen;
    }

    /**
     * R100's record, always the first video in the data.
     */
    private JsonObject room() {
        return db.getAsJsonArray("videos").get(0).getAsJsonObject();
    }

    /** The views put into the group from now on, kept after they are taken off again (reward flaps once faded, hearts once flown). */
    private static java.util.List<View> added(View group) {
        // The list is filled by the listener, which replaces any listener set on the group before;
        // removals are ignored, so views stay listed after they leave.
        java.util.List<View> added = new java.util.ArrayList<>();
        ((android.view.ViewGroup) group).setOnHierarchyChangeListener(new android.view.ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                added.add(child);
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
            }
        });
        return added;
    }

    @Test
    public void everyFiveSecondsTheRoomsStateComesInByOneChain() {
        VideoPlayNewVersionActivity screen = openLive();
        // New data for the next refresh: a comment, viewer 91, praises up from 10 to 13, and a
        // paid reward order (type 13) to streamer 81 in room R100.
        room().getAsJsonArray("comments").add(Harness.json("{\"id\":2,\"roleId\":91,\"nickName\":\"老周\",\"comment\":\"来了\",\"ctime\":" + System.currentTimeMillis() + "}"));
        room().getAsJsonArray("viewers").add("91");
        room().addProperty("praiseNum", 13);
        db.add("orders", Harness.json("[{\"id\":901,\"rid\":91,\"orderType\":13,\"keys\":\"81\",\"status\":1,"
                + "\"property\":\"{\\\"liveId\\\":\\\"R100\\\"}\"}]"));
        java.util.List<View> flaps = added(screen.findViewById(android.R.id.content));
        java.util.List<View> hearts = added(screen.findViewById(R.id.heart_fly_view));
        Harness.idleUntil(() -> Harness.findByText(screen.findViewById(R.id.video_comment_layout), "老周：来了") != null);
        assertEquals("2 观看", text(screen, R.id.tv_watch_num));
        // Three hearts fly, one for each praise added since the last refresh: 13 - 10.
        assertEquals(3, hearts.size());
        Harness.idleUntil(() -> !flaps.isEmpty() && Harness.findByText(flaps.get(0), "赞赏了主播一个红包!") != null);

        // a paid reward neither reloads the room nor starts a second chain
        android.support.v4.app.Fragment player = screen.getSupportFragmentManager().findFragmentByTag("video_play");
        // The payment answer is set to success for this reward only and set back to user-cancel in
        // the finally block, so other tests keep a cancelled payment.
        com.tencent.mm.WeChat.payAnswer = com.tencent.mm.WeChat.OK;
        try {
            screen.findViewById(R.id.iv_reward).performClick();
            View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
            pop.findViewById(R.id.reward_5).performClick();
            Harness.idleUntil(() -> "支付成功".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            com.tencent.mm.WeChat.payAnswer = com.tencent.mm.WeChat.ERR_USER_CANCEL;
        }
        // The reward just paid is the second order, after the one seeded above.
        JsonObject order = db.getAsJsonArray("orders").get(1).getAsJsonObject();
        assertEquals("13", order.get("orderType").getAsString());
        assertEquals("81", order.get("keys").getAsString());
        Harness.idle(1000);
        // The same fragment instance means the payment did not reload the room.
        assertTrue(player == screen.getSupportFragmentManager().findFragmentByTag("video_play"));

        // the live ends
        room().addProperty("status", 3);
        Harness.idleUntil(screen::isFinishing);
        assertEquals("直播已结束", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void followAndUnfollowTheStreamerAndMessageOrAddAFriend() {
        VideoPlayNewVersionActivity screen = openLive();
        screen.findViewById(R.id.tv_follow).performClick();
        View follow = dialogView();
        // Following stores role 81 in the follow list keyed by the user's id, "7".
        click(follow, "添加关注");
        Harness.idleUntil(() -> "关注成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("已关注", text(screen, R.id.tv_follow));
        assertTrue(db.getAsJsonObject("friendships").getAsJsonArray("7").contains(new com.google.gson.JsonPrimitive("81")));
        screen.findViewById(R.id.tv_follow).performClick();
        click(follow, "取消关注");
        Harness.idleUntil(() -> "取消关注成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("关注", text(screen, R.id.tv_follow));
        assertEquals(0, db.getAsJsonObject("friendships").getAsJsonArray("7").size());

        // The follow dialog's view is used again for the friend request, which passes role 81 to
        // the apply screen.
        click(follow, "加好友");
        Intent apply = nextStarted();
        assertEquals(com.zenvolio.core.contacts.activity.FriendApplyVerifyActivity.class.getName(), apply.getComponent().getClassName());
        assertEquals(81, apply.getLongExtra("role_id", 0));

        // friends (each follows the other) message each other
        db.add("friendships", Harness.json("{\"7\":[\"81\"],\"8\":[\"71\"]}"));
        VideoPlayNewVersionActivity again = openLive();
        again.findViewById(R.id.tv_follow).performClick();
        click(dialogView(), "发消息");
        Intent chat = nextStarted();
        assertEquals(com.zenvolio.core.chat.activity.ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(81, ((com.zenvolio.core.database.bean.Contact) chat.getSerializableExtra("contact")).getId());
    }

    @Test
    public void likeShareMuteClearRotateAndClose() {
        ActivityController<VideoPlayNewVersionActivity> controller = open("R100");
        VideoPlayNewVersionActivity screen = controller.get();
        Harness.idleUntil(() -> playing(screen));
        Harness.idleUntil(() -> db.has("saleMarks"));
        screen.findViewById(R.id.iv_heart).performClick();
        // One tap on the heart raises R100's praises from 10 to 11.
        Harness.idleUntil(() -> room().get("praiseNum").getAsInt() == 11);

        screen.findViewById(R.id.iv_share).performClick();
        click(dialogView(), "微信好友");
        Harness.idleUntil(() -> db.has("shareCounts"));
        JsonObject count = db.getAsJsonArray("shareCounts").get(0).getAsJsonObject();
        // A room share is counted with dataType 3 and the room number as dataId.
        assertEquals("3", count.get("dataType").getAsString());
        assertEquals("R100", count.get("dataId").getAsString());

        android.media.AudioManager audio = (android.media.AudioManager) screen.getSystemService(android.content.Context.AUDIO_SERVICE);
        // Muting drops the music stream from 7 to 0, and a second tap restores 7.
        audio.setStreamVolume(android.media.AudioManager.STREAM_MUSIC, 7, 0);
        screen.findViewById(R.id.iv_voice).performClick();
        assertEquals(0, audio.getStreamVolume(android.media.AudioManager.STREAM_MUSIC));
        screen.findViewById(R.id.iv_voice).performClick();
        assertEquals(7, audio.getStreamVolume(android.media.AudioManager.STREAM_MUSIC));

        screen.findViewById(R.id.iv_clear).performClick();
        assertEquals(View.GONE, screen.findViewById(R.id.rl_bottom).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.ll_user_info).getVisibility());
        screen.findViewById(R.id.iv_clear).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.rl_bottom).getVisibility());

        screen.findViewById(R.id.iv_store).performClick();
        // Turning to landscape with the recommendation panel open hides the panel and keeps the
        // screen open.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
        assertEquals(View.GONE, screen.findViewById(R.id.recommendLayout).getVisibility());
        assertFalse(screen.isFinishing());

        screen.findViewById(R.id.iv_close).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void rotatingBeforeTheRoomHasComeKeepsTheScreen() {
        ActivityController<VideoPlayNewVersionActivity> controller;
        // Holding the server's monitor delays its answer until the configuration change has run,
        // so the room data arrives after the rotation.
        synchronized (Harness.server()) { // the server answers once the screen has turned
            controller = open("R100");
            RuntimeEnvironment.setQualifiers("+land");
            controller.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
        }
        VideoPlayNewVersionActivity screen = controller.get();
        Harness.idleUntil(() -> playing(screen));
    }

    @Test
    public void rewardsStillQueuedEndWithTheScreen() {
        JsonArray orders = new JsonArray();
        // frames come when the clock reaches them, so a flap's fading does not run the queue on at once
        org.robolectric.shadows.ShadowChoreographer.setPaused(true);
        // Three reward orders give several flaps to queue up one after another.
        for (int i = 1; i <= 3; i++)
            orders.add(Harness.json("{\"id\":90" + i + ",\"rid\":91,\"orderType\":13,\"keys\":\"81\",\"status\":1,\"property\":\"{\\\"liveId\\\":\\\"R100\\\"}\"}"));
        db.add("orders", orders);
        ActivityController<VideoPlayNewVersionActivity> controller = open("R100");
        java.util.List<View> flaps = added(controller.get().findViewById(android.R.id.content));
        Harness.idleUntil(() -> !flaps.isEmpty());
        int shown = flaps.size();
        // After the screen is destroyed, five more seconds of clock must add no flap.
        controller.pause().stop().destroy();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
        assertEquals(shown, flaps.size());
    }

    @Test
    public void writeAndSendACommentAndKeepTheDraftPerRoom() {
        ActivityController<VideoPlayNewVersionActivity> controller = open("R100");
        VideoPlayNewVersionActivity screen = controller.get();
        Harness.idleUntil(() -> playing(screen));
        Harness.idle(100);
        screen.findViewById(R.id.tv_edit).performClick();
        EditText input = (EditText) screen.findViewById(R.id.etComment);
        View send = screen.findViewById(R.id.btnSend);
        assertFalse(send.isEnabled());
        // A 240-character text brings the toast about the 240-character limit.
        input.setText(new String(new char[240]).replace('\0', '长'));
        assertEquals("最多可输入240个字", ShadowToast.getTextOfLatestToast());
        input.setText("山顶风大吗");
        assertTrue(send.isEnabled());
        send.performClick();
        Harness.idleUntil(() -> Harness.findByText(screen.findViewById(R.id.video_comment_layout), "阿明：山顶风大吗") != null);
        // The sent comment follows the seeded one and carries the user's role id, 71.
        JsonObject comment = room().getAsJsonArray("comments").get(1).getAsJsonObject();
        assertEquals("山顶风大吗", comment.get("comment").getAsString());
        assertEquals(71, comment.get("roleId").getAsLong());
        assertEquals("", input.getText().toString());

        input.setText("等会再说");
        // The unsent draft survives destroying the screen and shows again when the same room
        // opens.
        controller.pause().stop().destroy();
        VideoPlayNewVersionActivity back = openLive();
        assertEquals("等会再说", ((EditText) back.findViewById(R.id.etComment)).getText().toString());
    }

    private void recommend() {
        // The recommendations are a JSON string in the room record, one item each of type 1, 4 and
        // 5 (event, goods, courseware); the courseware has two pictures, shown as "1/2".
        room().addProperty("recommends", "[{\"type\":1,\"key\":\"3\",\"title\":\"周末徒步\"},{\"type\":4,\"key\":\"9\",\"iid\":1,\"title\":\"登山杖\"},"
                + "{\"type\":5,\"key\":\"1\",\"title\":\"装备课件\"}]");
        db.add("coursewares", Harness.json("[{\"id\":1,\"iid\":1,\"rid\":81,\"name\":\"装备课件\",\"pictures\":[\"http://img/1a.jpg\",\"http://img/1b.jpg\"]}]"));
    }

    /** The recommendation panel's page that shows the title. */
    private static View page(VideoPlayNewVersionActivity screen, String title) {
        // Climbs from the view showing the title up to the pager's direct child, which is the
        // page.
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) screen.findViewById(R.id.viewPager);
        Harness.idleUntil(() -> Harness.findByText(pager, title) != null);
        View view = Harness.findByText(pager, title);
        while (view.getParent() != pager)
            view = (View) view.getParent();
        return view;
    }

    @Test
    public void recommendationsOpenAnActivityGoodsOrCourseware() {
        recommend();
        // With the overlay permission granted, items open without the permission prompt.
        org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(true);
        VideoPlayNewVersionActivity screen = openLive();
        // The unread badge counts the three recommendations.
        assertEquals("3", text(screen, R.id.unread_tv));
        screen.findViewById(R.id.iv_store).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.recommendLayout).getVisibility());

        page(screen, "周末徒步").performClick();
        Intent event = nextStarted();
        assertEquals(com.zenvolio.app.module.outdoors.activity.EventInfoActivity.class.getName(), event.getComponent().getClassName());
        assertEquals(3, event.getLongExtra("id", 0));
        // Opening an event also starts a service given the room's stream URL as its source.
        Intent sound = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals("http://media.zenvolio.example/R100.m3u8", sound.getStringExtra("source"));
        assertEquals(View.GONE, screen.findViewById(R.id.recommendLayout).getVisibility());

        screen.findViewById(R.id.iv_store).performClick();
        page(screen, "登山杖").performClick();
        Intent goods = nextStarted();
        assertEquals(com.zenvolio.app.module.shopping.activity.GoodsDetailActivity.class.getName(), goods.getComponent().getClassName());
        // The goods id is passed encrypted, built from goods id 9 and interest id 1.
        assertEquals(com.zenvolio.core.util.AesUtils.encryptGoodsId(9, 1), goods.getStringExtra("goodsId"));

        screen.findViewById(R.id.iv_store).performClick();
        ((android.support.v4.view.ViewPager) screen.findViewById(R.id.viewPager)).setCurrentItem(2);
        page(screen, "装备课件").performClick();
        View panel = screen.findViewById(R.id.coursewareLayout);
        assertEquals(View.VISIBLE, panel.getVisibility());
        Harness.idleUntil(() -> "1/2".equals(((TextView) panel.findViewById(R.id.pageNoTv)).getText().toString()));

        // without the overlay permission it is asked for, and the item opens whatever the answer
        org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(false);
        screen.findViewById(R.id.iv_store).performClick();
        ((android.support.v4.view.ViewPager) screen.findViewById(R.id.viewPager)).setCurrentItem(0);
        page(screen, "周末徒步").performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.app.AlertDialog.BUTTON_NEGATIVE).performClick();
        Harness.idle(50);
        assertEquals(com.zenvolio.app.module.outdoors.activity.EventInfoActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void aFolderAskedForBeforeTheLastCameShowsOnlyItsOwnPages() {
        recommend();
        // Courseware 2 has three pictures; asking for folder 1 then folder 2 must end on folder
        // 2's "1/3", even after 300 ms more.
        db.getAsJsonArray("coursewares").add(Harness.json("{\"id\":2,\"iid\":1,\"rid\":81,\"pictures\":[\"http://img/2a.jpg\",\"http://img/2b.jpg\",\"http://img/2c.jpg\"]}"));
        VideoPlayNewVersionActivity screen = openLive();
        screen.showCourseware(1);
        screen.showCourseware(2);
        TextView pageNo = (TextView) screen.findViewById(R.id.coursewareLayout).findViewById(R.id.pageNoTv);
        Harness.idleUntil(() -> "1/3".equals(pageNo.getText().toString()));
        Harness.idle(300);
        assertEquals("1/3", pageNo.getText().toString());
    }

    @Test
    public void theSlidesFollowTheRoomsPageAndAReplaysTime() {
        recommend();
        VideoPlayNewVersionActivity screen = openLive();
        // The room's slide id and index make the slide panel show courseware 1 at page 1; moving
        // the index to 0 moves the pager back.
        room().addProperty("pptId", 1);
        room().addProperty("pptIndex", 1);
        View panel = screen.findViewById(R.id.autoCoursewareLayout);
        Harness.idleUntil(() -> panel.getVisibility() == View.VISIBLE);
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) panel.findViewById(R.id.ppt_pager);
        Harness.idleUntil(() -> pager.getAdapter().getCount() == 2 && pager.getCurrentItem() == 1 && pager.getVisibility() == View.VISIBLE);
        room().addProperty("pptIndex", 0);
        Harness.idleUntil(() -> pager.getCurrentItem() == 0);

        // a replay shows the slide of the second played
        addRoom("{\"roomNo\":\"R600\",\"status\":2,\"live\":false,\"playTimes\":12,\"ppt\":\"1\",\"pptArray\":[{\"sec\":10,\"id\":1,\"idx\":1}]}");
        VideoPlayNewVersionActivity replay = open("R600").get();
        Harness.idleUntil(() -> playing(replay));
        assertEquals("12 观看", text(replay, R.id.tv_watch_num));
        View replayPanel = replay.findViewById(R.id.autoCoursewareLayout);
        assertEquals(View.GONE, replayPanel.getVisibility());
        ((VideoView) replay.findViewById(R.id.video_view)).seekTo(10000);
        Harness.idleUntil(() -> replayPanel.getVisibility() == View.VISIBLE);
    }

    @Test
    public void theStreamerOpensTheCensusOfTheirReplay() {
        // A replay owned by role 71, the signed-in user, shows the census button.
        addRoom("{\"roomNo\":\"R700\",\"status\":2,\"rid\":71}");
        VideoPlayNewVersionActivity replay = open("R700").get();
        Harness.idleUntil(() -> playing(replay));
        Harness.idle(50);
        replay.findViewById(R.id.iv_scanLiveCensus).performClick();
        Intent census = nextStarted();
        assertEquals(com.zenvolio.core.video.live.AliLiveCensusActivity.class.getName(), census.getComponent().getClassName());
        assertEquals("R700", census.getStringExtra("room_number"));
    }

    @Test
    public void theAssistantLaunchesALotteryAmongTheViewers() {
        // Viewer 71 is in the room; the assistant closes the notice with the confirm button before
        // opening the lottery.
        room().add("viewers", Harness.json("[\"71\"]"));
        signInAs(2);
        VideoPlayNewVersionActivity screen = openLive();
        click(dialogView(), "确定");
        screen.findViewById(R.id.lotteryIv).performClick();
        dialogView().findViewById(R.id.dialog_right).performClick();
        // An empty prize name is refused with a toast.
        assertEquals("请输入奖品名称", ShadowToast.getTextOfLatestToast());
        ((EditText) dialogView().findViewById(R.id.prize_name)).setText("登山杖");
        ((EditText) dialogView().findViewById(R.id.prize_num)).setText("1");
        dialogView().findViewById(R.id.dialog_right).performClick();
        Harness.idleUntil(() -> dialogView().findViewById(R.id.lottery_launch) != null);
        View launch = dialogView();
        assertEquals("登山杖 抽1位", ((TextView) launch.findViewById(R.id.lottery_name)).getText().toString());
        assertEquals("01:10", ((TextView) launch.findViewById(R.id.lottery_countdown)).getText().toString());
        launch.findViewById(R.id.lottery_launch).performClick();
        Harness.idleUntil(() -> room().has("lottery"));
        assertEquals("登山杖", room().getAsJsonObject("lottery").get("title").getAsString());
        // The server picks viewer 71 as the winner.
        assertEquals(71, room().getAsJsonArray("winners").get(0).getAsJsonObject().get("id").getAsLong());
        // the countdown runs
        Harness.idleUntil(() -> "01:09".equals(text(screen, R.id.lotteryCountTv)));
        screen.findViewById(R.id.giftIv).performClick();
        // While the countdown runs, the gift button only shows the "drawing" toast.
        assertEquals("抽奖中...", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aViewerTakesPartWinsAndSeesTheWinners() {
        room().add("viewers", Harness.json("[\"71\"]"));
        // The lottery began 62 s ago with 75 s to run, so about 13 s remain before the countdown
        // reaches 00:00.
        room().add("lottery", Harness.json("{\"title\":\"登山杖\",\"num\":1,\"time\":" + (System.currentTimeMillis() - 62_000) + ",\"seconds\":75}"));
        room().add("winners", Harness.json("[{\"id\":71,\"nickname\":\"阿明\"}]"));
        VideoPlayNewVersionActivity screen = openLive();
        Harness.idleUntil(() -> ShadowDialog.getLatestDialog() != null && dialogView().findViewById(R.id.lottery_comment) != null);
        assertEquals("登山杖 抽1位", ((TextView) dialogView().findViewById(R.id.lottery_name)).getText().toString());
        Harness.idleUntil(() -> "00:00".equals(text(screen, R.id.lotteryCountTv)));
        Harness.idleUntil(() -> dialogView().findViewById(R.id.lottery_fill_info) != null);
        dialogView().findViewById(R.id.lottery_fill_info).performClick();
        ((EditText) dialogView().findViewById(R.id.info_name)).setText("王明");
        ((EditText) dialogView().findViewById(R.id.info_mobile)).setText("13800000000");
        ((EditText) dialogView().findViewById(R.id.info_wechat)).setText("wangming");
        dialogView().findViewById(R.id.dialog_right).performClick();
        Harness.idleUntil(() -> "信息提交成功，请耐心等待客服人员联系".equals(ShadowToast.getTextOfLatestToast()));
        // Winner details are stored with sourceType 1, unlike the registration before watching,
        // which uses 2.
        assertEquals("1", db.getAsJsonArray("visitorInfos").get(0).getAsJsonObject().get("sourceType").getAsString());

        screen.findViewById(R.id.giftIv).performClick();
        View winners = dialogView();
        assertEquals("- 登山杖 抽1位 -", ((TextView) winners.findViewById(R.id.nameTv)).getText().toString());
        // The winners list shows the winner's nickname masked after its first character.
        Harness.idleUntil(() -> Harness.findByText(winners, "阿***") != null);
    }

    @Test
    public void aLotteryEndedWithoutWinnersTellsTheViewerTheyLost() {
        // No winners are listed, so after the countdown the viewer gets the lost dialog.
        room().add("lottery", Harness.json("{\"title\":\"登山杖\",\"num\":1,\"time\":" + (System.currentTimeMillis() - 62_000) + ",\"seconds\":75}"));
        VideoPlayNewVersionActivity screen = openLive();
        Harness.idleUntil(() -> ShadowDialog.getLatestDialog() != null && dialogView().findViewById(R.id.lottery_comment) != null);
        Harness.idleUntil(() -> "00:00".equals(text(screen, R.id.lotteryCountTv)));
        Harness.idleUntil(() -> dialogView().findViewById(R.id.lottery_winlist) != null);
    }
}
