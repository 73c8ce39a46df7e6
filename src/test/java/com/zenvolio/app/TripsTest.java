/*
 * Drives the trip screens against seeded server data. setUp adds trip 5, whose route has two plain
 * vertices, two check-in points and two audio guides, plus two orders for it. It also gives the
 * user a trips menu entry, signs in, and binds a real AudioService with a 60-second audio file.
 * Tests place the device by setting the device.location property in map coordinates. They open
 * TripRoadDetailActivity on a tab, wait on views, popups, dialogs and toasts, and then check the
 * server's db and the intents that were started. tearDown clears the property so a place set by
 * one test does not carry over to the next.
 */
package com.zenvolio.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zenvolio.app.activity.IndexActivity;
import com.zenvolio.app.module.ai.activity.TripRoadDetailActivity;
import com.zenvolio.app.module.ai.activity.TripShareActivity;
import com.zenvolio.app.module.ai.adapter.TrackListAdapter;
import com.zenvolio.app.module.ai.bean.TrackListItem;
import com.zenvolio.app.module.ai.bean.TrackPoint;
import com.zenvolio.app.module.ai.fragment.TripRoadCheckInFragment;
import com.zenvolio.app.module.ai.service.AudioService;
import com.zenvolio.app.module.outdoors.activity.OutDoorShareBmActivity;
import com.zenvolio.core.activity.H5Activity;
import com.zenvolio.core.util.MyGsonUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The trips: my trips, a trip's map, check-ins and results, and the share card.
 */
@RunWith(RobolectricTestRunner.class)
public class TripsTest {

    /**
     * Both guides use this URL, and setUp registers the same URL with ShadowMediaPlayer so
     * playback has a known duration.
     */
    private static final String AUDIO = "http://audio/53.mp3";
    /** the check-in point 观景台, and 山顶 about 800 m away (as the route gives them, in GPS) */
    private static final double[] AT_51 = {22.5431, 114.0579};
    private static final double[] AT_52 = {22.5500, 114.0600};
    /** the guides 溪谷 and 瀑布 */
    private static final double[] AT_53 = {22.5451, 114.0591};
    private static final double[] AT_54 = {22.5470, 114.0597};

    /**
     * The seeded server data. Tests change it after setUp, for example by adding check-ins or
     * breaking the orders, and read the app's writes back from it.
     */
    private JsonObject db;

    @Before
    public void setUp() {
        db = Harness.seed();
        // Point types as seeded: 50 and 55 are type 0 with no title, 51 and 52 are type 2 check-in
        // points, and 53 and 54 are type 1 guides with audio. Their coordinates equal the arrays
        // above, and isOrder 1 makes the check-ins ordered.
        db.add("trips", Harness.json("[{\"id\":5,\"isOrder\":1,\"resultUrl\":\"https://m.zenvolio.example/app/trajectory/result?tripId=5\",\"points\":["
                + "{\"id\":50,\"type\":0,\"lat\":22.5400,\"lng\":114.0550},"
                + "{\"id\":51,\"type\":2,\"title\":\"观景台\",\"ext\":\"{\\\"desc\\\":\\\"观景台\\\"}\",\"lat\":22.5431,\"lng\":114.0579},"
                + "{\"id\":52,\"type\":2,\"title\":\"山顶\",\"ext\":\"{\\\"desc\\\":\\\"山顶\\\"}\",\"lat\":22.5500,\"lng\":114.0600},"
                + "{\"id\":53,\"type\":1,\"title\":\"溪谷\",\"ext\":\"{\\\"desc\\\":\\\"溪谷介绍\\\"}\",\"audio\":\"" + AUDIO + "\",\"lat\":22.5451,\"lng\":114.0591},"
                + "{\"id\":54,\"type\":1,\"title\":\"瀑布\",\"audio\":\"" + AUDIO + "\",\"lat\":22.5470,\"lng\":114.0597},"
                + "{\"id\":55,\"type\":0,\"lat\":22.5510,\"lng\":114.0610}]}]"));
        // Both orders are for trip 5 under rid 71. The type 3 entry with key "8" is the one that
        // openTrip mimics through its extras.
        db.add("tripOrders", Harness.json("[{\"rid\":71,\"type\":3,\"title\":\"梧桐山徒步\",\"desc1\":\"12月20日\",\"desc2\":\"20人参加\",\"key\":\"8\",\"tripId\":5},"
                + "{\"rid\":71,\"type\":10,\"title\":\"深圳越野赛\",\"providerId\":\"3\",\"tripId\":5}]"));
        // The menu entry is added before signIn so that the signed-in user carries it.
        Harness.user().getAsJsonArray("roles").get(0).getAsJsonObject().getAsJsonObject("interest")
                .getAsJsonArray("menuInfo").add(Harness.json("{\"name\":\"行程\",\"type\":\"trips\"}"));
        Harness.signIn(Harness.user());
        // the audio guide's player and media, which the device has
        Application app = RuntimeEnvironment.getApplication();
        // A created service whose binder is registered, so any bindService to AudioService
        // connects to this instance.
        AudioService service = Robolectric.buildService(AudioService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class), service.onBind(null));
        // MediaInfo(60000, 0) gives a 60000 ms duration with no preparation delay. The tests wait
        // for the seek bar's max to reach that number.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(AUDIO), new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    @After
    public void tearDown() {
        System.clearProperty("device.location");
    }

