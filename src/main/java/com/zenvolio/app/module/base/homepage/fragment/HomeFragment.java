/*
 * Shows a home feed of server-defined sections in a two-column staggered list through HomeAdapter,
 * under an optional header bar and above a paged flow list chosen by tabs. loadNetWorkData fetches
 * the sections, removes types above TYPE_TABS, caches them for small type values, and passes them
 * to refreshData, which splits multi-item note and sales-campaign sections before handing them to
 * the adapter. When the last section is a tab section, the tabs are built and page 1 of the first
 * tab's flow is loaded. Scrolling to the end posts a delayed Handler message that runs
 * typeContentMore for the next page, sharing pageNumber, homeItemContent, flowContents and the
 * isLoad flag. Banner rolling follows resume, pause, hidden state and destruction.
 */
package com.zenvolio.app.module.base.homepage.fragment;

import android.content.Intent;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.zenvolio.app.R;
import com.zenvolio.app.activity.IndexActivity;
import com.zenvolio.app.activity.SimpleHeadView;
import com.zenvolio.app.app.AppApplication;
import com.zenvolio.app.config.Url;
import com.zenvolio.app.database.handler.HomePageHandler;
import com.zenvolio.app.dwrefresh.DWRefreshLayout;
import com.zenvolio.app.module.base.homepage.adapter.HomeAdapter;
import com.zenvolio.app.module.base.homepage.bean.GoodsRecommendBean;
import com.zenvolio.app.module.base.homepage.bean.HomeFlowContent;
import com.zenvolio.app.module.base.homepage.bean.HomeItemContent;
import com.zenvolio.app.module.base.homepage.bean.HomeTitle;
import com.zenvolio.app.module.base.homepage.bean.HomeTypeContent;
import com.zenvolio.app.module.base.homepage.util.IndicatorLineUtil;
import com.zenvolio.app.module.outdoors.activity.GlobalSearchActivity;
import com.zenvolio.app.network.restful.api.request.homepage.HomeFlowResponse;
import com.zenvolio.app.network.restful.api.request.homepage.HomePageParam;
import com.zenvolio.app.network.restful.api.request.homepage.HomePageResponse;
import com.zenvolio.app.util.ScaleUtils;
import com.zenvolio.app.util.common.BaseUtils;
import com.zenvolio.core.BaseApplication;
import com.zenvolio.core.activity.H5Activity;
import com.zenvolio.core.fragment.SuperFragment;
import com.zenvolio.core.network.restful.api.ApiParam;
import com.zenvolio.core.network.restful.api.ApiRequest;
import com.zenvolio.core.network.restful.api.ApiResponse;
import com.zenvolio.core.network.restful.api.MyResponseErrorListener;
import com.zenvolio.core.network.restful.api.MyResponseListener;
import com.zenvolio.core.network.restful.api.request.feed.ComnPraiseParam;
import com.zenvolio.core.util.DeviceUtils;
import com.zenvolio.core.util.EmptyListLayoutUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @类的介绍 首页fragment
 */
public class HomeFragment extends SuperFragment implements View.OnClickListener{

    /**
     * Read from the "type" argument. Values below 2 load sections as soon as the view is created,
     * and larger values wait for onVisible. It is compared against 100000 to choose the header
     * layout, and it is sent as the request type when it is not 0.
     */
    private int type;
    /**
     * Read from the "intrest_id" argument. When it is 0, including when the key is absent,
     * onViewCreated replaces it with the activity's bound id.
     */
    private long iid;

    private LinearLayout destinatio_ll;
    private LinearLayout search_ll;
    private LinearLayout image_scan;

    private RecyclerView recyclerView;
    private StaggeredGridLayoutManager staggeredGridLayoutManager;

    private HomeAdapter adapter;
    private TabLayout tabLayout;
    private TabLayout.OnTabSelectedListener listener;
    /**
     * A pinned copy of the tab strip, inside the root layout. The second scroll listener shows it
     * only once the list has scrolled past the page sections and the adapter's tab type is
     * TYPE_TABS.
     */
    private View itemRootView;
    private DWRefreshLayout mDWRefreshLayout;

    /**
     * Blocks overlapping flow page loads. It is set when a load-more message is posted, and
     * cleared by both the response and the error path of typeContentMore.
     */
    private boolean isLoad;
    /**
     * The next flow page to request. typeContentInit resets it to 1, and it advances only when a
     * response returns a full page of 20 items.
     */
    private int pageNumber = 1;

    /**
     * Accumulates the current tab's flow items across pages. It is cleared when a page-1 response
     * arrives, and this same list instance is handed to the adapter after each page.
     */
    private List<HomeFlowContent> flowContents = new ArrayList<>();
    /**
     * The tab item whose action parameters typeContentMore parses to build each flow request.
     */
    private HomeItemContent homeItemContent;
    /**
     * Allows one praise request at a time. It is set before the request and cleared on both
     * success and error.
     */
    private boolean isBasePraise;
    /**
     * firstIndex and endIndex are the smallest first-visible and largest last-visible positions
     * recorded on each scroll. mScrollState holds the latest RecyclerView scroll state.
     */
    private int firstIndex, endIndex, mScrollState = 0;

