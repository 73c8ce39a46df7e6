/*
 * Robolectric tests of the main screen's home tab. Each test launches from the launcher intent
 * against a seeded home page and edits the db to steer the next load. setUp puts the sections of
 * PAGE on home page iid 1, and a test may then rewrite page(), for example setting iid 99 so loads
 * fail, before or after launch. launch waits for either rows or the error page. render lays every
 * row out so text lookups reach it, and nextStarted pops the intents that taps started.
 */
package com.zenvolio.app;

import android.content.Intent;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zenvolio.app.activity.IndexActivity;
import com.zenvolio.app.module.base.barcode.BarcodeCaptureActivity;
import com.zenvolio.app.module.base.homepage.adapter.HomeAdapter;
import com.zenvolio.app.module.outdoors.activity.GlobalSearchActivity;
import com.zenvolio.core.activity.H5Activity;
import com.zenvolio.core.image.activity.ImageViewerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home tab of the main screen, against the home page the server stand-in holds.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * Sections of types 1 (a banner of two images), 30, 25 (two notes), 29 and 45. The note
     * section yields two cards, so the expected count is 1 + 1 + 2 + 1 = 5, with the type 45
     * section left out.
     */
    private static final String PAGE = "[{\"id\":1,\"type\":1,\"content\":[{\"id\":11,\"image\":\"http://img/b1.jpg\"},{\"id\":12,\"image\":\"http://img/b2.jpg\"}]},"
            + "{\"id\":2,\"type\":30,\"content\":[{\"id\":21,\"title\":\"周末露营直播\",\"startTime\":1797840000000}]},"
            + "{\"id\":3,\"type\":25,\"content\":[{\"id\":31,\"title\":\"梧桐山徒步记\",\"praiseNum\":3,\"action\":{\"aid\":2,\"p\":\"https://m.zenvolio.example/note/31\"}},"
            + "{\"id\":32,\"title\":\"七娘山看日出\"}]},"
            + "{\"id\":4,\"type\":29,\"content\":[{\"id\":41,\"title\":\"海岸线两日游\",\"address\":\"大鹏\",\"tripDur\":2}]},"
            + "{\"id\":6,\"type\":45,\"content\":[{\"id\":61,\"title\":\"新版本的卡片\"}]}]";

    private JsonObject db;
    private IndexActivity activity;
    private org.robolectric.android.controller.ActivityController<IndexActivity> controller;

    @Before
    public void setUp() {
        db = Harness.seed();
        page().add("page_show", Harness.json(PAGE));
        Harness.signIn(Harness.user());
    }

    /**
     * The db record the home load reads; tests change its iid or page_show between loads.
     */
    private JsonObject page() {
        return db.getAsJsonArray("homePages").get(0).getAsJsonObject();
    }

    private HomeAdapter adapter() {
        return (HomeAdapter) list().getAdapter();
    }

    private RecyclerView list() {
        return (RecyclerView) activity.findViewById(R.id.shop_list);
    }

    /** Starts the app and waits for the home page. */
    private void launch() {
        controller = Harness.launch();
        activity = controller.get();
        // Either outcome ends the wait, so a failed first load does not time out.
        Harness.idleUntil(() -> adapter().getItemCount() > 0 || activity.findViewById(R.id.error_page).getVisibility() == View.VISIBLE);
    }

    /** Lays the home list out tall enough to hold every row, and returns it. */
    private RecyclerView render() {
        RecyclerView list = list();
        // An exact 720 by 20000 size lets the RecyclerView bind every row at once; at a
        // screen-sized height, rows below the fold would have no views for findByText to reach.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 20000);
        return list;
    }

    private Intent nextStarted() {
        // Pops the next started intent, so each call sees a later start, or null when none is
        // left.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void homeShowsItsSectionsAsCards() {
        launch();
        RecyclerView list = render();
        // "目的地 | 大鹏" and "2天1夜" come from the trip's address and its tripDur of 2.
        for (String text : new String[]{"周末露营直播", "梧桐山徒步记", "七娘山看日出", "海岸线两日游", "目的地 | 大鹏", "2天1夜"})
            assertNotNull(text, Harness.findByText(list, text));
        // the note section of two items makes two cards; the section above type 40 is dropped
        assertEquals(5, adapter().getPageShowSize());
        assertNull(Harness.findByText(list, "新版本的卡片"));
    }

    @Test
    public void pullToRefreshReloads() {
        launch();
        // Retitles the live card in the db after the first load, so the new title can only come
        // from a second request.
        page().getAsJsonArray("page_show").get(1).getAsJsonObject().getAsJsonArray("content").get(0)
                .getAsJsonObject().addProperty("title", "今晚露营直播");
        pull(activity.findViewById(R.id.mDWRefreshLayout));
        Harness.idleUntil(() -> Harness.findByText(render(), "今晚露营直播") != null);
    }

    @Test
    public void guestsPullToRefreshCloses() {
        RuntimeEnvironment.getApplication().getSharedPreferences("session", 0).edit().clear().commit();
        // With no session, the screen is a guest's.
        android.view.ViewGroup refresh = (android.view.ViewGroup) Harness.launch().get().findViewById(R.id.mDWRefreshLayout);
        pull(refresh);
        // After the pull, the refresh layout's first child has a height of 0.
        assertEquals(0, refresh.getChildAt(0).getLayoutParams().height);
    }

    /**
     * One finger goes down at y 100, is dragged to 200 and then 600 over 150 ms, and is lifted: a
     * 500 pixel pull.
     */
    private static void pull(View refresh) {
        long now = SystemClock.uptimeMillis();
        refresh.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 100, 200, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, 100, 600, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(now, now + 150, MotionEvent.ACTION_UP, 100, 600, 0));
    }

    @Test
    public void failedFirstLoadShowsTheErrorPageThatReloads() {
        // No home page has iid 99, so the first load fails.
        page().addProperty("iid", 99);
        launch();
        View error = activity.findViewById(R.id.error_page);
        assertEquals(View.VISIBLE, error.getVisibility());
        // it leaves the app bar uncovered
        assertTrue(error.getTop() >= activity.findViewById(R.id.layout_appbar_rl).getBottom());
        assertNotNull(Harness.findByText(error, "加载失败，请重新加载"));

        // Restoring iid 1 before tapping reload lets the retry succeed, after which the error page
        // is gone.
        page().addProperty("iid", 1);
        Harness.findByText(error, "重新加载").performClick();
        Harness.idleUntil(() -> adapter().getItemCount() > 0);
        assertEquals(View.GONE, error.getVisibility());
    }

    @Test
    public void failedRefreshKeepsWhatIsShown() {
        launch();
        // The iid is broken only after the first load has filled the list. The fragment tagged
        // "tab0" is then made to reload with loadNetWorkData(false), and that failure must leave
        // the old cards in place and the error page hidden.
        page().addProperty("iid", 99);
        ((com.zenvolio.app.module.base.homepage.fragment.HomeFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("tab0")).loadNetWorkData(false);
        Harness.idle(1000);
        assertEquals(View.GONE, activity.findViewById(R.id.error_page).getVisibility());
        assertNotNull(Harness.findByText(render(), "周末露营直播"));
    }

    /**
     * A type 40 section of two flow tabs whose action.p is itself JSON. The first names moduleType
     * 1 and tag best, the second moduleType 32 and typeId 7, matching the two homeFlows entries
     * added below.
     */
    private static final String TABS = "{\"id\":5,\"type\":40,\"content\":[{\"id\":51,\"title\":\"精选\",\"action\":{\"p\":\"{\\\"moduleType\\\":1,\\\"tag\\\":\\\"best\\\"}\"}},"
            + "{\"id\":52,\"title\":\"周边\",\"action\":{\"p\":\"{\\\"moduleType\\\":32,\\\"typeId\\\":\\\"7\\\"}\"}}]}";

    /** The page ends with two flow tabs: 25 items in the first, one in the second. */
    private void withFlowTabs() {
        // Must run before launch, since it edits what the first load returns.
        page().getAsJsonArray("page_show").add(Harness.json(TABS));
        JsonArray best = new JsonArray();
        // 25 items: a first page of 20 leaves 5 for a second, short page.
        for (int i = 1; i <= 25; i++)
            best.add(Harness.json("{\"title\":\"装备" + i + "\"}"));
        JsonObject first = new JsonObject();
        first.addProperty("moduleType", 1);
        first.addProperty("tag", "best");
        first.add("items", best);
        db.add("homeFlows", new JsonArray());
        db.getAsJsonArray("homeFlows").add(first);
        db.getAsJsonArray("homeFlows").add(Harness.json("{\"moduleType\":32,\"tag\":\"7\",\"items\":[{\"title\":\"杨梅坑骑行\"}]}"));
    }

    @Test
    public void flowTabsLoadTheirFlowPageByPage() {
        withFlowTabs();
        launch();
        int sections = adapter().getPageShowSize();
        // The flow rows follow the sections: 20 from the first page plus one extra row, and each
        // later total keeps that same one.
        Harness.idleUntil(() -> adapter().getItemCount() == sections + 20 + 1);
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tab);
        assertEquals(2, tabs.getTabCount());
        assertTrue(adapter().isHasNextPage());

        // the end of the list loads the next page, which is short: paging ends
        RecyclerView list = list();
        // A screen-sized height, unlike render, so scrolling can reach the list's end and load the
        // next page.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        list.scrollBy(0, 100000);
        // The second page brings the remaining 5, fewer than 20, so hasNextPage turns false and
        // the end text "没有更多了" shows.
        Harness.idleUntil(() -> adapter().getItemCount() == sections + 25 + 1);
        assertFalse(adapter().isHasNextPage());
        assertNotNull(Harness.findByText(render(), "没有更多了"));

        // a tapped tab shows its flow, marked as chosen
        tabs.getTabAt(1).select();
        Harness.idleUntil(() -> adapter().getItemCount() == sections + 1 + 1);
        assertNotNull(Harness.findByText(render(), "杨梅坑骑行"));
        // The chosen tab's title must be blue and the other's gray_light.
        int blue = activity.getResources().getColor(R.color.blue);
        int gray = activity.getResources().getColor(R.color.gray_light);
        assertEquals(blue, ((TextView) tabs.getTabAt(1).getCustomView().findViewById(R.id.title)).getCurrentTextColor());
        assertEquals(gray, ((TextView) tabs.getTabAt(0).getCustomView().findViewById(R.id.title)).getCurrentTextColor());
    }

    @Test
    public void likeRaisesTheCountAndMarksTheCardLiked() {
        launch();
        // The card is the title's parent, and its tvDigg starts at the seeded praiseNum of 3.
        View card = (View) Harness.findByText(render(), "梧桐山徒步记").getParent();
        TextView like = (TextView) card.findViewById(R.id.tvDigg);
        assertEquals("3", like.getText().toString());
        like.performClick();
        Harness.idleUntil(() -> db.has("praises"));
        // The card is looked up again on each check rather than reused, since the list may rebind
        // it after the like.
        Harness.idleUntil(() -> "4".equals(((TextView) ((View) Harness.findByText(render(), "梧桐山徒步记").getParent())
                .findViewById(R.id.tvDigg)).getText().toString()));
        assertTrue(((View) Harness.findByText(render(), "梧桐山徒步记").getParent()).findViewById(R.id.tvDigg).isSelected());
        // Likes are stored under home_ plus the card id 31, listing the liking role 71.
        assertEquals("71", db.getAsJsonObject("praises").getAsJsonArray("home_31").get(0).getAsString());
    }

    @Test
    public void appBarButtonsOpenSearchScannerAndDestinations() {
        launch();
        activity.findViewById(R.id.search_ll).performClick();
        assertEquals(GlobalSearchActivity.class.getName(), nextStarted().getComponent().getClassName());
        activity.findViewById(R.id.image_scan).performClick();
        assertEquals(BarcodeCaptureActivity.class.getName(), nextStarted().getComponent().getClassName());
        activity.findViewById(R.id.destinatio_ll).performClick();
        Intent destinations = nextStarted();
        assertEquals(H5Activity.class.getName(), destinations.getComponent().getClassName());
        // The destinations intent carries both the address and a title extra.
        assertEquals("https://m.zenvolio.example/app/act/destination/list?iid=1", destinations.getStringExtra("url"));
        assertEquals("目的地", destinations.getStringExtra("title"));
    }

    @Test
    public void cardTapOpensWhatItsActionNames() {
        launch();
        ((View) Harness.findByText(render(), "梧桐山徒步记").getParent()).performClick();
        // The p of the card's action is the address the web screen receives.
        Intent page = nextStarted();
        assertEquals(H5Activity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://m.zenvolio.example/note/31", page.getStringExtra("url"));
    }

    @Test
    public void bannerRollsByItselfAndShowsItsImages() {
        launch();
        // The banner is the list's first row, and its indicator holds one dot per image.
        View banner = render().getChildAt(0);
        assertEquals(2, ((LinearLayout) banner.findViewById(R.id.current_choose_v)).getChildCount());
        ViewPager pager = (ViewPager) banner.findViewById(R.id.adv_pager);
        assertRolls(pager);

        // Tapping a banner page opens the viewer with every banner image, not just the tapped one.
        pager.getChildAt(0).performClick();
        Intent viewer = nextStarted();
        assertEquals(ImageViewerActivity.class.getName(), viewer.getComponent().getClassName());
        assertArrayEquals(new String[]{"http://img/b1.jpg", "http://img/b2.jpg"}, viewer.getStringArrayExtra("originals"));
    }

    @Test
    public void bannerEmptiedByARefreshShowsNothing() {
        launch();
        render();
        // Empties the banner's content in the db so the refresh returns a banner with no images.
        page().getAsJsonArray("page_show").get(0).getAsJsonObject().add("content", new JsonArray());
        ((com.zenvolio.app.module.base.homepage.fragment.HomeFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("tab0")).loadNetWorkData(false);
        Harness.idleUntil(() -> ((LinearLayout) render().getChildAt(0).findViewById(R.id.current_choose_v)).getChildCount() == 0);
        // Five seconds of looper time let any rolling run, and the pager must still hold no pages.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
        assertEquals(0, ((ViewPager) render().getChildAt(0).findViewById(R.id.adv_pager)).getChildCount());
    }

    @Test
    public void bannerRollsAgainAfterAnotherScreenAndAnotherTab() {
        launch();
        ViewPager pager = (ViewPager) render().getChildAt(0).findViewById(R.id.adv_pager);
        // Pausing and resuming the screen, and later switching to another tab and back, must each
        // leave the banner rolling.
        controller.pause().resume();
        assertRolls(pager);
        com.zenvolio.core.view.TabBottomTool tabs = (com.zenvolio.core.view.TabBottomTool) activity.findViewById(R.id.rgTab);
        tabs.getTab(1).performClick();
        tabs.getTab(0).performClick();
        assertRolls(pager);
    }

    private static void assertRolls(ViewPager pager) {
        // Five seconds of looper time must move the pager exactly one page on, for example from 0
        // to 1.
        int first = pager.getCurrentItem();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
        assertEquals(first + 1, pager.getCurrentItem());
    }
}
