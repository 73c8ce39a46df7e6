package com.zenvolio.app.activity;

import android.os.Bundle;
import android.view.View;

import com.zenvolio.core.activity.BaseIndexActivity;
import com.zenvolio.core.network.restful.api.request.account.InterestMenuItem;
import com.zenvolio.core.view.TabBottomTool;

/**
 * The main screen (the launcher): a tab bar from the signed-in role's menu; a guest, who has
 * no role, gets the home tab.
 */
public class IndexActivity extends BaseIndexActivity {

    @Override
    protected void showBottomTabs() {
        super.showBottomTabs();
        if (tabItems.isEmpty())
            localTabItems.add(new InterestMenuItem("首页"));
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
            currentTabIndex = ((TabBottomTool.TabChildView) v).getIndex();
            tabBottomTool.setCurrentTab(currentTabIndex);
        } else {
            super.onClick(v);
        }
    }
}