    private LinearLayout errorLL;
    /**
     * Image of the first item in the first non-empty section, recomputed on each refreshData.
     */
    private String firstImg;
    /**
     * Last value passed to onHiddenChanged. onResume restarts the banner roll only while this is
     * false.
     */
    private boolean hidden;

    /**
     * Sets only "type". getLong then reads 0 for the interest id, so onViewCreated substitutes the
     * activity's bound id.
     */
    public static HomeFragment newInstance(int type) {
        HomeFragment fragment = new HomeFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The key "intrest_id" must match the reads in onCreateView and onViewCreated, or iid stays 0
     * and falls back to the bound id.
     */
    public static HomeFragment newInstance(int type, long iid) {
        HomeFragment fragment = new HomeFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        bundle.putLong("intrest_id", iid);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // onVisible returns early until rootView exists, so a hint arriving before view creation
        // loads nothing here. onViewCreated calls onVisible itself for type 2 and above.
        if (isVisibleToUser) {
            onVisible();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // type and iid used in the header checks below were already set by onCreateView. They are
        // read again from the arguments further down.
        super.onViewCreated(view, savedInstanceState);
        itemRootView = rootView.findViewById(R.id.item_rootView);

        //刷新
        mDWRefreshLayout = rootView.findViewById(R.id.mDWRefreshLayout);

        final RelativeLayout layout_appbar_rl = rootView.findViewById(R.id.layout_appbar_rl);
        // The header bar appears only inside IndexActivity, and there only for type below 100000.
        if (!(getActivity() instanceof IndexActivity)) {
            layout_appbar_rl.setVisibility(View.GONE);
        } else {
            if(type<100000){
                layout_appbar_rl.setVisibility(View.VISIBLE);
            }else{
                layout_appbar_rl.setVisibility(View.GONE);
            }
        }

        // The bar is 50dp tall and pushed below the status bar by a top margin of the status bar
        // height. This is the same total that the scroll fade uses as maxY.
        RelativeLayout.LayoutParams mParams = new RelativeLayout.LayoutParams
                (RelativeLayout.LayoutParams.MATCH_PARENT, ScaleUtils.dip2px(getContext(), 50));
        mParams.setMargins(0, getStatusBarHeight(), 0, 0);
        layout_appbar_rl.setLayoutParams(mParams);

        if (mDWRefreshLayout != null) {
            // Built-in load-more is locked, so the second scroll listener does all paging.
            mDWRefreshLayout.lockLoadMore(true);
            RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) mDWRefreshLayout.getLayoutParams();
            if (type<100000) {
                //下拉
                mDWRefreshLayout.setDropdownrefreshListener(new DWRefreshLayout.DropdownrefreshListener() {
                    @Override
                    public void dropdownrefres(int pullHeight) {
                        Log.d(TAG, "dropdownrefres: " + pullHeight);
                        // Pulling more than 10 px hides the header bar and less than 10 shows it
                        // again. A height of exactly 10 leaves the current visibility unchanged.
                        if (pullHeight > 10) {
                            layout_appbar_rl.setVisibility(View.GONE);
                        }
                        if (pullHeight < 10) {
                            layout_appbar_rl.setVisibility(View.VISIBLE);
                        }
                    }
                });
            } else {
                // Without the header, the refresh layout is pulled up by the header height plus
                // the status bar. For example, 150 px of bar plus a 72 px status bar gives a top
                // margin of -222.
                rl.topMargin = -(ScaleUtils.dip2px(getContext(), 50) + getStatusBarHeight());
            }

            SimpleHeadView simpleHeadView = new SimpleHeadView(getContext());
            simpleHeadView.setSimpleHeadView(new SimpleHeadView.ISimpleHeadView() {
                @Override
                public void iOnPullDown() {

                }

                @Override
                public void iOnStop() {

                }
            });
            mDWRefreshLayout.setHeadView(simpleHeadView);
            mDWRefreshLayout.setOnRefreshListener(new DWRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // A pull refresh reloads the sections with the toast flag off.
                    loadNetWorkData(false);
                }

                @Override
                public void onLoadMore() {

                }
            });
        }

        // The pinned strip starts hidden until the second scroll listener decides otherwise.
        itemRootView.setVisibility(View.GONE);

