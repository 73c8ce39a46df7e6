/*
 * Shows a paged list of the viewers of the live room named by the "room_number" extra. The
 * pull-to-refresh view drives two paths into loadData: a refresh resets to page 1 and replaces the
 * list, and reaching the last item fetches the next page and appends it. pageNo and isRefresh are
 * shared between these triggers and the response callback, which reads them to decide how to merge
 * the result and which page to ask for next. The LoadingFooter state keeps a second load-more from
 * starting while one runs, and stops load-more once the end is reached. Tapping a viewer opens
 * their personal page.
 */
package com.zenvolio.core.video.live;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.zenvolio.core.BaseApplication;
import com.zenvolio.core.R;
import com.zenvolio.core.activity.AppBarActivity;
import com.zenvolio.core.config.Url;
import com.zenvolio.core.network.restful.api.ApiParam;
import com.zenvolio.core.network.restful.api.ApiRequest;
import com.zenvolio.core.network.restful.api.MyResponseErrorListener;
import com.zenvolio.core.network.restful.api.MyResponseListener;
import com.zenvolio.core.network.restful.api.request.account.UserRole;
import com.zenvolio.core.util.EmptyListLayoutUtils;
import com.zenvolio.core.util.profile.PersonalPageManager;
import com.zenvolio.core.video.live.request.VideoVisitorResponse;
import com.zenvolio.core.view.LoadingFooter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

