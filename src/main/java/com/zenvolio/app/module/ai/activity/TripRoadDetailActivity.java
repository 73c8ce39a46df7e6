/*
 * Reads the trip and its activity or event from the extras, and builds the route and check-in
 * pages with their order rule still unknown. loadTrip later fills in that rule and stores the
 * trip. The results page is created only on first selection after the trip has arrived; until
 * then, selecting its tab does nothing. All three pages share one container and are switched by
 * hiding and showing them.
 */
package com.zenvolio.app.module.ai.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.zenvolio.app.R;
import com.zenvolio.app.config.Url;
import com.zenvolio.app.module.ai.bean.TrackPoint;
import com.zenvolio.app.module.ai.bean.TripRoad;
import com.zenvolio.app.module.ai.bean.response.TripRoadResponse;
import com.zenvolio.app.module.ai.fragment.TripH5Fragment;
import com.zenvolio.app.module.ai.fragment.TripRoadCheckInFragment;
import com.zenvolio.app.module.ai.fragment.TripRoadMapFragment;
import com.zenvolio.core.BaseApplication;
import com.zenvolio.core.activity.AppBarActivity;
import com.zenvolio.core.network.restful.api.ApiParam;
import com.zenvolio.core.network.restful.api.ApiRequest;
import com.zenvolio.core.network.restful.api.MyResponseErrorListener;
import com.zenvolio.core.network.restful.api.MyResponseListener;

/**
 * A trip (extras "tripId", "title", "id" of its activity or event, "type" 3 activity or 10
 * event): its route map, its check-in points and, once the trip is known, its results page.
 */
@Route(path = "/app/src/main/java/com/zenvolio/app/module/ai/activity/TripRoadDetailActivity")
public class TripRoadDetailActivity extends AppBarActivity {

    /**
     * 0 when the extra is missing.
     */
    private long tripId;
    private String title;
    private String id;
    private int type;
    /**
     * Null until loadTrip succeeds; the results page cannot be built without it.
     */
    private TripRoad trip;
    /**
     * Indices match the tab positions: 0 route, 1 check-in, 2 results. Slot 2 stays null until
     * showPage builds it.
     */
    private Fragment[] pages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_tab_pages);
        tripId = getIntent().getLongExtra("tripId", 0);
        title = getIntent().getStringExtra("title");
        id = getIntent().getStringExtra("id");
        type = getIntent().getIntExtra("type", 3);
        setAppBarTitle(title);
        TripRoadMapFragment map = TripRoadMapFragment.newInstance(tripId, title);
        // The order rule is passed as null until the server's answer replaces it.
        map.setIsOrder(null);
        TripRoadCheckInFragment checkIn = TripRoadCheckInFragment.newInstance(tripId, title);
        checkIn.setIsOrder(null);
        pages = new Fragment[]{map, checkIn, null};
        TabLayout tabs = (TabLayout) findViewById(R.id.trip_tabs);
        for (String name : new String[]{"路线", "签到", "成绩"})
            tabs.addTab(tabs.newTab().setText(name));
        // The listener is added after the tabs, so the first tab's selection on adding does not
        // reach showPage; showPage(0) below shows that page directly.
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showPage(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            // Reselecting does nothing, so tapping the current tab does not reload the results.
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        showPage(0);
        // Asynchronous; the route and check-in tabs work meanwhile.
        loadTrip();
    }

    /**
     * Shows the page; the results page exists once the trip is known, and reloads when shown again.
     */
    private void showPage(int position) {
        // Choosing results before the trip arrives returns early: the tab looks selected while the
        // previous page stays on screen.
        if (position == 2 && pages[2] == null) {
            if (trip == null)
                return;
            // Built once, from the trip's result URL together with the screen's type, id and
            // title.
            pages[2] = TripH5Fragment.newInstance(type, id, trip.getResultUrl(), title);
        } else if (position == 2) {
            ((TripH5Fragment) pages[2]).updateData(null);
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (Fragment page : pages) {
            // Only pages already added can be hidden; the empty slot is skipped.
            if (page != null && page.isAdded())
                transaction.hide(page);
        }
        // A page is added on its first showing and only shown after that.
        if (pages[position].isAdded())
            transaction.show(pages[position]);
        else
            transaction.add(R.id.trip_page, pages[position]);
        // commitNow applies at once, so isAdded is true by the next call; AllowingStateLoss lets
        // it run even after the state has been saved.
        transaction.commitNowAllowingStateLoss();
    }

    /**
     * Whether the trip's points are checked in in order.
     */
    private void loadTrip() {
        ApiParam param = new ApiParam();
        param.setUrl(Url.TRIP_ROAD_GET);
        param.setResponseClazz(TripRoadResponse.class);
        param.putParam("tripId", tripId);
        param.putParam("iid", BaseApplication.getCurrentIid());
        executeRequest(new ApiRequest<>(param, new MyResponseListener<TripRoadResponse>(this) {
            @Override
            public void onResponse(TripRoadResponse response) {
                super.onResponse(response);
                // On failure or an empty body, trip stays null and the pages keep a null order
                // rule, so the results tab never opens.
                if (response.isSuccess() && response.getT() != null) {
                    trip = response.getT();
                    ((TripRoadMapFragment) pages[0]).setIsOrder(trip.getIsOrder());
                    ((TripRoadCheckInFragment) pages[1]).setIsOrder(trip.getIsOrder());
                }
            }
        }, new MyResponseErrorListener(this)), false);
    }

    /**
     * Opens the share card of a checked-in point.
     */
    public void shareWithImage(TrackPoint point) {
        Intent intent = new Intent(this, TripShareActivity.class);
        // The point travels as a Serializable extra, along with the screen's own title, id and
        // type.
        intent.putExtra("point", point);
        intent.putExtra("title", title);
        intent.putExtra("id", id);
        intent.putExtra("type", type);
        intent.putExtra("shareType", 2);
        startActivity(intent);
    }
}
