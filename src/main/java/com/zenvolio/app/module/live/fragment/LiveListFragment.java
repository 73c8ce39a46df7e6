/*
 * Shows a RecyclerView of live entries for the bound iid, loaded ten at a time, with an optional
 * rid filter. loadData asks for page pageNo, clears the shared list when that page is 1, then
 * appends, and the adapter reads that same list. hasNextPage, set only when a full page arrives,
 * and isLoading, set during a request, decide when scrolling to the last item may fetch again. A
 * RESULT_OK return for request code 100 or 101 starts again from page 1.
 */
package com.zenvolio.app.module.live.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.VolleyError;
import com.zenvolio.app.R;
import com.zenvolio.app.config.Url;
import com.zenvolio.app.module.live.adapter.LiveListAdapter;
import com.zenvolio.app.module.live.bean.LiveInfo;
import com.zenvolio.app.module.live.bean.response.LiveListResponse;
import com.zenvolio.core.activity.AppBarActivity;
import com.zenvolio.core.fragment.SuperFragment;
import com.zenvolio.core.network.restful.api.ApiParam;
import com.zenvolio.core.network.restful.api.ApiRequest;
import com.zenvolio.core.network.restful.api.MyResponseErrorListener;
import com.zenvolio.core.network.restful.api.MyResponseListener;
import com.zenvolio.core.util.DeviceUtils;

import java.util.ArrayList;
import java.util.List;

public class LiveListFragment extends SuperFragment {
    private RecyclerView recyclerView;
    private LiveListAdapter adapter;
    private int baseColor;
    /**
     * A value of 0 sends no rid parameter; it must be set through setRid before onCreateView,
     * because the first load happens there.
     */
    private long rid;
    /**
     * True only after a full page of PAGE_SIZE items; cleared before each scroll-triggered load.
     */
    private boolean hasNextPage;
    private int pageNo = 1;
    private final int PAGE_SIZE = 10;
    /**
     * Set for the time a request is out; loadData returns at once while it is true.
     */
    private boolean isLoading;

    public void setRid(long rid) {
        this.rid = rid;
    }

    private LinearLayoutManager layoutManager;
    private List<LiveInfo> list = new ArrayList<LiveInfo>();

    private int parallaxImageHeight = 200;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_live_list, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);

        baseColor = getResources().getColor(R.color.blue);
        RecyclerView.ItemDecoration itemDecoration =
                new SpacesItemDecoration(getResources().getDimensionPixelOffset(R.dimen.margin_14));
        recyclerView.addItemDecoration(itemDecoration);
        // The adapter is given the list object itself, so the appends in loadData reach it after
        // notifyDataSetChanged.
        adapter = new LiveListAdapter(activity, this, list);
        recyclerView.setAdapter(adapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
                // load the next page once the last item scrolls into view
                if (dy > 0 && lastVisiblePosition == adapter.getItemCount() - 1
                        && hasNextPage) {

                    // The flag is cleared before loading, so further scroll events do not fire
                    // again until a response sets it back.
                    hasNextPage = false;
                    loadData();
                }
            }
        });
        // The first page loads as soon as the view is built.
        loadData();
        return rootView;
    }


    private void loadData() {
        if (isLoading) {
            return;
        }
        isLoading = true;
        ApiParam param = new ApiParam();
        param.setUrl(Url.LIVE_LIST);
        param.setResponseClazz(LiveListResponse.class);
        param.putParam("iid", activity.getBindIid());
        if (rid != 0) {
            param.putParam("rid", rid);
        }
        param.putParam("pageSize", PAGE_SIZE);
        // pageNo has already been moved forward by the previous full page, so this asks for the
        // next unseen page.
        param.putParam("pageNo", pageNo);

        ApiRequest request = new ApiRequest(param,
                new MyResponseListener<LiveListResponse>(activity) {
                    @Override
                    public void onResponse(LiveListResponse response) {
                        super.onResponse(response);
                        // Cleared on any response, success or not, so later loads are possible
                        // again.
                        isLoading = false;
                        if (response.isSuccess()) {
                            // Page 1 replaces the list, which covers both the first load and a
                            // reload from onActivityResult.
                            if (pageNo == 1) {
                                list.clear();
                            }
                            if (response.getT() != null) {
                                list.addAll(response.getT());
                                // For example, 10 items move pageNo to 2 and allow another scroll
                                // load, while 7 items end paging.
                                if (response.getT().size() >= PAGE_SIZE) {
                                    pageNo++;
                                    hasNextPage = true;
                                } else {
                                    hasNextPage = false;
                                }
                            } else {
                                hasNextPage = false;
                            }
                            adapter.notifyDataSetChanged();
                        }
                    }
                }, new MyResponseErrorListener(activity) {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                // On an error hasNextPage stays false, so scrolling does not retry until a reload
                // from page 1.
                isLoading = false;
            }
        });
        // The loading indicator is requested only for page 1, and later pages load quietly.
        executeRequest(request, pageNo == 1);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

    }

    /**
     * The host activity must be an AppBarActivity, or the cast fails.
     */
    public void setNavigationBarBackground() {
        if (activity != null) {
            ((AppBarActivity) activity).setAppBarBackgroundColor(getResources().getColor(R.color
                    .transparent));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            case Activity.RESULT_OK:

                switch (requestCode) {
                    case 100:
                    case 101:
                        // The page is reset before loadData, so the reload clears the list and
                        // starts from the top.
                        pageNo = 1;
                        loadData();
                        break;
                }

                break;
        }
    }

    /**
     * Puts a space gap above every item except the first, and a fixed 5 dp below the last one.
     */
    class SpacesItemDecoration extends RecyclerView.ItemDecoration {

        private int space;

        public SpacesItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view,
                                   RecyclerView parent, RecyclerView.State state) {
            int itemPosition = parent.getChildAdapterPosition(view);
            // Position 0 gets no offsets; for example, with 3 items, item 1 gets space on top only
            // and item 2 gets space on top and 5 dp at the bottom.
            if (itemPosition != 0) {
                if (adapter.getItemCount() - 1 == itemPosition)
                    outRect.bottom = DeviceUtils.dip2px(5);
                else
                    outRect.bottom = 0;

                outRect.top = space;
            }
        }
    }
}
