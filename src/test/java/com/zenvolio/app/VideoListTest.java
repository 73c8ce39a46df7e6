/*
 * Exercises the video tab's list, a room's viewers screen, a lottery's winners screen and the
 * upload screen for rooms kept on the device, all under Robolectric against seeded server data.
 * setUp seeds twelve videos and a second user, clears the two local live tables and signs in. The
 * helpers open the video tab, lay out every row so a row can be found by its title, and fill the
 * local tables as a recorder would before the upload screen is bound to a real UploadService
 * instance. Loads run asynchronously, so each step polls with Harness.idleUntil and then checks
 * the UI and the server's JSON data.
 */
package com.zenvolio.app;

import android.content.ContentValues;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zenvolio.app.activity.IndexActivity;
import com.zenvolio.core.R;
import com.zenvolio.core.activity.ComCommentActivity;
import com.zenvolio.core.activity.MapShowActivity;
import com.zenvolio.core.activity.PersonalPageActivity;
import com.zenvolio.core.video.activity.VideoPlayNewVersionActivity;
import com.zenvolio.core.video.live.AliLiveLotteryWinnerActivity;
import com.zenvolio.core.video.live.AliLiveVisitorActivity;
import com.zenvolio.core.video.live.LiveUploadActivity;
import com.zenvolio.core.video.live.database.LiveDbHelper;
import com.zenvolio.core.video.live.upload.UploadService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The video list tab, a room's viewers, a lottery's winners and the upload queue of kept rooms.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoListTest {

    /**
     * The seeded server data; writes the app makes through the server show up here and are
     * asserted on.
     */
    private JsonObject db;

    @Before
    public void setUp() {
        db = Harness.seed();
        // The signed-in user's first role gets a nickname and a menu whose second entry is the
        // videos tab, which videoTab opens as tab 1.
        JsonObject me = Harness.user().getAsJsonArray("roles").get(0).getAsJsonObject();
        me.addProperty("nickname", "阿明");
        me.getAsJsonObject("interest").add("menuInfo", Harness.json("[{\"name\":\"首页\",\"type\":\"home\"},{\"name\":\"视频\",\"type\":\"videos\"}]"));
        // User 8 with role 81 owns videos 1 to 11; video 12 belongs to role 71, the signed-in
        // user, so it is the one "own" row in the tests.
        db.getAsJsonArray("users").add(Harness.json("{\"id\":8,\"accessToken\":\"token-8\",\"currentIid\":1,\"roles\":[{\"id\":81,\"interestId\":1,\"nickname\":\"小林\"}]}"));
        JsonArray videos = new JsonArray();
        // Status alternates with i % 2 + 1: odd i gives 2, even i gives 1. createTime grows by
        // 1000 ms per video, and only video 12 gets an area and coordinates, so it is the one row
        // with a location.
        for (int i = 1; i <= 12; i++)
            videos.add(Harness.json("{\"roomNo\":\"R" + i + "\",\"status\":" + (i % 2 + 1) + ",\"viewStatus\":0,\"iid\":1,\"rid\":" + (i == 12 ? 71 : 81)
                    + ",\"nickname\":\"小林\",\"title\":\"视频" + i + "\",\"createTime\":" + (1765000000000L + i * 1000) + ",\"dur\":95"
                    + (i == 12 ? ",\"area\":\"梧桐山\",\"latitude\":22.58,\"longitude\":114.21" : "") + "}"));
        db.add("videos", videos);
        Harness.signIn(Harness.user());
        // the device's database lives as long as the process, across the tests
        LiveDbHelper.db().delete("live_room", null, null);
        // The upload tasks are cleared too, so each test's queue holds only the rooms it keeps
        // itself.
        LiveDbHelper.db().delete("live_upload_task", null, null);
    }

    /**
     * Pops the next recorded started-activity intent and returns null once none is left; the empty
     * while loops use this to drain earlier starts.
     */
    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Matches the started screen by the intent's component class name.
     */
    private static void assertStarted(Class<?> screen, Intent intent) {
        assertNotNull(intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    private static View dialogView() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /**
     * Clicks the second bottom tab, finds the ListView inside the fragment tagged "tab1", and
     * waits until it holds more than two items, meaning videos beyond the header and footer have
     * arrived.
     */
    private static ListView videoTab(IndexActivity index) {
        ((com.zenvolio.core.view.TabBottomTool) index.findViewById(com.zenvolio.app.R.id.rgTab)).getTab(1).performClick();
        Harness.idle(100);
        ListView list = (ListView) Harness.findByClass(index.getSupportFragmentManager().findFragmentByTag("tab1").getView(), ListView.class);
        Harness.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 2);
        return list;
    }

    /** The list's row that shows the title, all rows laid out. */
    private static View row(ListView list, String title) {
        // A ListView only creates child views for rows that fit its height, so it is measured and
        // laid out 20000 px tall to have every row as a child. The method returns null when no
        // child shows the title, which the tests use to assert that a row has gone.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 20000);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Harness.findByText(list.getChildAt(i), title) != null)
                return list.getChildAt(i);
        }
        return null;
    }

    @Test
    public void videoListLoadsPlaysAndOffersItsLinks() {
        IndexActivity index = Harness.launch().get();
        while (nextStarted() != null) ;
        ListView list = videoTab(index);
        // header, ten videos, footer; then the last two
        assertEquals(12, list.getAdapter().getCount());
        // Selecting the footer at position 11 asks for the next page; its two videos raise the
        // count from 12 to 14.
        list.setSelection(11);
        Harness.idleUntil(() -> list.getAdapter().getCount() == 14);
        list.setSelection(0);
        Harness.idle(100);

        // Video 12 is the signed-in user's own row and the only one with an area.
        View own = row(list, "视频12");
        list.performItemClick(own, list.getPositionForView(own), 0);
        Intent play = nextStarted();
        assertStarted(VideoPlayNewVersionActivity.class, play);
        assertEquals("R12", play.getStringExtra("room_number"));

        own.findViewById(R.id.tvComment).performClick();
        Intent comments = nextStarted();
        assertStarted(ComCommentActivity.class, comments);
        assertEquals("R12", comments.getStringExtra("id"));
        // The comment screen gets the room number as its id and load type 3.
        assertEquals(3, comments.getIntExtra("load_type", 0));

        own.findViewById(R.id.tvLocation).performClick();
        Intent map = nextStarted();
        assertStarted(MapShowActivity.class, map);
        assertEquals(22.58, map.getDoubleExtra("lat", 0), 1e-9);
        assertEquals("梧桐山", map.getStringExtra("address"));
        // A video without an area shows the placeholder text in its location field.
        assertEquals("火星", ((TextView) row(list, "视频11").findViewById(R.id.tvLocation)).getText().toString());

        own.findViewById(R.id.ivAvatar).performClick();
        assertStarted(PersonalPageActivity.class, nextStarted());

        // The share below is only made once the server data holds a saleMarks entry.
        Harness.idleUntil(() -> db.has("saleMarks"));
        own.findViewById(R.id.tvRepost).performClick();
        Harness.findByText(dialogView(), "微信好友").performClick();
        Harness.idleUntil(() -> db.has("shareCounts"));
        assertEquals("R12", db.getAsJsonArray("shareCounts").get(0).getAsJsonObject().get("dataId").getAsString());

        TextView like = (TextView) own.findViewById(R.id.tvDigg);
        assertEquals("点赞", like.getText().toString());
        like.performClick();
        Harness.idleUntil(() -> "点赞成功".equals(ShadowToast.getTextOfLatestToast()));
        // The like is stored under the key "onlineVideo_R12" with the liker's role id 71.
        assertTrue(db.getAsJsonObject("praises").getAsJsonArray("onlineVideo_R12").contains(new com.google.gson.JsonPrimitive("71")));
        Harness.idle(100);
        // The row is looked up again after the list redraws; the like label now shows the count 1.
        assertEquals("1", ((TextView) row(list, "视频12").findViewById(R.id.tvDigg)).getText().toString());
    }

    @Test
    public void onlyOnesOwnVideoCanBeDeleted() {
        ListView list = videoTab(Harness.launch().get());
        View other = row(list, "视频11");
        // A long click on someone else's video returns false, so it is not consumed; on the user's
        // own video it returns true and opens the menu with the delete option.
        assertFalse(list.getOnItemLongClickListener().onItemLongClick(list, other, list.getPositionForView(other), 0));
        View own = row(list, "视频12");
        assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, own, list.getPositionForView(own), 0));
        Harness.findByText(dialogView(), "删除").performClick();
        Harness.idleUntil(() -> row(list, "视频12") == null);
        // Deleting does not remove the server record: video 12, at index 11, gets status 4.
        assertEquals(4, db.getAsJsonArray("videos").get(11).getAsJsonObject().get("status").getAsInt());
    }

    @Test
    public void pagingStopsAtAShortPage() {
        // After the second page brought only two videos, fewer than a full page, the list stops
        // paging. The eight videos added to the server afterwards must therefore not appear, and
        // the count stays 14.
        ListView list = videoTab(Harness.launch().get());
        list.setSelection(11);
        Harness.idleUntil(() -> list.getAdapter().getCount() == 14);
        for (int i = 13; i <= 20; i++)
            db.getAsJsonArray("videos").add(Harness.json("{\"roomNo\":\"R" + i + "\",\"status\":2,\"iid\":1,\"rid\":81,\"title\":\"视频" + i + "\",\"createTime\":1}"));
        list.setSelection(13);
        Harness.idle(1000);
        assertEquals(14, list.getAdapter().getCount());
        // the loading footer is no video
        while (nextStarted() != null) ;
        // Position 13 is the loading footer, clicked with no view; no screen may start.
        list.performItemClick(null, 13, 0);
        assertNull(nextStarted());
    }

    @Test
    public void aReusedRowKeepsNothingOfItsLastVideo() throws IOException {
        ListView list = videoTab(Harness.launch().get());
        // Position 1 renders video 12 with its area. Handing that view back for position 2, video
        // 11 without an area, must reset the location to the placeholder and hide the location
        // animation.
        View withArea = list.getAdapter().getView(1, null, list);
        assertEquals("梧桐山", ((TextView) withArea.findViewById(R.id.tvLocation)).getText().toString());
        View reused = list.getAdapter().getView(2, withArea, list);
        assertEquals("火星", ((TextView) reused.findViewById(R.id.tvLocation)).getText().toString());
        assertEquals(View.GONE, reused.findViewById(R.id.gifLocation).getVisibility());

        // K6 gets one 1000-byte recording, whose task carries 60000 ms and shows as "01:00"; K7
        // has no recording.
        keep("K6", true, recording("k6.mp4", 1000));
        keep("K7", true);
        ListView queue = (ListView) openQueue().findViewById(R.id.listView);
        Harness.idleUntil(() -> queue.getAdapter() != null && queue.getAdapter().getCount() == 2);
        View recorded = queue.getAdapter().getView(1, null, queue);
        assertEquals("01:00", ((TextView) recorded.findViewById(R.id.videoDurTv)).getText().toString());
        // Reusing the recorded row for the room without recordings must hide the duration field.
        assertEquals(View.GONE, queue.getAdapter().getView(0, recorded, queue).findViewById(R.id.videoDurTv).getVisibility());
    }

    @Test
    public void aRoomsViewersComePageByPage() {
        // Room R1 gets twelve viewers, roles 1000 to 1011, each a user added to the server data so
        // the screen can show them.
        JsonObject room = db.getAsJsonArray("videos").get(0).getAsJsonObject();
        JsonArray viewers = new JsonArray();
        for (int i = 0; i < 12; i++) {
            db.getAsJsonArray("users").add(Harness.json("{\"id\":" + (100 + i) + ",\"accessToken\":\"t" + i + "\",\"roles\":[{\"id\":" + (1000 + i)
                    + ",\"interestId\":1,\"nickname\":\"观众" + i + "\"}]}"));
            viewers.add(String.valueOf(1000 + i));
        }
        room.add("viewers", viewers);
        AliLiveVisitorActivity screen = Robolectric.buildActivity(AliLiveVisitorActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AliLiveVisitorActivity.class).putExtra("room_number", "R1")).setup().get();
        ListView list = (ListView) Harness.findByClass(screen.findViewById(R.id.visitor_listView), ListView.class);
        // Eleven items after the first load and thirteen after scrolling to the end, so the twelve
        // viewers arrive in two requests.
        Harness.idleUntil(() -> list.getAdapter().getCount() == 11);
        list.setSelection(10);
        Harness.idleUntil(() -> list.getAdapter().getCount() == 13);
        list.setSelection(0);
        Harness.idle(100);
        View first = (View) Harness.findByText(list, "观众0").getParent();
        list.performItemClick(first, list.getPositionForView(first), 0);
        Intent profile = nextStarted();
        assertStarted(PersonalPageActivity.class, profile);
        // The first viewer is role 1000, passed as "rid" to the profile screen.
        assertEquals(1000, profile.getLongExtra("rid", 0));

        // Room R2 has no viewers field, and the screen must show its empty text.
        AliLiveVisitorActivity empty = Robolectric.buildActivity(AliLiveVisitorActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AliLiveVisitorActivity.class).putExtra("room_number", "R2")).setup().get();
        Harness.idleUntil(() -> Harness.findByText(empty.getWindow().getDecorView(), "暂无观众") != null);
    }

    @Test
    public void aLotterysWinnersShowWhatTheyTold() {
        // The winners come as a JSON string extra; each field of the one record is expected on the
        // list.
        String records = "[{\"rid\":81,\"nickName\":\"小林\",\"name\":\"林晓\",\"mobile\":\"13900000000\",\"wechat\":\"linxiao\",\"remark\":\"登山杖 抽1位\"}]";
        AliLiveLotteryWinnerActivity screen = Robolectric.buildActivity(AliLiveLotteryWinnerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AliLiveLotteryWinnerActivity.class).putExtra("customerRecords", records)).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.winner_listView);
        Harness.idle(100);
        for (String shown : new String[]{"登山杖 抽1位", "小林", "林晓", "13900000000", "linxiao"})
            assertNotNull(shown, Harness.findByText(list, shown));
        list.performItemClick(list.getChildAt(0), 0, 0);
        // Clicking a winner opens a screen with that winner's role id, 81.
        assertEquals(81, nextStarted().getLongExtra("rid", 0));
    }

    /**
     * Writes a file of the given number of zero bytes into the app's files directory; its contents
     * are never read by the tests.
     */
    private static File recording(String name, int size) throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        return file;
    }

    /** A room the device kept to upload, as the recorder leaves it, with its recorded files. */
    private static void keep(String roomNo, boolean created, File... files) {
        ContentValues room = new ContentValues();
        room.put("room_no", roomNo);
        room.put("user_id", 7);
        room.put("rid", 71);
        room.put("iid", 1);
        room.put("title", "夜爬" + roomNo);
        room.put("location", "梧桐山");
        room.put("create_time", System.currentTimeMillis());
        room.put("offline_mode", 1);
        room.put("room_created", created ? 1 : 0);
        LiveDbHelper.db().insert("live_room", null, room);
        long duration = 0;
        for (File file : files) {
            ContentValues task = new ContentValues();
            task.put("room_no", roomNo);
            task.put("file_path", file.getPath());
            // The compound assignment adds 60000 and stores the new running total in the task.
            task.put("total_duration", duration += 60_000);
            LiveDbHelper.db().insert("live_upload_task", null, task);
        }
    }

    /** The upload screen, bound to the upload service as the device binds it. */
    private static LiveUploadActivity openQueue() {
        // The service instance's binder is registered before the activity is set up, so the
        // binding the activity makes reaches this same instance; the test reads that instance back
        // through getUploadService.
        android.app.Application app = RuntimeEnvironment.getApplication();
        UploadService service = Robolectric.buildService(UploadService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new android.content.ComponentName(app, UploadService.class), service.onBind(null));
        return Robolectric.buildActivity(LiveUploadActivity.class).setup().get();
    }

    @Test
    public void theUploadQueuePublishesAKeptRoomAsAReplay() throws IOException {
        // K1 has two files, so its last task carries 120000 ms, shown as "02:00" and published as
        // 120 seconds. K2 has one file; neither room exists on the server yet.
        keep("K1", false, recording("k1a.mp4", 300_000), recording("k1b.mp4", 200_000));
        keep("K2", false, recording("k2a.mp4", 100_000));
        IndexActivity index = Harness.launch().get();
        ListView videos = videoTab(index);
        videos.setSelection(0);
        // Called only to lay out every row, so the header is child 0 afterwards.
        row(videos, "");
        View header = videos.getChildAt(0);
        // The header's pending-upload block appears once the kept rooms have been read from the
        // local database.
        Harness.idleUntil(() -> header.findViewById(R.id.liveUploadContent).getVisibility() == View.VISIBLE);
        assertEquals("有待发布的直播", ((TextView) header.findViewById(R.id.textView)).getText().toString());
        while (nextStarted() != null) ;
        videos.performItemClick(header, 0, 0);
        assertStarted(LiveUploadActivity.class, nextStarted());

        // The started intent is only recorded, so the test opens the upload screen itself with the
        // service bound.
        LiveUploadActivity queue = openQueue();
        ListView list = (ListView) queue.findViewById(R.id.listView);
        Harness.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        View k1 = row(list, "夜爬K1");
        assertEquals("02:00", ((TextView) k1.findViewById(R.id.videoDurTv)).getText().toString());

        // a room is deleted only when confirmed
        row(list, "夜爬K2").findViewById(R.id.deleteTv).performClick();
        // Confirming in the dialog removes K2 from the queue, leaving one room.
        Harness.findByText(dialogView(), "确定").performClick();
        Harness.idleUntil(() -> list.getAdapter().getCount() == 1);

        // publishing puts the room on the server, uploads its files in order, and makes it a replay
        row(list, "夜爬K1").findViewById(R.id.publishTv).performClick();
        // Thirteen means the twelve seeded videos plus the record created for K1, which had
        // room_created 0.
        Harness.idleUntil(() -> db.getAsJsonArray("videos").size() == 13);
        JsonObject published = db.getAsJsonArray("videos").get(12).getAsJsonObject();
        assertEquals("夜爬K1", published.get("title").getAsString());
        // Status 2 marks the published room as a replay once its files are uploaded.
        Harness.idleUntil(() -> published.get("status").getAsInt() == 2);
        assertEquals(2, published.getAsJsonArray("files").size());
        // The last task's 120000 ms, in seconds.
        assertEquals(120, published.get("dur").getAsLong());
        assertNotNull(Harness.server().file(android.net.Uri.parse(published.get("playUrl").getAsString()).getPath()));
        // With the queue empty the success toast shows and the list header hides its
        // pending-upload block again.
        Harness.idleUntil(() -> list.getAdapter().getCount() == 0);
        assertEquals("直播已发布", ShadowToast.getTextOfLatestToast());
        Harness.idleUntil(() -> header.findViewById(R.id.liveUploadContent).getVisibility() == View.GONE);
    }

    @Test
    public void roomsUploadOneAtATimeAndAWaitingOneCanBePaused() throws IOException {
        // K3 already exists on the server with status 3 and is kept with room_created 1 and a
        // 2,000,000-byte file; K4 has a 100,000-byte file.
        db.getAsJsonArray("videos").add(Harness.json("{\"roomNo\":\"K3\",\"status\":3,\"iid\":1,\"rid\":71,\"title\":\"夜爬K3\"}"));
        keep("K3", true, recording("k3.mp4", 2_000_000));
        keep("K4", true, recording("k4.mp4", 100_000));
        LiveUploadActivity queue = openQueue();
        ListView list = (ListView) queue.findViewById(R.id.listView);
        Harness.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        UploadService service = queue.getUploadService();
        synchronized (Harness.server()) { // K3's files are taken once the waiting one is paused
            // the first asked uploads, the second waits
            synchronized (service.getUploadThread()) {
                row(list, "夜爬K3").findViewById(R.id.uploadOrStopIv).performClick();
                row(list, "夜爬K4").findViewById(R.id.uploadOrStopIv).performClick();
                assertTrue(service.getUploadThread().getWaitingRooms().contains("K4"));
            }
            // Waits until the upload thread reports K3 as the room it works on.
            Harness.idleUntil(() -> "K3".equals(service.getUploadThread().getRoomNo()));
            // Freshly built rows show the waiting text for K4 and a speed of 0KB/S for K3, whose
            // upload is held back by the server monitor.
            for (int i = 0; i < 2; i++) {
                View fresh = list.getAdapter().getView(i, null, list);
                boolean waits = Harness.findByText(fresh, "夜爬K4") != null;
                assertEquals(waits ? "等待上传" : "0KB/S", ((TextView) fresh.findViewById(R.id.speedTv)).getText().toString());
            }
            View k4 = row(list, "夜爬K4");
            // A second click on the waiting K4 pauses it and takes it out of the waiting set.
            k4.findViewById(R.id.uploadOrStopIv).performClick();
            assertFalse(service.getUploadThread().getWaitingRooms().contains("K4"));
        }
        // Once both monitors are released, K3 finishes and leaves the queue, while the paused K4
        // stays with progress 0.
        Harness.idleUntil(() -> list.getAdapter().getCount() == 1);
        assertNull(row(list, "夜爬K3"));
        assertEquals(0, ((ProgressBar) row(list, "夜爬K4").findViewById(R.id.progressBar)).getProgress());
    }
}
