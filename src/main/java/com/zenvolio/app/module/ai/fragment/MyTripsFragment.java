/*
 * Holds two MyTripRoadListFragment instances, created together with this fragment, and shows one
 * at a time in the trip_page container through the child fragment manager. Switching tabs hides
 * any list already added, then adds the chosen list on its first showing or shows it after that.
 * The first list is shown from onViewCreated, once the container exists.
 */
package com.zenvolio.app.module.ai.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenvolio.app.R;
import com.zenvolio.core.fragment.SuperFragment;

/**
 * My trips: those of the activities (3) and of the events (10) I joined, a tab each.
 */
public class MyTripsFragment extends SuperFragment {

    /**
     * Index matches the tab position: 0 for activities (3), 1 for events (10).
     */
    private final Fragment[] lists = {MyTripRoadListFragment.newInstance(3), MyTripRoadListFragment.newInstance(10)};

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.layout_tab_pages, container, false);
        TabLayout tabs = (TabLayout) rootView.findViewById(R.id.trip_tabs);
        tabs.addTab(tabs.newTab().setText("活动"));
        tabs.addTab(tabs.newTab().setText("赛事"));
        // The listener is added after the tabs, so the first tab's own selection is not delivered;
        // onViewCreated shows that list instead.
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showList(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The view exists by now, so the transaction can place the list into trip_page.
        showList(0);
    }

    private void showList(int position) {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        for (Fragment list : lists) {
            if (list.isAdded())
                transaction.hide(list);
        }
        if (lists[position].isAdded())
            transaction.show(lists[position]);
        else
            transaction.add(R.id.trip_page, lists[position]);
        // commitNow applies at once, so isAdded is up to date for the next switch.
        transaction.commitNowAllowingStateLoss();
    }
}