public class AliLiveVisitorActivity extends AppBarActivity implements PullToRefreshBase.OnLastItemVisibleListener,
        PullToRefreshBase.OnRefreshListener<ListView> {
    private String roomNo;// 房间号
    private PullToRefreshListView listView;
    /**
     * The next page to request: 1-based, reset by a refresh, and advanced only when a non-empty
     * page arrives.
     */
    private int pageNo;
    /**
     * When true, the next successful response replaces the list instead of appending to it; it is
     * cleared after every successful response.
     */
    private boolean isRefresh = true;// 是否刷新
    /**
     * May be swapped for the list object carried by a response, so the adapter always gets the
     * current reference through setList.
     */
    private ArrayList<UserRole> items;// 观众列表数据
    private AliLiveVisitorListAdapter visitorsAdapter;// 观众列表设配器
    private LoadingFooter loadingFooter;
    /**
     * Created on the thread that builds the activity, so the delayed first-load runnable runs on
     * the UI thread.
     */
    private Handler handler = new Handler();
    private long roleId;
    private boolean otherPeople;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_visitor_list);

        setAppBarTitle("观众");
        // 房间号
        roomNo = getIntent().getStringExtra("room_number");
        pageNo = 1;
        items = new ArrayList<UserRole>();
        visitorsAdapter = new AliLiveVisitorListAdapter(this, items);
        listView = (PullToRefreshListView) findViewById(R.id.visitor_listView);
        loadingFooter = new LoadingFooter(this);
        // The footer is added before setAdapter, which older Android versions need before they
        // will show footers.
        listView.getRefreshableView().addFooterView(loadingFooter.getView());
        listView.setOnRefreshListener(this);
        listView.setOnLastItemVisibleListener(this);
        listView.setAdapter(visitorsAdapter);
        isRefresh = true;


        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // The loading footer was added without data, so tapping it gives a null item; the
                // null check skips it.
                Object item = parent.getItemAtPosition(position);
                if (null != item) {
                    UserRole role = (UserRole) item;
                    Intent intent = PersonalPageManager.newIntent(AliLiveVisitorActivity.this, role.getId());
                    startActivity(intent);
                }
            }
        });


        roleId = getIntent().getLongExtra("role_id", -1);
        // A missing "role_id" extra leaves -1, which counts as someone else's room unless the
        // current role's id is also -1.
        if (roleId != BaseApplication.getCurrentUserRole(bindIid).getId()) {
            otherPeople = true;
        }
        // Half a second after creation, startLoad is called with true only while no viewers have
        // been loaded; the null check guards the case where the list view is no longer set.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (listView != null) {
                    listView.startLoad(items.size() == 0);
                }
            }
        }, 500);
    }

    /**
     * 空布局
     */
    private void setEmptyView() {
        // Adds the "暂无观众" view only once, even though every response and error calls this. It goes
        // into the list's parent so that setEmptyView can switch between the two.
        if (listView.getRefreshableView().getEmptyView() == null) {
            View view = EmptyListLayoutUtils.getEmptyView(layoutInflater, R.drawable.empty_ic_find, "暂无观众");
            ((ViewGroup) listView.getParent()).addView(view);
            listView.setEmptyView(view);
        }
    }


    /**
     * 加载观众列表
     */
    private void loadData() {
        ApiParam param = new ApiParam(Url.ALI_LIVE_VISITOR, VideoVisitorResponse.class);
        param.putParam("iid", bindIid);
        param.putParam("roomNo", roomNo);
        param.putParam("pageNo", pageNo);
        ApiRequest request = new ApiRequest(param, new MyResponseListener<VideoVisitorResponse>(this) {
            @Override
            public void onResponse(VideoVisitorResponse response) {
                super.onResponse(response);
                // The empty view is installed only after the first reply, so it never shows before
                // any data has arrived.
                setEmptyView();
                listView.onRefreshComplete();
                if (response.isSuccess()) {
                    if (response.getT() != null) {
                        // A non-empty page moves to the next page and sets the footer back to Idle
                        // so scrolling can load more. An empty page sets TheEnd, which makes
                        // onLastItemVisible ignore later calls. Example: page 1 and page 2 return
                        // 20 viewers each, so pageNo becomes 3; an empty page 3 leaves pageNo at 3
                        // and ends loading.
                        if (response.getT().size() > 0) {
                            pageNo++;
                            loadingFooter.setState(LoadingFooter.State.Idle);
                        } else {
                            loadingFooter.setState(LoadingFooter.State.TheEnd, 500);
                        }
                        if (isRefresh) {
                            // A refresh swaps in the response's list object itself, so the adapter
                            // must get the new reference through setList.
                            items = response.getT();
                        } else {
                            // Load-more appends to the existing list; if there is no list yet, the
                            // response list is adopted.
                            if (items != null) {
                                items.addAll(response.getT());
                            } else {
                                items = response.getT();
                            }

                        }
                        if (visitorsAdapter != null) {
                            visitorsAdapter.setList(items);
                        }
                    } else {
                        // On a refresh, a reply with no list clears the viewers already shown
                        // instead of keeping stale rows.
                        if (isRefresh && items != null) {
                            items.clear();
                            visitorsAdapter.notifyDataSetChanged();
                        }
                        loadingFooter.setState(LoadingFooter.State.TheEnd, 500);
                    }
                    isRefresh = false;
                } else {
                    // On a failed reply, the footer goes back to Idle so the next scroll to the
                    // end retries; isRefresh keeps its value, so a failed refresh still replaces
                    // the list on retry.
                    loadingFooter.setState(LoadingFooter.State.Idle);
                }
            }
        }, new MyResponseErrorListener(this) {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                setEmptyView();
                listView.onRefreshComplete();
                // Network errors get the same recovery as a failed reply, with the footer change
                // delayed by 500 ms.
                loadingFooter.setState(LoadingFooter.State.Idle, 500);
            }
        });
        executeRequest(request, false);
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // Both flags are set before the request because the response callback reads them to choose
        // between replacing and appending.
        isRefresh = true;
        pageNo = 1;
        loadData();
    }

    @Override
    public void onLastItemVisible() {
        // Skips the call while a page is already loading or after the end has been reached, so a
        // repeated last-item callback sends no duplicate requests.
        if (loadingFooter.getState() == LoadingFooter.State.Loading
                || loadingFooter.getState() == LoadingFooter.State.TheEnd) {
            return;
        }
        // Loading is set before the request goes out, so any further last-item callbacks return
        // early until the response resets the footer.
        loadingFooter.setState(LoadingFooter.State.Loading);
        loadData();
    }
}
