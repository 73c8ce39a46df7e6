/*
 * Shows a live room: its title, its anchors and assistants, its posts, and a panel of recommended
 * items. onCreate starts the room request and the posts request at once, and the two responses can
 * arrive in either order. The feed shows no rows until the room data (liveInfo) is set, because
 * each row binds with it. A successful room load fills the title, both role lists and the
 * fragment, then requests the recommendations. A publisher chosen elsewhere arrives as a local
 * broadcast and reloads the posts filtered to that publisher. A reward goes from a dialog to an
 * order request to a WeChat payment, whose result comes back through call.
 */
package com.zenvolio.app.module.live.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zenvolio.app.R;
import com.zenvolio.app.config.Url;
import com.zenvolio.app.module.live.adapter.LiveCreatorListAdapter;
import com.zenvolio.app.module.live.adapter.LiveRoleListAdapter;
import com.zenvolio.app.module.live.bean.LiveInfo;
import com.zenvolio.app.module.live.bean.LiveItem;
import com.zenvolio.app.module.live.bean.response.LiveItemListResponse;
import com.zenvolio.app.module.live.fragment.RecommendFragment;
import com.zenvolio.app.module.live.holder.LiveItemContentHolder;
import com.zenvolio.app.network.restful.api.request.order.PayOrderCreateResponse;
import com.zenvolio.core.BaseApplication;
import com.zenvolio.core.activity.AppBarActivity;
import com.zenvolio.core.network.restful.api.AbstractResponse;
import com.zenvolio.core.network.restful.api.ApiParam;
import com.zenvolio.core.network.restful.api.ApiRequest;
import com.zenvolio.core.network.restful.api.ApiResponse;
import com.zenvolio.core.network.restful.api.MyResponseErrorListener;
import com.zenvolio.core.network.restful.api.MyResponseListener;
import com.zenvolio.core.network.restful.api.request.account.UserRole;
import com.zenvolio.core.openapi.wechat.PayCallback;
import com.zenvolio.core.openapi.wechat.WeixinPayUtils;
import com.zenvolio.core.openapi.wechat.WeixinShareUtils;
import com.zenvolio.core.util.BaseUtils;
import com.zenvolio.core.util.MyGsonUtils;
import com.zenvolio.core.util.share.BaseShareDialog;
import com.zenvolio.core.video.bean.BusinessItem;
import com.zenvolio.core.view.dialog.EditTextDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/**
 * A live room's feed: its creators, a filter by publisher, the posts, and the panel of what the
 * room recommends (the app bar's right text).
 */
public class LiveContentListActivity extends AppBarActivity implements PayCallback {

    /**
     * Read once from the "id" extra, defaulting to 0. param adds it to every request built through
     * it.
     */
    private long liveId;
    /**
     * Null until loadLive succeeds, and the feed's item count depends on it.
     */
    private LiveInfo liveInfo;
    /**
     * 0 means no publisher filter: loadItems then sends no publisherRid.
     */
    private long publisherRid;
    /**
     * Replaced in full by each successful loadItems; delLiveItem removes single posts.
     */
    private final List<LiveItem> items = new ArrayList<>();
    /**
     * One list shared by both role adapters and rebuilt on each successful loadLive.
     */
    private final List<UserRole> roles = new ArrayList<>();
    private RecyclerView feed;
    private RecommendFragment recommendFragment;

    /** the room's own data, the posts aside */
    public static class LiveResponse extends ApiResponse {
        private LiveInfo t;
    }

    public static class RecommendsResponse extends ApiResponse {
        private List<BusinessItem> t;
    }

