/*
 * Shows a pull-to-refresh list of the items the current user has joined, for the category given by
 * from; 3 and 10 get special handling. onViewCreated reads from back out of the arguments,
 * attaches an empty OrderAdapter and calls loadMyTrackList, which also runs on every pull. The
 * request sends from as type, together with the current iid and the id of that iid's role. Its
 * response either replaces the adapter's entities or falls back to an empty-state view. Tapping a
 * row opens TripRoadDetailActivity with fields copied from the tapped OrderItem.
 */
package com.zenvolio.app.module.ai.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.zenvolio.app.R;
import com.zenvolio.app.config.Url;
import com.zenvolio.app.module.ai.activity.TripRoadDetailActivity;
import com.zenvolio.app.module.ai.bean.response.MyTripRoadListResponse;
import com.zenvolio.app.module.outdoors.bean.OrderItem;
import com.zenvolio.core.BaseApplication;
import com.zenvolio.core.adapter.SuperAdapter;
import com.zenvolio.core.fragment.SuperFragment;
import com.zenvolio.core.image.glide.transformation.RoundedCornersTransformation;
import com.zenvolio.core.network.restful.api.ApiParam;
import com.zenvolio.core.network.restful.api.ApiRequest;
import com.zenvolio.core.network.restful.api.MyResponseErrorListener;
import com.zenvolio.core.network.restful.api.MyResponseListener;
import com.zenvolio.core.util.DeviceUtils;
import com.zenvolio.core.util.EmptyListLayoutUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

/**
 * 参加的探路列表
 */

public class MyTripRoadListFragment extends SuperFragment implements AdapterView.OnItemClickListener{
    private OrderAdapter adapter;
    private PullToRefreshListView listView;

    /**
     * Category code that is sent to the server as type and that also picks the detail id and the
     * empty-state wording.
     */
    private int from ;

    /**
     * Also writes from into a fresh arguments bundle, which replaces any arguments set earlier.
     */
    public void setFrom(int from) {
        this.from = from;
        Bundle args = new Bundle();
        args.putInt("from", from);
        setArguments(args);
    }

    private View emptyLayout;