        tabLayout = itemRootView.findViewById(R.id.tab);
        tabLayout.setSelectedTabIndicatorHeight(10);
        listener = new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Relies on every tab carrying the Integer index tag set in setTabName.
                int position = (int) tab.getTag();
                if (position >= 0) {
                    // Brings the tab section near the top, then forwards the tap to selectTab with
                    // isAction true so the adapter and the flow load follow the pinned strip.
                    autoScroll();
                    selectTab(position, true);
                }
                // The label view is inflated on demand, because setTabName skips it for tabs
                // without a title.
                if (tab.getCustomView() == null) {
                    tab.setCustomView(R.layout.home_tab_layout_text);
                }
                TextView textView = tab.getCustomView().findViewById(R.id.title);
                textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                textView.setTextColor(getContext().getResources().getColor(R.color.blue));
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                if (tab.getCustomView() == null) {
                    tab.setCustomView(R.layout.home_tab_layout_text);
                }
                TextView textView = tab.getCustomView().findViewById(R.id.title);
                textView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                textView.setTextColor(getContext().getResources().getColor(R.color.gray_light));
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        };
        tabLayout.addOnTabSelectedListener(listener);

        recyclerView = rootView.findViewById(R.id.shop_list);

        destinatio_ll = rootView.findViewById(R.id.destinatio_ll);
        search_ll = rootView.findViewById(R.id.search_ll);
        image_scan = rootView.findViewById(R.id.image_scan);
        destinatio_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The URL is built from the share_domain and company_interest_id string resources
                // and opened in H5Activity through toWebActivity.
                String share_domain = BaseApplication.getContext().getString(R.string.share_domain);
                String url = "https://m." + share_domain + "/app/act/destination/list?iid=" +
                        HomeFragment.this.getResources().getString(R.string.company_interest_id);
                toWebActivity(url);
            }
        });
        // The destination entry is hidden unless the support_destination bool resource is true.
        if (!getResources().getBoolean(R.bool.support_destination)) {
            destinatio_ll.setVisibility(View.GONE);
        }
        search_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HomeFragment.this.startActivity(new Intent(getContext(), GlobalSearchActivity.class));
            }
        });
        image_scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BaseUtils.toBarcodeCapture(getActivity());
            }
        });

        // With no item animator, adapter updates such as notifyItemChanged in basePraiseAction
        // redraw without animation.
        recyclerView.setItemAnimator(null);
        staggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        int space = getResources().getDimensionPixelOffset(R.dimen.item_home_recycle_verticalSpacing);
        // Spacing per item type is decided by SpacesItemDecoration below, from one vertical
        // spacing dimension.
        SpacesItemDecoration itemDecoration = new SpacesItemDecoration(space);
        recyclerView.setLayoutManager(staggeredGridLayoutManager);
        recyclerView.addItemDecoration(itemDecoration);
        adapter = new HomeAdapter(activity, this);
        recyclerView.setAdapter(adapter);

        if (mDWRefreshLayout != null) {
            //滑动时改变顶部背景及透明度
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    // computeVerticalScrollOffset is the total scrolled distance, not this event's
                    // dy, so the fade depends only on position.
                    int scrollY = recyclerView.computeVerticalScrollOffset();
                    int maxY = ScaleUtils.dip2px(getContext(), 50) + getStatusBarHeight();
                    if (scrollY <= maxY) {
                        // Maps the offset from 0 to maxY onto 0 to 255, then caps it at 225. With
                        // maxY 222: scrollY 50 gives about 57, a gradient background with alpha
                        // 168; scrollY 111 gives 127.5, a blue background with alpha left as it
                        // was; scrollY 200 gives about 230, capped to 225, giving alpha 225.
                        float scalY = (float) scrollY / maxY * 255;
                        if (scalY > 225) {
                            scalY = 225;
                        }
                        if (scalY > 112) {
                            mDWRefreshLayout.setBackgroundResource(R.color.blue);
                        } else {
                            mDWRefreshLayout.setBackgroundResource(R.drawable.index_appbar_bg);
                        }
                        if (scalY < 112) {
                            mDWRefreshLayout.getBackground().setAlpha(225 - (int) scalY);
                        } else if (scalY > 200) {
                            mDWRefreshLayout.getBackground().setAlpha(225);
                        }
                    } else {
                        // Past the header height the background stays solid blue.
                        mDWRefreshLayout.setBackgroundResource(R.color.blue);
                    }
                }
            });
        }

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                mScrollState = newState;
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Each span reports its own first visible position. Starting the minimum from
                // endIndex means the result never exceeds the last visible item.
                int[] firstIndexs = staggeredGridLayoutManager.findFirstVisibleItemPositions(null);
                int endIndex = getLastItem();
                int firstIndex = endIndex;

                for (int i : firstIndexs) {
                    firstIndex = Math.min(firstIndex, i);
                }

                HomeFragment.this.firstIndex = firstIndex;
                HomeFragment.this.endIndex = endIndex;

                // getPageShowSize counts the section rows, so a first index at or beyond it means
                // only flow items are on screen.
                if (firstIndex >= adapter.getPageShowSize() &&
                        adapter.getTabType() == HomeAdapter.TYPE_TABS) {
                    itemRootView.setVisibility(View.VISIBLE);
                } else {
                    itemRootView.setVisibility(View.GONE);
                }

                int type = adapter.getTabType();
                // Loading more requires all of the following: a downward scroll, the adapter's
                // final item visible, a next page available, a non-negative tab type, and no load
                // already running.
                if (dy <= 0 || endIndex != adapter.getItemCount() - 1 ||
                        !adapter.isHasNextPage() || type < 0 || isLoad) {
                    return;
                }
                isLoad = true;
                adapter.setIsLoadError(false);
                // The message what is the tab type, and the handler acts only on TYPE_TABS. The
                // 200 ms delay posts the load instead of running it inside the scroll callback.
                handler.sendEmptyMessageDelayed(type, 200);
            }
        });

        rootView.findViewById(R.id.shopping_umred).setVisibility(View.GONE);
        rootView.findViewById(R.id.start_shopping).setVisibility(View.GONE);

        if (getArguments() != null) {
            type = getArguments().getInt("type");
            iid = getArguments().getLong("intrest_id");
        }
        // A missing or 0 interest id falls back to the activity's bound id before any request uses
        // it.
        if (iid == 0) {
            iid = activity.getBindIid();
        }
        // Types 0 and 1 load immediately. Others load through onVisible, which also requires the
        // user-visible hint to be true.
        if (type < 2) {
            loadNetWorkData(false);
        } else {
            onVisible();
        }

        errorLL = rootView.findViewById(R.id.error_page);
        // The retry button hides the error page and reloads with the toast flag on.
        errorLL.addView(EmptyListLayoutUtils.getEmptyView(layoutInflater, R.drawable.reload,
                        "加载失败，请重新加载", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        HomeFragment.this.errorLL.setVisibility(View.GONE);
                        HomeFragment.this.loadNetWorkData(true);
                    }
                },
                "重新加载"));
    }

    public void scrollTop() {
        if (staggeredGridLayoutManager != null) {
            staggeredGridLayoutManager.scrollToPosition(0);
        }
    }


    /**
     * Only runs once at least 5 flow items are loaded. Scrolls so that row getPageShowSize()-1,
     * the last section, which selectTab treats as the tab section, starts 160 px above the list's
     * top edge.
     */
    public void autoScroll() {
        if (staggeredGridLayoutManager != null && flowContents != null && flowContents.size() >= 5) {
            staggeredGridLayoutManager.scrollToPositionWithOffset(adapter.getPageShowSize() - 1, -160);
        }
    }

    /**
     * Rebuilds the strip from scratch. Empty or null content leaves it with no tabs after the
     * indicator and mode are set.
     */
    public void setTabName(HomeTypeContent typeContent) {
        tabLayout.removeAllTabs();
        IndicatorLineUtil.setIndicator(tabLayout, 5, 5);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);

        if (typeContent.getContent() == null || typeContent.getContent().size() <= 0) {
            return;
        }

        TabLayout.Tab tab;
        for (int i = 0; i < typeContent.getContent().size(); i++) {
            HomeItemContent homeItemContent = typeContent.getContent().get(i);
            tab = tabLayout.newTab();
            // The index tag is what onTabSelected and selectTab use to find the matching section
            // item.
            tab.setTag(i);

            if (!TextUtils.isEmpty(homeItemContent.getTitle())) {
                if (tab.getCustomView() == null) {
                    tab.setCustomView(R.layout.home_tab_layout_text);
                }
                TextView textView = tab.getCustomView().findViewById(R.id.title);
                if (!TextUtils.isEmpty(homeItemContent.getTitle())) {
                    textView.setText(homeItemContent.getTitle().toUpperCase());
                }
                textView.setTextColor(getContext().getResources().getColor(R.color.gray_light));
            }
            // Adding with setSelected false keeps the new tab from becoming selected as it is
            // added.
            tabLayout.addTab(tab, false);
        }
    }

    public void selectTab(int position, boolean isAction) {
        // The listener is detached so that tab.select() below does not re-enter onTabSelected and
        // call selectTab again. It is reattached before the flow load.
        tabLayout.removeOnTabSelectedListener(listener);
        if (isAction) {
            // isAction true means the pinned strip was tapped, so only the adapter is told. false
            // restyles this strip, making the tab at position bold blue and the rest normal gray.
            adapter.selectTab(position);
        } else if (position >= 0 && position < tabLayout.getTabCount()) {
            for (int i = 0; i < tabLayout.getTabCount(); i++) {
                TabLayout.Tab tab = tabLayout.getTabAt(i);
                if (tab.getCustomView() == null) {
                    tab.setCustomView(R.layout.home_tab_layout_text);
                }
                TextView textView = tab.getCustomView().findViewById(R.id.title);
                if (i == position) {
                    tab.select();
                    textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    textView.setTextColor(getContext().getResources().getColor(R.color.blue));
                } else {
                    textView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                    textView.setTextColor(getContext().getResources().getColor(R.color.gray_light));
                }
            }
        }
        tabLayout.addOnTabSelectedListener(listener);
        List<HomeTypeContent> data = adapter.getPageShow();
        if (data.size() <= 0) {
            return;
        }
        // The last page section is taken as the tab section, which matches loadNetWorkData only
        // building tabs when the last section is TYPE_TABS. An out-of-range position changes the
        // styling but loads no flow.
        HomeTypeContent tabsSection = data.get(data.size() - 1);
        List<HomeItemContent> contents = tabsSection.getContent();
        if (position >= 0 && position < contents.size()) {
            HomeItemContent content = contents.get(position);
            typeContentInit(content);
        }
    }

    @Override
    public void onResume() {
        // When AppApplication.isJoinWorld is set, resuming rebinds every row.
        if (AppApplication.isJoinWorld && adapter != null) {
            adapter.notifyDataSetChanged();
        }
        if (!hidden && adapter != null) {
            adapter.startBannerRoll();
        }
        super.onResume();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Arguments are read here too, because the layout and padding choices below depend on type
        // before onViewCreated runs.
        if (getArguments() != null) {
            type = getArguments().getInt("type");
            iid = getArguments().getLong("intrest_id");
        }
        // IndexActivity gets fragment_index, which holds the header bar. Other hosts get
        // fragment_index_copy.
        if (getActivity() instanceof IndexActivity) {
            rootView = layoutInflater.inflate(R.layout.fragment_index, container, false);
        } else {
            rootView = layoutInflater.inflate(R.layout.fragment_index_copy, container, false);
        }
        FrameLayout.LayoutParams mParams = new FrameLayout.LayoutParams
                (FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // The negative top margin lets the root extend under the status bar. The bottom margin is
        // px2dip(55), applied as a pixel value.
        mParams.setMargins(0, -getStatusBarHeight(), 0, ScaleUtils.px2dip(getContext(), 55));
        rootView.setLayoutParams(mParams);

        if (activity instanceof IndexActivity) {
            // Inside a ViewPager, or below KitKat, no status bar adjustment is applied.
            if (rootView.getLayoutParams() instanceof ViewPager.LayoutParams || Build.VERSION
                    .SDK_INT < Build.VERSION_CODES.KITKAT) {

            } else {
                int height = com.zenvolio.core.util.BaseUtils.getStatusBarHeight(getActivity());
                // For any bound id other than 1, small types get extra top padding equal to the
                // status bar height. Bound id 1 instead zeroes the top margin and sizes the
                // topStatus spacer to the status bar, darkening it unless the activity changes the
                // status bar itself.
                if (1l != activity.getBindIid()) {
                    if(type<100000){
                        rootView.setPadding(rootView.getPaddingLeft(), rootView.getPaddingTop()
                                + height, rootView.getPaddingRight(),
                                rootView.getPaddingBottom());
                    }else{
                        rootView.setPadding(rootView.getPaddingLeft(), rootView.getPaddingTop(),
                                rootView.getPaddingRight(),
                                rootView.getPaddingBottom());
                    }
                } else {
                    mParams = (FrameLayout.LayoutParams) rootView.getLayoutParams();
                    mParams.topMargin = 0;
                    View v = rootView.findViewById(R.id.topStatus);
                    LinearLayout.LayoutParams mLayoutParams = (LinearLayout.LayoutParams) v
                            .getLayoutParams();
                    mLayoutParams.height = height;
                    v.setLayoutParams(mLayoutParams);
                    if (!activity.isChangeStatusBar()) {
                        v.setBackgroundColor(activity.getResources().getColor(R.color.new_black));
                    }
                    rootView.findViewById(R.id.topCovering).setVisibility(View.VISIBLE);
                }
            }
        } else {
            // Outside IndexActivity both margins set above are cleared.
            FrameLayout.LayoutParams mFrameLayoutParams = (FrameLayout.LayoutParams) rootView
                    .getLayoutParams();
            mFrameLayoutParams.topMargin = 0;
            mFrameLayoutParams.bottomMargin = 0;
        }
        return rootView;
    }

    public void loadNetWorkData(final boolean isToast) {
        // Without an access token no request is made, and the refresh spinner is closed.
        if (AppApplication.getAccessToken() == null) {
            if (mDWRefreshLayout != null) {
                mDWRefreshLayout.setRefresh(false);
            }
            return;
        }
        HomePageParam param = new HomePageParam();
        param.setIid(String.valueOf(iid));
        param.setRoleId(String.valueOf(AppApplication.getCurrentUserRole(activity.getBindIid
                ()).getId()));
        // Type 0 sends no type parameter at all.
        if (type != 0) {
            param.setType(String.valueOf(type));
        }
        // Bound id 1 adds a fixed district name to the request.
        if (activity.getBindIid() == 1l) {
            param.setDistrictName("深圳市");
        }
        executeRequest(new ApiRequest(param, new MyResponseListener<HomePageResponse>
                (getActivity()) {
            @Override
            public void onResponse(HomePageResponse response) {
                super.onResponse(response);
                if (mDWRefreshLayout != null) {
                    mDWRefreshLayout.setRefresh(false);
                }
                // Banner rolling is stopped before the sections are replaced. It is started again
                // from onResume or onHiddenChanged.
                adapter.stopBannerRoll();
                if (response.isSuccess()) {
                    List<HomeTypeContent> sections = response.getPage_show();
                    if (sections != null && sections.size() > 0) {
                        // Sections with a type above TYPE_TABS are gathered first and removed
                        // afterward, so the list is not changed while it is iterated.
                        List<HomeTypeContent> droppedSections = new ArrayList<>();
                        for (HomeTypeContent typeContent : sections) {
                            if (typeContent.getType() > HomeAdapter.TYPE_TABS) {
                                droppedSections.add(typeContent);
                            }
                        }
                        sections.removeAll(droppedSections);
                    }
                    // Only types below 10000 are cached, keyed by the current role id, iid and
                    // type. sections may still be null or empty here.
                    if(type<10000){
                        HomePageHandler.saveHomePageData(sections, AppApplication.getCurrentUserRole(activity.getBindIid()).getId(), iid,type);
                    }
                    refreshData(sections);
                    // Tabs are built, and page 1 of the first tab's flow is loaded, only when the
                    // last remaining section is TYPE_TABS with at least one item.
                    if (sections != null && sections.size() > 0) {
                        HomeTypeContent homeTypeContent = sections.get(sections.size() - 1);
                        if (homeTypeContent.getContent() != null && homeTypeContent.getContent()
                                .size() > 0 && homeTypeContent.getType() == HomeAdapter.TYPE_TABS) {
                            setTabName(homeTypeContent);
                            HomeItemContent content = homeTypeContent.getContent().get(0);
                            typeContentInit(content);
                        }
                    }
                    // A successful response hides the error page even when it carries no sections.
                    errorLL.setVisibility(View.GONE);
                } else {
                    // On failure the error page appears only when the list is empty. Content
                    // already shown is kept.
                    if (adapter == null || adapter.getItemCount() <= 0) {
                        errorLL.setVisibility(View.VISIBLE);
                    }
                }
            }
        }, new MyResponseErrorListener(getActivity()) {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                if (mDWRefreshLayout != null) {
                    mDWRefreshLayout.setRefresh(false);
                }
                if (adapter == null || adapter.getItemCount() <= 0) {
                    errorLL.setVisibility(View.VISIBLE);
                }
            }
        }), isToast);
    }


    private void resolverLoadableListData(List data) {
    }

    /**
     * Chooses bottom and side gaps per row type. space is the item_home_recycle_verticalSpacing
     * dimension in pixels.
     */
    class SpacesItemDecoration extends RecyclerView.ItemDecoration {
        private int space;

        public SpacesItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view);
            // getChildAdapterPosition returns a negative value for a view no longer bound to an
            // adapter position, such as one being removed. Such views get no offsets.
            if (position < 0) {
                return;
            }

            // The final row gets the normal space in IndexActivity, and one-eighth of the screen
            // width elsewhere; a 1080 px wide screen gives 135 px.
            if (adapter.getItemCount() - 1 == position) {
                if(activity instanceof IndexActivity){
                    outRect.bottom =space;
                }else{
                    outRect.bottom = (int) (DeviceUtils.getScreenWidth()*0.125);
                }
            } else if (adapter.getItemViewType(position) == HomeAdapter.VIEW_LOAD_STATE) {
                outRect.bottom = DeviceUtils.dip2px(0.667f);
            } else if (adapter.getItemViewType(position) == HomeAdapter.VIEW_FLOW) {
                // Flow cards get half the space below and a quarter on each side. For example,
                // space 20 gives 10 below and 5 per side, so cards in adjacent columns sit 10
                // apart.
                outRect.bottom = space / 2;
                outRect.left = space / 4;
                outRect.right = space / 4;
            } else if (adapter.getItemViewType(position) == HomeAdapter.VIEW_TABS) {
                outRect.bottom = 0;
            } else {
                if (adapter.getItem(position) != null) {
                    // Combined sections get no bottom gap, so a section and the one-item pieces
                    // split from it by trimHomeData sit flush. The last piece keeps the source's
                    // combine value, so it can close the group with a full gap.
                    if (((HomeTypeContent) adapter.getItem(position)).isCombine()) {
                        outRect.bottom = 0;
                    } else {
                        outRect.bottom = space;
                    }
                } else {
                    outRect.bottom = space;
                }
            }
        }
    }

    public String getFirstImg() {
        return firstImg;
    }

    private void refreshData(List<HomeTypeContent> data) {
        // Null, empty or adapter-less input leaves the current page unchanged.
        if (adapter == null || data == null || data.size() <= 0) {
            return;
        }
        // Inserts go into a copy, so data can still be iterated and searched by index while pieces
        // are added.
        List<HomeTypeContent> temp = new ArrayList<>();
        temp.addAll(data);
        int offset = 1;
        HomeTypeContent typeContent;
        for (int i = 0; i < data.size(); i++) {
            typeContent = data.get(i);
            if (typeContent.getType() == HomeAdapter.TYPE_NOTE || typeContent.getType() == HomeAdapter.TYPE_SALES_CAMPAIGN) {
                if (typeContent.getContent() != null && typeContent.getContent().size() > 1) {
                    List<HomeTypeContent> trims = trimHomeData(typeContent);
                    // Each split piece goes right after its source section. Data indices ignore
                    // pieces already added to temp, so offset makes up for them: one for the source
                    // itself plus every piece inserted so far. Example: data [A, B(3 items), C,
                    // D(2 items)] gives B's pieces at 1+1=2, so temp is [A, B, B1, B2, C, D] and
                    // offset=3. D's piece then goes at 3+3=6, right after D.
                    temp.addAll(data.indexOf(typeContent) + offset, trims);
                    offset += trims.size();
                }
            }
        }

        // Only the first section that has content sets firstImg. Sections with null or empty
        // content are skipped.
        boolean firstImgBoolean = true;
        for (HomeTypeContent homeTypeContent : temp) {
            if (firstImgBoolean && homeTypeContent.getContent() != null && homeTypeContent.getContent().size() > 0) {
                firstImg = homeTypeContent.getContent().get(0).getImage();
                firstImgBoolean = false;
            }
        }

        adapter.setPageShow(temp);
    }

    /**
     * A section with n items yields n-1 one-item sections for items 1 to n-1, each copying the
     * source's type, id, iid and radius flag. The source's own content list is left as it is.
     */
    private List<HomeTypeContent> trimHomeData(HomeTypeContent data) {
        List<HomeItemContent> contents = data.getContent();
        List<HomeTypeContent> trims = new ArrayList<>();
        if (contents == null || contents.size() <= 1) {
            return trims;
        }
        HomeTypeContent itemTrim;
        List<HomeItemContent> itemContents;
        for (int i = 1; i < contents.size(); i++) {
            itemTrim = new HomeTypeContent();
            itemTrim.setType(data.getType());
            // Only the last piece inherits the source's combine value and gets a copy of its title
            // action and description. Earlier pieces are always combined. For example, 3 items
            // with combine false give piece 1 combined and piece 2 not combined, carrying the
            // title.
            if (i == contents.size() - 1) {
                itemTrim.setCombine(data.isCombine());
                HomeTitle homeTitle = data.getTitle();
                if(homeTitle!=null){
                    HomeTitle title = new HomeTitle();
                    title.setAction(homeTitle.getAction());
                    title.setDesc(homeTitle.getDesc());
                    itemTrim.setTitle(title);
                }
            } else {
                itemTrim.setCombine(true);
            }
            itemContents = new ArrayList<>();
            itemContents.add(contents.get(i));
            itemTrim.setId(data.getId());
            itemTrim.setIid(data.getIid());
            itemTrim.setContent(itemContents);
            itemTrim.setSetRadius(data.isSetRadius());
            trims.add(itemTrim);
        }
        // The source is marked combined so that no gap separates it from its first piece. With
        // title showType 2, its description and action are cleared, leaving them only on the last
        // piece.
        data.setCombine(true);
        HomeTitle homeTitle = data.getTitle();
        if (homeTitle != null && homeTitle.getShowType() == 2) {
            homeTitle.setDesc(null);
            homeTitle.setAction(null);
        }
        return trims;
    }

    /**
     * Takes the largest last-visible position across spans, clamped to itemCount-1 if it runs past
     * the adapter. With no visible items the result stays 0.
     */
    private int getLastItem() {
        int lastItem = 0;
        if (staggeredGridLayoutManager != null) {
            int[] lastItems = staggeredGridLayoutManager.findLastVisibleItemPositions(null);
            if (lastItems != null) {
                for (int i : lastItems) {
                    lastItem = Math.max(lastItem, i);
                }
            }
            if (lastItem >= adapter.getItemCount() && lastItem != 0) {
                return adapter.getItemCount() - 1;
            }
        }
        return lastItem;
    }

    public void typeContentInit(HomeItemContent homeItemContent) {
        this.homeItemContent = homeItemContent;
        // pageNumber is reset before the request, but flowContents is cleared only when a page-1
        // response succeeds, so the previous tab's items stay until then.
        pageNumber = 1;
        typeContentMore();
    }

    public void typeContentMore() {
        // A missing item, action or parameter string sends no request.
        if (homeItemContent == null || homeItemContent.getAction() == null || TextUtils.isEmpty
                (homeItemContent.getAction().getP())) {

        } else {
            try {
                JSONObject jsonObject = new JSONObject(homeItemContent.getAction().getP());
                // optInt and optString give 0 and an empty string for absent keys. moduleType 32
                // sends typeId as the tag, and every other value sends tag.
                int moduleType = jsonObject.optInt("moduleType");
                String tag = jsonObject.optString("tag");
                String typeId = jsonObject.optString("typeId");
                ApiParam param = new ApiParam();
                param.setUrl(Url.HOME_TYPE_FLOW_URL);
                param.putParam("iid", activity.getBindIid());
                param.setResponseClazz(HomeFlowResponse.class);
                param.putParam("userId", AppApplication.getCurrentUserRole(activity.getBindIid()).getId() + "");
                param.putParam("moduleType", moduleType);
                if (moduleType == 32) {
                    param.putParam("tag", typeId);
                } else {
                    param.putParam("tag", tag);
                }
                // The page size of 20 matches the at-least-20 check that decides whether another
                // page exists.
                param.putParam("pageSize", 20);
                param.putParam("pageNo", pageNumber);
                executeRequest(new ApiRequest(param, new MyResponseListener<HomeFlowResponse>
                        (getActivity()) {
                    @Override
                    public void onResponse(HomeFlowResponse response) {
                        super.onResponse(response);
                        adapter.setIsLoadError(false);
                        if (response.isSuccess()) {
                            if (adapter != null && response.getT() != null) {
                                if (pageNumber == 1) {
                                    flowContents.clear();
                                }
                                // A full page marks more data and advances the page. For example,
                                // 20 items on page 1 make the next request page 2, while 7 items
                                // end paging.
                                if (response.getT().size() >= 20) {
                                    adapter.setHasNextPage(true);
                                    ++pageNumber;
                                } else {
                                    adapter.setHasNextPage(false);
                                }
                                flowContents.addAll(response.getT());
                                resolverLoadableListData(flowContents);
                                // The same accumulated list is passed each time, so the adapter
                                // sees earlier pages plus the new one.
                                adapter.setFlowContents(flowContents);
                            }
                        } else {
                            adapter.setIsLoadError(true);
                        }
                        isLoad = false;
                    }
                }, new MyResponseErrorListener(getActivity()) {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        super.onErrorResponse(error);
                        adapter.setIsLoadError(true);
                        // On a network error, hasNextPage is kept true and pageNumber is not
                        // advanced, so the next scroll to the end asks for the same page again.
                        adapter.setHasNextPage(true);
                        isLoad = false;
                    }
                }), true);
            } catch (JSONException e) {
                // A parameter string that is not valid JSON is only logged, and no request is
                // sent.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (adapter != null) {
            // Banners stop rolling whenever the fragment pauses.
            adapter.stopBannerRoll();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adapter != null) {
            // Banner resources are released once the fragment is destroyed.
            adapter.releaseBanners();
        }
    }

    public void basePraiseAction(final HomeItemContent content, final int position, String keyPoint) {
        // Calls made while a praise request is in flight are ignored.
        if (isBasePraise) {
            return;
        }
        isBasePraise = true;
        ComnPraiseParam param = new ComnPraiseParam(AppApplication.getAccessToken());
        param.setApiIid(AppApplication.getCurrentUserRole(activity.getBindIid()).getInterestId());
        param.setApiRid(AppApplication.getCurrentUserRole(activity.getBindIid()).getId());
        param.setApiKeyPoint(keyPoint);
        executeRequest(new ApiRequest(param, new MyResponseListener<ApiResponse>(getActivity()) {
            @Override
            public void onResponse(ApiResponse response) {
                super.onResponse(response);
                if (response.isSuccess()) {
                    // On success the count rises by one, the item is marked praised, and the
                    // current role's id and avatar are put first in the praiser list, which is
                    // created if it was null. Only the row at position is redrawn.
                    content.setPraiseNum(content.getPraiseNum() + 1);
                    content.setIsPraise(true);
                    List<GoodsRecommendBean> praises = content.getPraises();
                    if (praises == null) {
                        praises = new ArrayList<>();
                    }
                    GoodsRecommendBean bean = new GoodsRecommendBean();
                    bean.setRid(AppApplication.getCurrentUserRole(activity.getBindIid()).getId());
                    bean.setImg_path(AppApplication.getCurrentUserRole(activity.getBindIid()).getImgPath());
                    praises.add(0, bean);
                    content.setPraises(praises);
                    adapter.notifyItemChanged(position);
                }
                // A non-success response leaves the item unchanged, but the flag is still cleared.
                isBasePraise = false;
            }
        }, new MyResponseErrorListener(getActivity()) {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                isBasePraise = false;
            }
        }), false);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Hiding stops banner rolling, and showing restarts it. The stored flag also governs
        // onResume.
        this.hidden = hidden;
        if (hidden && adapter != null) {
            adapter.stopBannerRoll();
        } else if (adapter != null) {
            adapter.startBannerRoll();
        }
    }

    private void onVisible() {
        // Both conditions are needed: a false hint means the page is not the one on screen, and a
        // null rootView means views are not built yet.
        if (!getUserVisibleHint() || rootView == null) {
            return;
        }

        if (mDWRefreshLayout != null) {
            // The spinner is shown first, and loadNetWorkData closes it on every outcome.
            mDWRefreshLayout.setRefresh(true);
        }
        loadNetWorkData(false);
    }

    /**
     * 获取状态栏的高度
     */
    private int getStatusBarHeight() {
        // Finds the framework's status_bar_height resource id by reflection and resolves it to
        // pixels. Any exception is printed and 0 returned, which removes every status bar offset
        // computed from it.
        int result = 0;
        try {
            Class<?> clazz = Class.forName("com.android.internal.R$dimen");
            Object object = clazz.newInstance();
            int height = Integer.parseInt(clazz.getField("status_bar_height").get(object).toString());
            result = getContext().getResources().getDimensionPixelSize(height);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private void toWebActivity(String url) {
        Intent mIntent = new Intent(getContext(), H5Activity.class);
        mIntent.putExtra("url", url);
        // The page title passed to H5Activity is a fixed string, whatever the URL.
        mIntent.putExtra("title", "目的地");
        startActivity(mIntent);
    }

    /**
     * Created with the looper of the thread that constructs the fragment. It receives the delayed
     * load-more messages posted from the scroll listener.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only TYPE_TABS messages trigger a page load. With an adapter present,
            // typeContentMore sends the request for the current pageNumber.
            if (msg.what == HomeAdapter.TYPE_TABS) {
                if (adapter != null) {
                    typeContentMore();
                } else {
                    adapter.setIsLoadError(true);
                    adapter.setHasNextPage(true);
                    isLoad = false;
                }
            }
        }
    };
}
