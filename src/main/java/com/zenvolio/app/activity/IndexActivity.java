package com.zenvolio.app.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.zenvolio.app.R;
import com.zenvolio.app.module.ai.fragment.MyTripsFragment;
import com.zenvolio.app.module.base.homepage.fragment.HomeFragment;
import com.zenvolio.app.module.live.fragment.CoursewareListFragment;
import com.zenvolio.app.module.live.fragment.LiveListFragment;
import com.zenvolio.core.activity.BaseIndexActivity;
import com.zenvolio.core.fragment.SuperFragment;
import com.zenvolio.core.network.restful.api.request.account.InterestMenuItem;
import com.zenvolio.core.view.TabBottomTool;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The main screen (the launcher): a tab bar from the signed-in role's menu, each tab showing
 * the page its menu entry names; a guest, who has no role, gets the home tab.
 */
public class IndexActivity extends BaseIndexActivity {

    /** The menu types this app has a page of; an entry of another type gets no tab. */
    private static final List<String> PAGE_TYPES = Arrays.asList("home", "trips", "lives", "videos", "courseware", "glucose");

    @Override
    protected void showBottomTabs() {
        super.showBottomTabs();
        List<InterestMenuItem> withPages = new ArrayList<>();
        for (InterestMenuItem item : tabItems)
            if (PAGE_TYPES.contains(item.getType()))
                withPages.add(item);
        tabItems = withPages;
        if (tabItems.isEmpty())
            localTabItems.add(new InterestMenuItem("首页", "home"));
        tabBottomTool.setTabs(tabItems.isEmpty() ? localTabItems : tabItems);
        onClick(tabBottomTool.getTab(currentTabIndex));
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        onClick(tabBottomTool.getTab(currentTabIndex));
    }

    @Override
    public void onClick(View v) {
        if (v instanceof TabBottomTool.TabChildView) {
            TabBottomTool.TabChildView tab = (TabBottomTool.TabChildView) v;
            // The glucose module is a screen of its own, opened from its menu entry.
            if ("glucose".equals(tab.getMenuItem().getType())) {
                startActivity(new android.content.Intent(this, com.zenvolio.app.module.bluetooth.activity.BluetoothActivity.class));
                return;
            }
            Fragment shown = getSupportFragmentManager().findFragmentByTag("tab" + tab.getIndex());
            if (tab.getIndex() == currentTabIndex && shown instanceof HomeFragment && shown.isVisible())
                ((HomeFragment) shown).scrollTop();
            currentTabIndex = tab.getIndex();
            tabBottomTool.setCurrentTab(currentTabIndex);
            showTab(tab.getMenuItem());
        } else {
            super.onClick(v);
        }
    }

    /**
     * Shows the page of the current tab, made the first time, and hides the others.
     */
    private void showTab(InterestMenuItem item) {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        for (Fragment fragment : manager.getFragments())
            transaction.hide(fragment);
        Fragment page = manager.findFragmentByTag("tab" + currentTabIndex);
        if (page == null) {
            page = createPage(item);
            if (page != null)
                transaction.add(R.id.main_content, page, "tab" + currentTabIndex);
        } else {
            transaction.show(page);
        }
        transaction.commitNowAllowingStateLoss();
        if (page instanceof SuperFragment)
            ((SuperFragment) page).updateData(null);
    }

    /**
     * @return the page a menu entry names, or null for a type this app has no page of
     */
    private Fragment createPage(InterestMenuItem item) {
        if ("home".equals(item.getType()))
            return HomeFragment.newInstance(0);
        if ("trips".equals(item.getType()))
            return new MyTripsFragment();
        if ("lives".equals(item.getType()))
            return new LiveListFragment();
        if ("videos".equals(item.getType())) {
            Fragment videos = new com.zenvolio.core.video.fragment.LiveListFragment();
            Bundle arguments = new Bundle();
            arguments.putBoolean("isATabFragment", true);
            videos.setArguments(arguments);
            return videos;
        }
        if ("courseware".equals(item.getType())) {
            Fragment courseware = new CoursewareListFragment();
            Bundle arguments = new Bundle();
            arguments.putBoolean("isATabFragment", true);
            courseware.setArguments(arguments);
            return courseware;
        }
        return null;
    }
}