    /**
     * from is kept in the arguments too, so a fragment the system recreates reads it back.
     */
    public static MyTripRoadListFragment newInstance(int from) {

        MyTripRoadListFragment fragment = new MyTripRoadListFragment();
        fragment.setFrom(from);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_trip_road_list, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Read from the arguments rather than the field, so a recreated fragment still has it; the
        // arguments must be non-null, which newInstance and setFrom guarantee.
        from = getArguments().getInt("from");
        listView =(PullToRefreshListView) view.findViewById(R.id.listview);
        // The adapter starts with no entities, and the first successful response fills it.
        adapter = new OrderAdapter(activity, null);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                loadMyTrackList();
            }
        });

        // The empty-state text uses 活动 when from is 3 and 赛事 for every other value, 10 included.
        emptyLayout= EmptyListLayoutUtils.getEmptyView(getActivity().getLayoutInflater(), R.drawable.empty_ic_find, String.format("你还没参加过%s", from == 3 ? "活动" : "赛事"));
        loadMyTrackList();
    }

    private void loadMyTrackList() {
        ApiParam param=new ApiParam();
        param.setUrl(Url.MY_TRIP_ROAD_JOINLIST);
        param.setResponseClazz(MyTripRoadListResponse.class);
        param.putParam("type",from);
        param.putParam("iid", BaseApplication.getCurrentIid());
        param.putParam("rid",BaseApplication.getCurrentUserRole(BaseApplication.getCurrentIid()).getId());
        ApiRequest request=new ApiRequest<MyTripRoadListResponse>(param, new MyResponseListener<MyTripRoadListResponse>(activity){
            @Override
            public void onResponse(MyTripRoadListResponse response) {
                super.onResponse(response);
                // The pull indicator is stopped on every outcome, success, server failure or
                // network error, so a refresh never stays spinning.
                listView.onRefreshComplete();
                if (response.isSuccess()) {
                    // Old rows are cleared before new ones are added, so each load replaces the
                    // list instead of appending to it.
                    adapter.clearEntities();
                    if(response.getData() != null && response.getData().size()>0){
                       adapter.addEntities(response.getData());
                    }else{
                        // The empty view is only attached here and on failure, and it stays
                        // attached, so the ListView shows it whenever the adapter is empty.
                        listView.setEmptyView(emptyLayout);
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    listView.setEmptyView(emptyLayout);
                }
            }
        }, new MyResponseErrorListener(activity){
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                listView.onRefreshComplete();
                listView.setEmptyView(emptyLayout);
            }
        });
        activity.executeRequest(request,false);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        	OrderItem item = (OrderItem) parent.getAdapter().getItem(position);
            Intent intent = new Intent(activity, TripRoadDetailActivity.class);
            // The description is desc1 and desc2 joined by a single space, so "Sat 9:00" and "12
            // joined" give "Sat 9:00 12 joined".
            String desc = item.getDesc1() + " " + item.getDesc2();
            // Which id is sent depends on from: 3 sends the item key, 10 sends the provider id,
            // and any other value sends no id extra at all.
            if (from==3){
                intent.putExtra("id", item.getKey());
            } else if (from==10){
                intent.putExtra("id", item.getProviderId());
            }
            intent.putExtra("title",item.getTitle());
            intent.putExtra("type", from);
            intent.putExtra("tripId",item.getTripId());
            intent.putExtra("totalPrice",item.getTotalPrice());
            intent.putExtra("desc",desc);
            activity.startActivity(intent);
    }




    /**
     * Row adapter that reuses convertView through a Holder stored in the view's tag.
     */
    public class OrderAdapter extends SuperAdapter<OrderItem> {

        public OrderAdapter(Context context, List<OrderItem> entities) {
            super(context, entities);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            OrderItem item = getItem(position);
            Holder h = null;
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.item_trip_road_list, null);
                h = new Holder(convertView);
                convertView.setTag(h);
            }
            // The tag is read on both paths, so a recycled row and a newly inflated row are filled
            // the same way.
            h = (Holder) convertView.getTag();

            h.tvTitle.setText(item.getTitle());
            if (!TextUtils.isEmpty(item.getDesc1())) {
                // Every occurrence of the text null is removed, so "09:00-null" is shown as
                // "09:00-".
                h.tvTime.setText(item.getDesc1().replaceAll("null", ""));
                h.dateIcon.setVisibility(View.VISIBLE);
            } else {
                h.tvTime.setText("");
                // INVISIBLE rather than GONE keeps the icon's space in the row layout.
                h.dateIcon.setVisibility(View.INVISIBLE);
            }
            if (!TextUtils.isEmpty(item.getDesc2())) {
                h.tvCount.setText(item.getDesc2());
                h.personIcon.setVisibility(View.VISIBLE);
            } else {
                h.tvCount.setText("");
                h.personIcon.setVisibility(View.INVISIBLE);
            }
            // A new 7dp rounded-corner transformation is built on each bind, using Glide's shared
            // bitmap pool; the placeholder shows until the image arrives.
            Glide.with(MyTripRoadListFragment.this.getContext()).load(item.getImage()).placeholder(R.drawable.placeholder_rounded_corners_21px).bitmapTransform(new RoundedCornersTransformation(Glide.get(MyTripRoadListFragment.this.getContext()).getBitmapPool(), DeviceUtils.dip2px(7))).into(h.ivPoster);


            return convertView;
        }
    }

    /**
     * Caches a row's child views so that getView does not repeat findViewById on recycled rows.
     */
    static class Holder {
        private final ImageView ivPoster;
        private final TextView tvTitle;
        private final TextView tvTime;
        private final TextView tvCount;
        private ImageView dateIcon;
        private ImageView personIcon;

        Holder(View v) {
            ivPoster = (ImageView) v.findViewById(R.id.iv_poster);
            tvTitle = (TextView) v.findViewById(R.id.tv_title);
            tvTime = (TextView) v.findViewById(R.id.tv_time);
            tvCount = (TextView) v.findViewById(R.id.tv_count);
            dateIcon = (ImageView) v.findViewById(R.id.date_icon);
            personIcon = (ImageView) v.findViewById(R.id.person_icon);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK with request code 100 is handled, and it only redraws the current
        // entities without requesting new data.
        if (resultCode==activity.RESULT_OK){
            if (requestCode== 100){
                adapter.notifyDataSetChanged();
            }
        }
    }
}