    /**
     * A broadcast without "publisher_rid" sets the value to 0, which clears the filter on reload.
     */
    private final BroadcastReceiver publisherChosen = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            publisherRid = intent.getLongExtra("publisher_rid", 0);
            loadItems();
        }
    };

    /**
     * The room id goes into the "id" extra, which onCreate reads back.
     */
    public static Intent newIntent(Context context, long liveId) {
        return new Intent(context, LiveContentListActivity.class).putExtra("id", liveId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_content_list);
        liveId = getIntent().getLongExtra("id", 0);
        setAppBarRightText("推荐");
        feed = (RecyclerView) findViewById(R.id.liveItems);
        // A one-column vertical staggered grid behaves as a plain vertical list.
        feed.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));
        feed.setAdapter(new RecyclerView.Adapter<LiveItemContentHolder>() {
            @Override
            public LiveItemContentHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new LiveItemContentHolder(LiveContentListActivity.this,
                        LayoutInflater.from(LiveContentListActivity.this).inflate(R.layout.item_live_content, parent, false));
            }

            @Override
            public void onBindViewHolder(LiveItemContentHolder holder, int position) {
                holder.bind(items.get(position), liveInfo);
            }

            @Override
            public int getItemCount() {
                // Reports no rows while liveInfo is null, so onBindViewHolder never runs without
                // it. Posts that load first stay hidden until loadLive notifies the adapter.
                return liveInfo == null ? 0 : items.size();
            }
        });
        // Both role lists get their own one-column layout managers now; their adapters are set
        // when the room loads.
        for (int id : new int[]{R.id.liveCreators, R.id.liveRoles})
            ((RecyclerView) findViewById(id)).setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));
        recommendFragment = new RecommendFragment();
        // commitNow attaches the fragment right away, so it exists before loadLive's response
        // calls setLiveInfo or setRecommendList on it.
        getSupportFragmentManager().beginTransaction().add(R.id.recommendLayout, recommendFragment).commitNow();
        // Registered until onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(publisherChosen, new IntentFilter("action_publisher_choose"));
        // loadLive and loadItems run in parallel; the liveInfo check in getItemCount handles
        // either order.
        loadLive();
        loadItems();
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(publisherChosen);
        super.onDestroy();
    }

    /**
     * Builds the request parameters for a URL and response class and always adds liveId; callers
     * add anything else.
     */
    private ApiParam param(String url, Class<? extends AbstractResponse> response) {
        ApiParam param = new ApiParam();
        param.setUrl(url);
        param.setResponseClazz(response);
        param.putParam("liveId", liveId);
        return param;
    }

    private void loadLive() {
        executeRequest(new ApiRequest<>(param(Url.LIVE_GET, LiveResponse.class), new MyResponseListener<LiveResponse>(this) {
            @Override
            public void onResponse(LiveResponse response) {
                super.onResponse(response);
                // On failure nothing changes: liveInfo stays null and the feed stays empty.
                if (!response.isSuccess())
                    return;
                liveInfo = response.t;
                setAppBarTitle(liveInfo.getTitle());
                roles.clear();
                // Anchors are added before assistants, so they come first in both role lists.
                addRoles(liveInfo.getAnchors(), 1);
                addRoles(liveInfo.getAssistant(), 2);
                ((RecyclerView) findViewById(R.id.liveCreators)).setAdapter(new LiveCreatorListAdapter(LiveContentListActivity.this, roles));
                ((RecyclerView) findViewById(R.id.liveRoles)).setAdapter(new LiveRoleListAdapter(LiveContentListActivity.this, roles));
                recommendFragment.setLiveInfo(liveInfo);
                feed.getAdapter().notifyDataSetChanged();
                // Recommendations are requested only after the room has loaded, so the fragment
                // already has liveInfo when they arrive.
                loadRecommends();
            }
        }, new MyResponseErrorListener(this)), true);
    }

    /**
     * The room's anchors (level 1) or assistants (level 2), as JSON [{rid, img, name}].
     */
    private void addRoles(String json, int level) {
        // A null or empty string adds no roles.
        if (TextUtils.isEmpty(json))
            return;
        // Renames the keys to the UserRole fields, for example {"rid":5,"img":"a.png","name":"x"}
        // at level 2 becomes {"id":5,"imgPath":"a.png","nickname":"x","level":2}.
        for (JsonElement element : MyGsonUtils.gson.fromJson(json, JsonArray.class)) {
            JsonObject person = element.getAsJsonObject();
            JsonObject role = new JsonObject();
            // A missing key gives null from get, which Gson's JsonObject.add stores as JsonNull.
            role.add("id", person.get("rid"));
            role.add("imgPath", person.get("img"));
            role.add("nickname", person.get("name"));
            role.addProperty("level", level);
            roles.add(MyGsonUtils.gson.fromJson(role, UserRole.class));
        }
    }

    /**
     * The posts, of the chosen publisher only when one is chosen.
     */
    private void loadItems() {
        ApiParam param = param(Url.LIVE_ITEM_LIST, LiveItemListResponse.class);
        // The filter is sent only when a publisher has been chosen.
        if (publisherRid != 0)
            param.putParam("publisherRid", publisherRid);
        executeRequest(new ApiRequest<>(param, new MyResponseListener<LiveItemListResponse>(this) {
            @Override
            public void onResponse(LiveItemListResponse response) {
                super.onResponse(response);
                if (response.isSuccess() && response.getT() != null) {
                    // Clearing first makes a filtered reload replace the posts instead of adding
                    // to them.
                    items.clear();
                    items.addAll(response.getT());
                    feed.getAdapter().notifyDataSetChanged();
                }
            }
        }, new MyResponseErrorListener(this)), false);
    }

    private void loadRecommends() {
        executeRequest(new ApiRequest<>(param(Url.LIVE_RECOMMEND_LIST, RecommendsResponse.class), new MyResponseListener<RecommendsResponse>(this) {
            @Override
            public void onResponse(RecommendsResponse response) {
                super.onResponse(response);
                // Failure keeps the fragment's current list.
                if (response.isSuccess())
                    recommendFragment.setRecommendList(response.t);
            }
        }, new MyResponseErrorListener(this)), false);
    }

    @Override
    public void onAppBarRightClick() {
        // Opens the recommendation panel; closeRecommendLayout hides it again.
        findViewById(R.id.recommendLayout).setVisibility(View.VISIBLE);
    }

    public void closeRecommendLayout() {
        findViewById(R.id.recommendLayout).setVisibility(View.GONE);
    }

    /**
     * @param op 2: the room no longer recommends the item
     */
    public void updateRecommends(BusinessItem item, int op) {
        // Sends the item's type and key with the operation, then reloads the whole list on success
        // so the panel matches the server.
        ApiParam param = param(Url.LIVE_RECOMMEND_UPDATE, ApiResponse.class);
        param.putParam("type", item.getType());
        param.putParam("key", item.getKey());
        param.putParam("op", op);
        executeRequest(new ApiRequest<>(param, new MyResponseListener<ApiResponse>(this) {
            @Override
            public void onResponse(ApiResponse response) {
                super.onResponse(response);
                if (response.isSuccess())
                    loadRecommends();
            }
        }, new MyResponseErrorListener(this)), true);
    }

    /**
     * Removes the post only from the local list, matched by equals; no request is sent here.
     */
    public void delLiveItem(LiveItem item) {
        items.remove(item);
        feed.getAdapter().notifyDataSetChanged();
    }

    /**
     * Rewards the post's sender with an amount paid through WeChat.
     */
    public void rewardDialog(final LiveItem item) {
        final EditTextDialog dialog = new EditTextDialog(this);
        dialog.setTitle("打赏" + item.getSenderName());
        dialog.setHint("输入金额");
        dialog.setLeftBtn(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setRightBtn(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty input is ignored, and the dialog stays open.
                if (dialog.getInputText().isEmpty())
                    return;
                dialog.dismiss();
                // The text is passed on as typed, as the reward amount.
                reward(item, dialog.getInputText());
            }
        });
        dialog.show();
    }

    private void reward(LiveItem item, String money) {
        // The order is made for the current user's role under bindIid, with its id and nickname.
        UserRole role = BaseApplication.getCurrentUserRole(bindIid);
        // Sent below as a JSON string, for example {"money":"5","receiver":<sender id>}.
        JsonObject property = new JsonObject();
        property.addProperty("money", money);
        property.addProperty("receiver", item.getSenderId());
        ApiParam param = new ApiParam();
        param.setUrl(Url.ORDER_CREATE_WITH_PAY_PARAMS);
        param.setResponseClazz(PayOrderCreateResponse.class);
        param.putParam("iid", bindIid);
        param.putParam("orderType", 17);
        param.putParam("rid", role.getId());
        // TimeZone.getRawOffset is in milliseconds and ignores daylight saving; UTC+8 gives
        // 28800000.
        param.putParam("timeZone", TimeZone.getDefault().getRawOffset());
        param.putParam("keys", item.getId());
        param.putParam("remark", "打赏");
        param.putParam("payType", 2);
        param.putParam("name", role.getNickname());
        param.putParam("ridSecret", BaseShareDialog.createRidSecret());
        param.putParam("property", property.toString());
        executeRequest(new ApiRequest<>(param, new MyResponseListener<PayOrderCreateResponse>(this) {
            @Override
            public void onResponse(PayOrderCreateResponse response) {
                super.onResponse(response);
                if (response.isSuccess()) {
                    // Registers this screen as the payment callback before the payment starts, so
                    // the result reaches call.
                    WeixinShareUtils.getInstance().setPayCallBack(LiveContentListActivity.this);
                    // Builds the payment request from the response's ret1, ret, timestamp and sign
                    // fields; the first two arguments are null.
                    new WeixinPayUtils().payReq(null, null, response.getRet1(), response.getRet(), response.getTimestamp(), response.getSign());
                }
            }
        }, new MyResponseErrorListener(this)), true);
    }

    @Override
    public void call(int errCode) {
        // errCode 0 shows the success toast, and any other code shows the failure toast.
        BaseUtils.showToast(this, errCode == 0 ? "打赏成功" : "打赏失败");
    }
}