    /**
     * Consumes the next started intent and returns null when none is left;
     * leavingDuringTheCelebrationOpensNoShareCard relies on the null.
     */
    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Returns the first fragment of the given class in the support fragment manager, or null if
     * none is attached.
     */
    private static <T extends Fragment> T fragment(TripRoadDetailActivity activity, Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment))
                return type.cast(fragment);
        }
        return null;
    }

    private static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /**
     * A null from findByText passes through the cast, so callers can assertNotNull the result.
     */
    private static TextView text(View root, String text) {
        return (TextView) Harness.findByText(root, text);
    }

    /** Where the device reports a place of the route: in the map's coordinates, not GPS. */
    private static com.amap.api.maps.model.LatLng onTheMap(double[] gps) {
        // The device reports map coordinates, so the tests convert the GPS coordinates of route
        // points before setting device.location.
        return new com.amap.api.maps.CoordinateConverter(RuntimeEnvironment.getApplication())
                .from(com.amap.api.maps.CoordinateConverter.CoordType.GPS)
                .coord(new com.amap.api.maps.model.LatLng(gps[0], gps[1])).convert();
    }

    /** Opens trip 5 as the trips list does, with the device at the place, on the tab. */
    private ActivityController<TripRoadDetailActivity> openTrip(double[] place, int tab) {
        // With null, device.location is left as it is; tearDown has cleared it after each earlier
        // test.
        if (place != null)
            System.setProperty("device.location", onTheMap(place).latitude + "," + onTheMap(place).longitude);
        // The same extras the trips list sends (tripId 5, id "8", type 3), as
        // myTripsListsTheJoinedActivitiesAndEventsAndOpensATrip asserts.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TripRoadDetailActivity.class)
                .putExtra("tripId", 5L).putExtra("title", "梧桐山徒步").putExtra("id", "8").putExtra("type", 3);
        // setup() runs the lifecycle through resume before the tab is selected. The tests use tab
        // 0 for the map, 1 for check-ins and 2 for results.
        ActivityController<TripRoadDetailActivity> controller = Robolectric.buildActivity(TripRoadDetailActivity.class, intent).setup();
        ((TabLayout) controller.get().findViewById(R.id.trip_tabs)).getTabAt(tab).select();
        Harness.idle(500);
        return controller;
    }

    private ListView checkInList(Activity activity) {
        ListView list = (ListView) Harness.findByClass(activity.getWindow().getDecorView(), ListView.class);
        // A 5000 px tall layout lets the list create a child for every row, so the rows can be
        // found by text.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 5000);
        return list;
    }

    private View row(ListView list, String name) {
        // Takes the view two levels above the title text as the row. Lookups of buttons by id only
        // work within that row if the layout keeps this depth.
        View row = (View) Harness.findByText(list, name).getParent().getParent();
        return row;
    }

    @Test
    public void myTripsListsTheJoinedActivitiesAndEventsAndOpensATrip() {
        ActivityController<IndexActivity> controller = Harness.launch();
        IndexActivity index = controller.get();
        ((com.zenvolio.core.view.TabBottomTool) index.findViewById(R.id.rgTab)).getTab(2).performClick();
        Harness.idleUntil(() -> Harness.findByText(index.getWindow().getDecorView(), "梧桐山徒步") != null);
        ListView list = (ListView) Harness.findByClass(index.getWindow().getDecorView(), ListView.class);
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent trip = nextStarted();
        assertEquals(TripRoadDetailActivity.class.getName(), trip.getComponent().getClassName());
        assertEquals(5, trip.getLongExtra("tripId", 0));
        assertEquals("8", trip.getStringExtra("id"));
        assertEquals(3, trip.getIntExtra("type", 0));

        // The trips screen lives in the fragment tagged "tab2"; its inner tab 1 lists the events,
        // which is where the type 10 order appears.
        View trips = index.getSupportFragmentManager().findFragmentByTag("tab2").getView();
        ((TabLayout) Harness.findByClass(trips, TabLayout.class)).getTabAt(1).select();
        Harness.idleUntil(() -> Harness.findByText(index.getWindow().getDecorView(), "深圳越野赛") != null);

        // recreated by the system, the events list still asks for the events
        controller.recreate();
        Harness.idleUntil(() -> Harness.findByText(controller.get().getWindow().getDecorView(), "深圳越野赛") != null);
    }

    @Test
    public void aFailedRefreshOfMyTripsStopsTheSpinner() {
        IndexActivity index = Harness.launch().get();
        ((com.zenvolio.core.view.TabBottomTool) index.findViewById(R.id.rgTab)).getTab(2).performClick();
        Harness.idleUntil(() -> Harness.findByText(index.getWindow().getDecorView(), "梧桐山徒步") != null);
        // A JSON string in place of the orders array makes the next list response unusable. The
        // test then expects the failure toast and a stopped refresh.
        db.add("tripOrders", Harness.json("\"broken\""));
        PullToRefreshListView list = (PullToRefreshListView) Harness.findByClass(index.getWindow().getDecorView(), PullToRefreshListView.class);
        list.startLoad(false);
        Harness.idleUntil(() -> "网络连接失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(list.isRefreshing());
    }

    @Test
    public void mapFollowsMeAndPlaysAGuideOnArrivalAndOnItsMarker() {
        // the device on the route's first vertex, away from its points
        ActivityController<TripRoadDetailActivity> controller = openTrip(new double[]{22.5400, 114.0550}, 0);
        View satellite = controller.get().findViewById(R.id.ivSwitchMap);
        // Two clicks toggle the selected state on and then off again.
        satellite.performClick();
        assertTrue(satellite.isSelected());
        satellite.performClick();
        assertFalse(satellite.isSelected());

        // my location, followed as the device walks to the guide 溪谷: its popup opens and its audio plays
        controller.get().findViewById(R.id.ivMyLocation).performClick();
        // Moving onto guide 53 opens its popup with the desc from its ext. The seek bar's max
        // reaching 60000 shows that the audio was prepared.
        System.setProperty("device.location", onTheMap(AT_53).latitude + "," + onTheMap(AT_53).longitude);
        Harness.idleUntil(() -> latestPopup() != null);
        PopupWindow popup = latestPopup();
        assertNotNull(text(popup.getContentView(), "溪谷介绍"));
        android.widget.SeekBar bar = (android.widget.SeekBar) popup.getContentView().findViewById(R.id.seekBar);
        Harness.idleUntil(() -> bar.getMax() == 60000);

        // a tap beside it closes it; a tap on its marker, under the device in the map's middle, plays it again
        View map = controller.get().findViewById(R.id.mapView);
        // A tap at (5, 5) falls away from every marker. Since the map follows the device, guide
        // 53's marker sits at the map's centre, which is where the second tap lands.
        Harness.tap(map, 5, 5);
        assertFalse(popup.isShowing());
        Harness.tap(map, map.getWidth() / 2f, map.getHeight() / 2f);
        PopupWindow again = latestPopup();
        // Replaying opens a new popup instance rather than reusing the one just closed.
        assertTrue(again != popup && again.isShowing());
        assertNotNull(text(again.getContentView(), "溪谷介绍"));
        android.widget.SeekBar againBar = (android.widget.SeekBar) again.getContentView().findViewById(R.id.seekBar);
        Harness.idleUntil(() -> againBar.getMax() == 60000);

        // on to the next guide while this one plays: asked whether to switch
        System.setProperty("device.location", onTheMap(AT_54).latitude + "," + onTheMap(AT_54).longitude);
        Harness.idleUntil(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
                && Harness.findByText(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                "您已进入另一区域，是否切换至该区域的音频内容？") != null);
    }

    @Test
    public void checkInAtTheNextPointInOrderAndCelebrate() {
        // At point 51 the first row is inside its area; point 52, about 800 m away, gets a
        // disabled button.
        ActivityController<TripRoadDetailActivity> controller = openTrip(AT_51, 1);
        Harness.idleUntil(() -> Harness.findByText(controller.get().getWindow().getDecorView(), "已到达签到区域") != null);
        ListView list = checkInList(controller.get());
        View first = row(list, "观景台");
        assertNotNull(text(first, "已到达签到区域"));
        View second = row(list, "山顶");
        assertNotNull(text(second, "距离太远 无法签到"));
        assertFalse(second.findViewById(R.id.tv_chechin).isEnabled());

        first.findViewById(R.id.tv_chechin).performClick();
        View popup = latestPopup().getContentView();
        text(popup, "立刻签到").performClick();
        Harness.idleUntil(() -> text(popup, "已签到") != null);
        // The check-in is stored in the server's db with point 51's id as addrId.
        assertEquals("51", db.getAsJsonArray("checkIns").get(0).getAsJsonObject().get("addrId").getAsString());

        // the celebration, then the share card of the point, with the time of the check-in
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Intent share = nextStarted();
        assertEquals(TripShareActivity.class.getName(), share.getComponent().getClassName());
        TrackPoint point = (TrackPoint) share.getSerializableExtra("point");
        assertEquals(db.getAsJsonArray("checkIns").get(0).getAsJsonObject().get("time").getAsLong(), point.getUpdateTime());
        assertFalse(point.getAll());
    }

    @Test
    public void leavingDuringTheCelebrationOpensNoShareCard() {
        ActivityController<TripRoadDetailActivity> controller = openTrip(AT_51, 1);
        Harness.idleUntil(() -> Harness.findByText(controller.get().getWindow().getDecorView(), "已到达签到区域") != null);
        row(checkInList(controller.get()), "观景台").findViewById(R.id.tv_chechin).performClick();
        View popup = latestPopup().getContentView();
        text(popup, "立刻签到").performClick();
        Harness.idleUntil(() -> text(popup, "已签到") != null);
        // The activity is finished and destroyed before the delay runs out, so nothing may start
        // once the five seconds pass.
        controller.get().finish();
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(nextStarted());
    }

    @Test
    public void anOutOfOrderPointIsRefused() {
        // The device is at point 52 while 51 is still unchecked, so 52 is in range but out of
        // order.
        ActivityController<TripRoadDetailActivity> controller = openTrip(AT_52, 1);
        Harness.idleUntil(() -> Harness.findByText(controller.get().getWindow().getDecorView(), "已到达签到区域") != null);
        // the order is the trip's; the points are flagged by the first fix after it has come
        Harness.idleUntil(() -> Integer.valueOf(1).equals(fragment(controller.get(), TripRoadCheckInFragment.class).getIsOrder()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        row(checkInList(controller.get()), "山顶").findViewById(R.id.tv_chechin).performClick();
        Harness.idleUntil(() -> "前面有未签到的点,请按顺序签到".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        // A refused check-in writes nothing to the server.
        assertEquals(0, db.getAsJsonArray("checkIns").size());
    }

    @Test
    public void theLastCheckInCompletesTheTrip() {
        // Point 51 is already checked in (time 1), so 52 is the last of the two type 2 points and
        // checking in there completes the trip.
        db.add("checkIns", Harness.json("[{\"tripId\":\"5\",\"rid\":\"71\",\"addrId\":\"51\",\"time\":1}]"));
        ActivityController<TripRoadDetailActivity> controller = openTrip(AT_52, 1);
        Harness.idleUntil(() -> Harness.findByText(controller.get().getWindow().getDecorView(), "已到达签到区域") != null);
        row(checkInList(controller.get()), "山顶").findViewById(R.id.tv_chechin).performClick();
        text(latestPopup().getContentView(), "立刻签到").performClick();
        Harness.idleUntil(() -> "恭喜您，已完成所有签到！".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aPointShowsItsQrCode() {
        ActivityController<TripRoadDetailActivity> controller = openTrip(AT_51, 1);
        Harness.idleUntil(() -> Harness.findByText(controller.get().getWindow().getDecorView(), "已到达签到区域") != null);
        // The QR button opens a popup whose cover image must have a drawable set.
        row(checkInList(controller.get()), "观景台").findViewById(R.id.tv_qr_button).performClick();
        ImageView qr = (ImageView) latestPopup().getContentView().findViewById(R.id.cover);
        assertNotNull(qr.getDrawable());
    }

    @Test
    public void resultsPageHandlersOpenTheShareAndTheRanking() {
        // No place is set, since the results tab does not depend on the device's position.
        ActivityController<TripRoadDetailActivity> controller = openTrip(null, 0);
        ((TabLayout) controller.get().findViewById(R.id.trip_tabs)).getTabAt(2).select();
        Harness.idleUntil(() -> fragment(controller.get(), com.zenvolio.app.module.ai.fragment.TripH5Fragment.class) != null);
        Fragment results = fragment(controller.get(), com.zenvolio.app.module.ai.fragment.TripH5Fragment.class);
        Page page = Page.of((android.webkit.WebView) results.getView().findViewById(R.id.webView));
        // The results page loads the trip's resultUrl exactly as seeded.
        assertEquals("https://m.zenvolio.example/app/trajectory/result?tripId=5", page.shadow().getLastLoadedUrl());

        // The tripResultShare handler opens OutDoorShareBmActivity with a detail URL built from id
        // "8", and the page's img is passed as the first club_desc entry.
        page.call("tripResultShare", "{\"img\":\"http://img/result.jpg\"}");
        Intent share = nextStarted();
        assertEquals(OutDoorShareBmActivity.class.getName(), share.getComponent().getClassName());
        assertEquals("https://m.zenvolio.example/app/act/1/detail/8", share.getStringExtra("url"));
        assertEquals("http://img/result.jpg", share.getStringArrayExtra("club_desc")[0]);

        // The tripResultRank handler builds the ranking URL from the iid and tripId in its JSON
        // payload.
        page.call("tripResultRank", "{\"iid\":1,\"tripId\":5}");
        Intent rank = nextStarted();
        assertEquals(H5Activity.class.getName(), rank.getComponent().getClassName());
        assertEquals("https://m.zenvolio.example/app/trajectory/signrank?iid=1&tripId=5", rank.getStringExtra("url"));

        // recreated by the system, the page loads the results again and shares the activity
        controller.recreate();
        results = fragment(controller.get(), com.zenvolio.app.module.ai.fragment.TripH5Fragment.class);
        page = Page.of((android.webkit.WebView) results.getView().findViewById(R.id.webView));
        assertEquals("https://m.zenvolio.example/app/trajectory/result?tripId=5", page.shadow().getLastLoadedUrl());
        page.call("tripResultShare", "{\"img\":\"http://img/result.jpg\"}");
        assertEquals("https://m.zenvolio.example/app/act/1/detail/8", nextStarted().getStringExtra("url"));
    }

    @Test
    public void shareCardSavesToTheAlbumAndSharesToWeChat() {
        // A checked point with an updateTime, passed in the same way the check-in flow passes it;
        // shareType 2 is given explicitly here.
        TrackPoint point = MyGsonUtils.gson.fromJson("{\"id\":51,\"type\":2,\"ext\":\"{\\\"desc\\\":\\\"观景台\\\"}\",\"checked\":1,\"updateTime\":1797840000000}", TrackPoint.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TripShareActivity.class)
                .putExtra("point", point).putExtra("title", "梧桐山徒步").putExtra("id", "8").putExtra("type", 3).putExtra("shareType", 2);
        TripShareActivity activity = Robolectric.buildActivity(TripShareActivity.class, intent).setup().get();
        Harness.idle(1000);
        View screen = activity.getWindow().getDecorView();
        assertNotNull(text(screen, "签到位置: 观景台"));

        activity.findViewById(R.id.saveLocalTv).performClick();
        // The toast text is also the failure message, so a wrong toast shows what was actually
        // said.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("图片已保存到"));
        // The two share buttons are only clicked; the test passes as long as the clicks and the
        // idle after them throw nothing.
        activity.findViewById(R.id.wxFriendTv).performClick();
        activity.findViewById(R.id.wxCircleTv).performClick();
        Harness.idle(100);
    }

    @Test
    public void trackListShowsItsItems() {
        // A bare Activity is enough as the adapter's context and as the RecyclerView parent.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TrackListAdapter adapter = new TrackListAdapter(activity);
        // One item from JSON; the holder is created with view type 0 and bound at position 0, and
        // both fields must show in its view.
        adapter.setList(java.util.Arrays.asList(MyGsonUtils.gson.fromJson("{\"title\":\"梧桐山\",\"time\":\"12-20\"}", TrackListItem.class)));
        RecyclerView parent = new RecyclerView(activity);
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(parent, 0);
        adapter.onBindViewHolder(holder, 0);
        assertEquals(1, adapter.getItemCount());
        assertNotNull(text(holder.itemView, "梧桐山"));
        assertNotNull(text(holder.itemView, "12-20"));
    }
}
