/*
 * Robolectric tests of the main screen's bottom tab bar, which is built from the signed-in role's
 * menu. A guest, or a role whose menu names no page here, gets a single home tab, and a chosen tab
 * survives recreation.
 */
package com.zenvolio.app;

import android.support.v7.widget.RecyclerView;

import com.zenvolio.app.activity.IndexActivity;
import com.zenvolio.app.module.base.homepage.fragment.HomeFragment;
import com.zenvolio.core.R;
import com.zenvolio.core.view.TabBottomTool;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class IndexActivityTest {

    @Before
    public void setUp() {
        // Seeds without signing in; each test that needs a user signs in itself.
        Harness.seed();
    }

    @Test
    public void tabBarShowsTheRolesMenuAndKeepsTheChosenTab() {
        Harness.signIn(Harness.user());
        ActivityController<IndexActivity> controller = Harness.launch();
        TabBottomTool tabs = (TabBottomTool) controller.get().findViewById(R.id.rgTab);
        // "我的" names no page of this app: it gets no tab
        assertEquals(2, tabs.getChildCount());
        assertEquals("直播", tabs.getTab(1).getText().toString());
        assertTrue(tabs.getTab(0).isSelected());

        tabs.getTab(1).performClick();
        assertTrue(tabs.getTab(1).isSelected());
        assertFalse(tabs.getTab(0).isSelected());

        // The selection must survive the activity being recreated.
        controller.recreate();
        tabs = (TabBottomTool) controller.get().findViewById(R.id.rgTab);
        assertTrue(tabs.getTab(1).isSelected());
        assertFalse(tabs.getTab(0).isSelected());
    }

    @Test
    public void roleWithNoPageInItsMenuGetsTheHomeTabAsAGuestDoes() {
        com.google.gson.JsonObject user = Harness.user();
        // The role's menu now holds only "聊天" and "我的", and the test expects neither to yield a
        // tab.
        user.getAsJsonArray("roles").get(0).getAsJsonObject().getAsJsonObject("interest")
                .add("menuInfo", Harness.json("[{\"name\":\"聊天\",\"type\":\"chat\"},{\"name\":\"我的\"}]"));
        // Signing in after the edit stores the new menu in the session, since signIn copies the
        // roles as they stand.
        Harness.signIn(user);
        // One live section, so the home tab's list has a row to wait for.
        Harness.server().db().getAsJsonArray("homePages").get(0).getAsJsonObject()
                .add("page_show", Harness.json("[{\"id\":2,\"type\":30,\"content\":[{\"id\":21,\"title\":\"露营直播\"}]}]"));
        IndexActivity activity = Harness.launch().get();
        TabBottomTool tabs = (TabBottomTool) activity.findViewById(R.id.rgTab);
        assertEquals(1, tabs.getChildCount());
        assertEquals("首页", tabs.getTab(0).getText().toString());
        RecyclerView home = (RecyclerView) activity.findViewById(R.id.shop_list);
        Harness.idleUntil(() -> home.getAdapter().getItemCount() > 0);
    }

    @Test
    public void guestGetsTheHomeTab() {
        IndexActivity activity = Harness.launch().get();
        TabBottomTool tabs = (TabBottomTool) activity.findViewById(R.id.rgTab);
        assertEquals(1, tabs.getChildCount());
        assertEquals("首页", tabs.getTab(0).getText().toString());
        assertTrue(tabs.getTab(0).isSelected());
        // The single tab is backed by a HomeFragment under the tag tab0.
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("tab0") instanceof HomeFragment);
    }
}
