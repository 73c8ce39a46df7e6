/*
 * Shows a host activity's list of recommended items in one of two layouts, picked by comparing
 * screen height to width: a paged strip of inflated item views when the screen is taller than
 * wide, and a scrolling list otherwise. Item clicks turn each item into an action on the host,
 * which is either VideoPlayNewVersionActivity or AliLiveRecorderActivity, and the recorder host
 * can also add or delete items. Additions and deletions go to the server as the whole edited list,
 * and only a successful reply replaces recommendList and redraws through setRecommendList.
 * onCreateView must run first, because the views and adapters that setRecommendList uses are
 * created there.
 */
package com.zenvolio.core.video.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.zenvolio.core.R;
import com.zenvolio.core.bean.OperateAction;
import com.zenvolio.core.config.Url;
import com.zenvolio.core.fragment.SuperFragment;
import com.zenvolio.core.network.restful.api.ApiParam;
import com.zenvolio.core.network.restful.api.ApiRequest;
import com.zenvolio.core.network.restful.api.MyResponseErrorListener;
import com.zenvolio.core.network.restful.api.MyResponseListener;
import com.zenvolio.core.util.AesUtils;
import com.zenvolio.core.util.BaseUtils;
import com.zenvolio.core.util.DeviceUtils;
import com.zenvolio.core.util.MyGsonUtils;
import com.zenvolio.core.video.activity.VideoPlayNewVersionActivity;
import com.zenvolio.core.video.bean.VideoBusinessItem;
import com.zenvolio.core.video.live.AliLiveRecorderActivity;
import com.zenvolio.core.video.live.request.VideoStoreRecommendResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Behaviour depends on the runtime type of the inherited activity field: most actions run only for
 * VideoPlayNewVersionActivity, while editing controls and delete icons appear only for
 * AliLiveRecorderActivity.
 */
public class VideoRecommendFragment extends SuperFragment{

    private ViewPager viewPager;

    /**
     * Page views for the portrait pager. The ViewPagerAdapter holds this same list object, so
     * clearing and refilling it here and then notifying the adapter is enough to change the pages.
     */
    private List<View> listViews = new ArrayList<View>();
    private ViewPagerAdapter adapter;
    /**
     * Landscape list adapter; it reads recommendList directly, so notifying it after recommendList
     * changes is all the refresh it needs.
     */
    private StoreAdapter storeAdapter;

    /**
     * Empty-state views, shown when the list is null or empty: emptyTv for the portrait layout and
     * emptyTvLp for the landscape one.
     */
    private View emptyTv;
    private View emptyTvLp;

    private ListView listView;

    /**
     * May be null, because setRecommendList stores whatever it is given; the adapters and
     * updateListData treat null as an empty list.
     */
    public List<VideoBusinessItem> recommendList=new ArrayList<>();

    /**
     * Sent as the roomNo parameter with every add or delete request in updateListData.
     */
    private String roomNo;

    public void setRoomNo(String roomNo) {
        this.roomNo = roomNo;
    }

    /**
     * Stores the list, rebuilds the portrait pages or refreshes the landscape list, and swaps
     * between each layout's content and empty views. Calling it before onCreateView fails, since
     * rootView, emptyTv and adapter are assigned only there.
     */
    public void setRecommendList(List<VideoBusinessItem> list){
        this.recommendList = list;
        // Pages are cleared on every call, even in landscape or with an empty list, so the pager
        // never keeps views for items that were dropped.
        listViews.clear();
        if(recommendList!=null&&recommendList.size()>0) {
            // Landscape is taken to mean height less than width. Landscape only toggles views and
            // notifies storeAdapter; no page views are inflated.
            if(DeviceUtils.getScreenHeight()<DeviceUtils.getScreenWidth()){
                emptyTvLp.setVisibility(View.GONE);
                rootView.findViewById(R.id.coverViewLp).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.flBottomLp).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.coverView).setVisibility(View.GONE);
                rootView.findViewById(R.id.flBottom).setVisibility(View.GONE);
                if(storeAdapter!=null) {
                    storeAdapter.notifyDataSetChanged();
                }
            }else{
                emptyTv.setVisibility(View.GONE);
                rootView.findViewById(R.id.coverViewLp).setVisibility(View.GONE);
                rootView.findViewById(R.id.flBottomLp).setVisibility(View.GONE);
                rootView.findViewById(R.id.coverView).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.flBottom).setVisibility(View.VISIBLE);
                // One page is inflated per item, in list order; with three items the pager shows
                // three pages, indexed 0 to 2.
                for (int i = 0; i < recommendList.size(); i++) {
                    final VideoBusinessItem businessItem = recommendList.get(i);
                    View view = LayoutInflater.from(getActivity()).inflate(R.layout.video_recommend_item, null);
                    // In the player host, type 1 and type 4 items build an OperateAction and pass
                    // it to startWindowVideo, and type 5 opens courseware. Other types ignore the
                    // click.
                    if(activity instanceof VideoPlayNewVersionActivity) {
                        view.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Type 1 sends aid 20 with the title as con, and a JSON parameter
                                // whose actId is the key parsed as a long.
                                if(businessItem.getType()==1) {
                                    OperateAction oa = new OperateAction();
                                    oa.setAid(20);
                                    oa.setCon(businessItem.getTitle());
                                    JSONObject param = new JSONObject();
                                    try {
                                        // A key that is not a number throws NumberFormatException.
                                        // The catch shows an error toast and returns before
                                        // startWindowVideo, so no half-built action is sent.
                                        param.put("actId",Long.parseLong(businessItem.getKey()));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        BaseUtils.showToast(activity, "数据错误");
                                        return;
                                    }
                                    oa.setP(param.toString());
                                    ((VideoPlayNewVersionActivity)activity).startWindowVideo(oa);
                                }else if(businessItem.getType()==4){
                                    OperateAction oa = new OperateAction();
                                    oa.setAid(26);
                                    JSONObject param = new JSONObject();
                                    try {
                                        // Type 4 passes the key, parsed as a long, together with
                                        // the item's iid to AesUtils.encryptGoodsId and stores the
                                        // result as goodsId under aid 26. Any exception from the
                                        // parse or that call shows the error toast and stops the
                                        // click.
                                        param.put("goodsId", AesUtils.encryptGoodsId(Long.parseLong(businessItem.getKey()),businessItem.getIid()));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        BaseUtils.showToast(activity,"数据错误");
                                        return;
                                    }
                                    oa.setP(param.toString());
                                    ((VideoPlayNewVersionActivity)activity).startWindowVideo(oa);
                                }else if(businessItem.getType()==5){
                                    ((VideoPlayNewVersionActivity) activity).closeRecommendLayout();
                                    // Type 5 closes the recommend layout first, then opens the
                                    // courseware whose id is the key read as a long.
                                    long coursewareId = Long.valueOf(businessItem.getKey());
                                    ((VideoPlayNewVersionActivity) activity).showCourseware(coursewareId);
                                }
                            }
                        });

                    }
                    // The view is added before its children are bound; it is the same object
                    // either way, so the page shows the bound content.
                    listViews.add(view);
                    ImageView ivImage = (ImageView) view.findViewById(R.id.ivImage);
                    TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
                    TextView tvDesc = (TextView) view.findViewById(R.id.tvDesc);
                    ImageView ivDel = (ImageView) view.findViewById(R.id.ivDel);
                    // Recorder host: the delete icon is shown, and a click on the item only reacts
                    // to type 5, opening courseware the same way the player host does.
                    if (activity instanceof AliLiveRecorderActivity) {
                        ivDel.setVisibility(View.VISIBLE);
                        view.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if(businessItem.getType()==5){
                                    ((AliLiveRecorderActivity)activity).closeRecommendLayout();
                                    long coursewareId = Long.valueOf(businessItem.getKey());
                                    ((AliLiveRecorderActivity)activity).showCourseware(coursewareId);
                                }
                            }
                        });
                    }
                    // Attached for every host, but it acts only in the recorder host, where it
                    // removes this item on the server using action 2.
                    ivDel.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (activity instanceof AliLiveRecorderActivity) {
                                updateListData(businessItem,2);
                            }
                        }
                    });
                    tvTitle.setText(businessItem.getTitle());
                    tvDesc.setText(businessItem.getDesc());
                    // Type 5 images load from their URL unchanged. All other types go through
                    // BaseUtils.transformImageUrl with 111.33f by 74.33f before Glide loads them,
                    // and both paths use a colour placeholder and centre crop.
                    if(businessItem.getType()==5){
                        Glide
                                .with(activity)
                                .load(businessItem.getImage())
                                .placeholder(R.color.default_img)
                                .centerCrop()
                                .into(ivImage);
                    }else{
                        Glide
                                .with(activity)
                                .load(BaseUtils.transformImageUrl(businessItem.getImage(), 111.33f, 74.33f))
                                .placeholder(R.color.default_img)
                                .centerCrop()
                                .into(ivImage);
                    }
                }
            }
            // The pager is notified after both branches, even in landscape, where the pages were
            // just cleared; in portrait this shows the newly inflated pages.
            adapter.notifyDataSetChanged();
        }else{
            // Empty or null list: the current orientation's adapter is refreshed so old rows or
            // pages disappear, and its empty view is shown. The content containers keep whatever
            // visibility they had.
            if(DeviceUtils.getScreenHeight()<DeviceUtils.getScreenWidth()){
                if(storeAdapter!=null) {
                    storeAdapter.notifyDataSetChanged();
                }
                emptyTvLp.setVisibility(View.VISIBLE);
            }else{
                if(adapter!=null) {
                    adapter.notifyDataSetChanged();
                }
                emptyTv.setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * Toggles the same layout pair as setRecommendList without touching the data. The portrait
     * pager is not refreshed here.
     */
    public void showView(){
        if(DeviceUtils.getScreenHeight()<DeviceUtils.getScreenWidth()){
            rootView.findViewById(R.id.coverViewLp).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.flBottomLp).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.coverView).setVisibility(View.GONE);
            rootView.findViewById(R.id.flBottom).setVisibility(View.GONE);
            if(storeAdapter!=null) {
                storeAdapter.notifyDataSetChanged();
            }
        }else{
            rootView.findViewById(R.id.coverViewLp).setVisibility(View.GONE);
            rootView.findViewById(R.id.flBottomLp).setVisibility(View.GONE);
            rootView.findViewById(R.id.coverView).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.flBottom).setVisibility(View.VISIBLE);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Everything the other methods use (rootView, listView, viewPager, emptyTv, emptyTvLp and
        // both adapters) is assigned during this call.
        rootView = inflater.inflate(R.layout.fragment_video_recommend, container, false);
        // The portrait cover closes the recommend layout through its own listener, while the
        // landscape cover routes through onClick, which performs the same close.
        rootView.findViewById(R.id.coverView).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activity instanceof VideoPlayNewVersionActivity) {
                    ((VideoPlayNewVersionActivity) activity).closeRecommendLayout();
                } else if (activity instanceof AliLiveRecorderActivity) {
                    ((AliLiveRecorderActivity) activity).closeRecommendLayout();
                }
            }
        });
        rootView.findViewById(R.id.coverViewLp).setOnClickListener(this);
        // The add-item toolbars, for both orientations, are shown only in the recorder host;
        // otherwise they keep their layout-defined visibility.
        if (activity instanceof AliLiveRecorderActivity) {
            rootView.findViewById(R.id.storeToolLl).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.storeToolLlLp).setVisibility(View.VISIBLE);
        }
        // The landscape bottom panel is resized to a square whose side equals the screen width,
        // for example 1920 by 1920 on a screen 1920 pixels wide.
        View flBottomLp = rootView.findViewById(R.id.flBottomLp);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) flBottomLp.getLayoutParams();
        layoutParams.width= DeviceUtils.getScreenWidth();
        layoutParams.height= DeviceUtils.getScreenWidth();
        flBottomLp.setLayoutParams(layoutParams);
        listView = (ListView) rootView.findViewById(R.id.listView);
        storeAdapter = new StoreAdapter();
        listView.setAdapter(storeAdapter);
        // Landscape rows act on the same types as the portrait pages. Types 1 and 4 still build
        // their parameters in any host but call startWindowVideo only in the player host, and type
        // 5 opens courseware in either host.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final VideoBusinessItem businessItem = (VideoBusinessItem) parent.getItemAtPosition(position);
                if(businessItem.getType()==1) {
                    OperateAction oa = new OperateAction();
                    oa.setAid(20);
                    oa.setCon(businessItem.getTitle());
                    JSONObject param = new JSONObject();
                    try {
                        param.put("actId",Long.parseLong(businessItem.getKey()));
                    } catch (Exception e) {
                        e.printStackTrace();
                        BaseUtils.showToast(activity, "数据错误");
                        return;
                    }
                    oa.setP(param.toString());
                    // In the recorder host the action is built and then dropped without effect.
                    if (activity instanceof VideoPlayNewVersionActivity)
                        ((VideoPlayNewVersionActivity)activity).startWindowVideo(oa);
                }else if(businessItem.getType()==4){
                    OperateAction oa = new OperateAction();
                    oa.setAid(26);
                    JSONObject param = new JSONObject();
                    try {
                        param.put("goodsId", AesUtils.encryptGoodsId(Long.parseLong(businessItem.getKey()),businessItem.getIid()));
                    } catch (Exception e) {
                        e.printStackTrace();
                        BaseUtils.showToast(activity,"数据错误");
                        return;
                    }
                    oa.setP(param.toString());
                    if (activity instanceof VideoPlayNewVersionActivity)
                        ((VideoPlayNewVersionActivity)activity).startWindowVideo(oa);
                }else if(businessItem.getType()==5){
                    if(activity instanceof VideoPlayNewVersionActivity) {
                        ((VideoPlayNewVersionActivity) activity).closeRecommendLayout();
                        long coursewareId = Long.valueOf(businessItem.getKey());
                        ((VideoPlayNewVersionActivity) activity).showCourseware(coursewareId);
                    }else if(activity instanceof AliLiveRecorderActivity) {
                        ((AliLiveRecorderActivity) activity).closeRecommendLayout();
                        long coursewareId = Long.valueOf(businessItem.getKey());
                        ((AliLiveRecorderActivity) activity).showCourseware(coursewareId);
                    }
                }
            }
        });
        // The pager adapter wraps listViews, which is empty at this point, so no pages exist until
        // setRecommendList fills it.
        viewPager= (ViewPager) rootView.findViewById(R.id.viewPager);
        emptyTv=rootView.findViewById(R.id.emptyTv);
        emptyTvLp=rootView.findViewById(R.id.emptyTvLp);
        // The page-change listener added next has empty callbacks.
        adapter =new ViewPagerAdapter(listViews);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new PageChangeListener());

        // Each add button exists once per orientation, and both copies of a pair share one branch
        // in onClick.
        rootView.findViewById(R.id.addCoursewareTv).setOnClickListener(this);
        rootView.findViewById(R.id.addCoursewareTvLp).setOnClickListener(this);
        rootView.findViewById(R.id.addStoreTv).setOnClickListener(this);
        rootView.findViewById(R.id.addStoreTvLp).setOnClickListener(this);
        rootView.findViewById(R.id.addStoreActivityTv).setOnClickListener(this);
        rootView.findViewById(R.id.addStoreActivityTvLp).setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onClick(View view) {
        // Ids not handled here fall through to SuperFragment.onClick.
        int id = view.getId();
        if (id == R.id.coverView || id == R.id.coverViewLp) {
            if (activity instanceof VideoPlayNewVersionActivity) {
                ((VideoPlayNewVersionActivity) activity).closeRecommendLayout();
            } else if (activity instanceof AliLiveRecorderActivity) {
                ((AliLiveRecorderActivity) activity).closeRecommendLayout();
            }
        } else if (id == R.id.addCoursewareTv || id == R.id.addCoursewareTvLp) {
            // The three add buttons pass 5, 4 and 1 to showStoreLayout, the same codes the item
            // handlers branch on, and act only in the recorder host.
            if (activity instanceof AliLiveRecorderActivity) {
                ((AliLiveRecorderActivity) activity).showStoreLayout(5);
            }
        } else if (id == R.id.addStoreTv || id == R.id.addStoreTvLp) {
            if (activity instanceof AliLiveRecorderActivity) {
                ((AliLiveRecorderActivity) activity).showStoreLayout(4);
            }
        } else if (id == R.id.addStoreActivityTv || id == R.id.addStoreActivityTvLp) {
            if (activity instanceof AliLiveRecorderActivity) {
                ((AliLiveRecorderActivity) activity).showStoreLayout(1);
            }
        } else {
            super.onClick(view);
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result with request code 103 is handled: the "data" extra is parsed with Gson
        // as one VideoBusinessItem and added through updateListData.
        if(Activity.RESULT_OK == resultCode){
            if(requestCode==103){
                VideoBusinessItem item = MyGsonUtils.gson.fromJson(data.getStringExtra("data"),VideoBusinessItem.class);
                updateListData(item,1);
            }
        }
    }

    /**
     * Null items are ignored; any other item is added, or moved to the end if its key is already
     * present, once the server accepts the new list.
     */
    public void addStoreData(VideoBusinessItem item){
        if(item!=null){
            updateListData(item,1);
        }
    }

    /**
     * action 1 adds item and any other value removes it, matched by key. The edit is made on a
     * copy, and the copy becomes recommendList only after a successful response, so a failed
     * request leaves the shown list unchanged.
     */
    private void updateListData(VideoBusinessItem item,int action){
        // Copying lets the whole edited list be sent without changing the list that the adapters
        // are reading while the request is in flight.
        final List<VideoBusinessItem> tempData = recommendList == null ? new ArrayList<VideoBusinessItem>() : new ArrayList(recommendList);
        if (tempData != null && tempData.size() > 0) {
            for (VideoBusinessItem businessItem : tempData) {
                // Only the first entry with an equal key is removed, and item.getKey() must be
                // non-null because equals is called on it. The break right after the removal also
                // keeps the for-each loop from continuing over the changed list.
                if (item.getKey().equals(businessItem.getKey())) {
                    tempData.remove(businessItem);
                    break;
                }
            }
        }
        // Removing any entry with the same key first means an add cannot duplicate a key. For
        // example, [A(k1), B(k2)] plus B'(k2) gives [A, B'], and deleting A gives [B].
        if (action == 1) {
            tempData.add(item);
        }
        // The server receives the full resulting list as JSON, not just the changed item, so it
        // replaces the room's recommendations as a whole.
        String recommends = MyGsonUtils.toJson(tempData);
        ApiParam param = new ApiParam();
        param.setUrl(Url.VIDEO_CREATE_RECOMMEND);
        param.setResponseClazz(VideoStoreRecommendResponse.class);
        param.putParam("roomNo", roomNo);
        param.putParam("recommends", recommends);

        // The error listener only defers to MyResponseErrorListener, so on failure no toast is
        // shown here and the list stays as it was.
        executeRequest(new ApiRequest(param, new MyResponseListener<VideoStoreRecommendResponse>(activity) {
            @Override
            public void onResponse(VideoStoreRecommendResponse response) {
                super.onResponse(response);
                if (response.isSuccess()) {
                    // Assigning tempData and then passing it to setRecommendList redraws the
                    // current orientation's layout, and a success toast then names whether an add
                    // or a delete was made.
                    recommendList= tempData;
                    setRecommendList(recommendList);
                    if (action == 1) {
                        BaseUtils.showToast(activity,"推荐添加成功");
                    } else {
                        BaseUtils.showToast(activity,"推荐删除成功");
                    }
                }
            }
        }, new MyResponseErrorListener(activity) {
            @Override
            public void onErrorResponse(VolleyError e) {
                super.onErrorResponse(e);
            }
        }));
    }


    /**
     * Serves the pre-inflated views in listViews directly as pages; the views are not recycled.
     */
    private class ViewPagerAdapter extends PagerAdapter{
        private List<View> list;

        public ViewPagerAdapter(List<View> list) {
            this.list=list;
        }

        @Override
        public int getCount() {
            int count=0;
            if(list!=null){
                count=list.size();
            }
            return count;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Page objects are the views themselves, which is why isViewFromObject compares by
            // identity.
            container.addView(list.get(position));
            return list.get(position);
        }

        // Forces all pages to be rebuilt on notifyDataSetChanged
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return  view == object;
        }
    }

    /**
     * Implements every callback of the interface with an empty body, so changing pages triggers
     * nothing.
     */
    private class PageChangeListener implements ViewPager.OnPageChangeListener{

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

    /**
     * Binds the landscape rows from recommendList at the moment each row is drawn. getItem does no
     * bounds or null check, so it relies on getCount having returned a matching size.
     */
    private class StoreAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            int count = 0;
            if (recommendList != null) {
                count = recommendList.size();
            }
            return count;
        }

        @Override
        public Object getItem(int i) {
            // Also used by the list's item-click listener through getItemAtPosition, which casts
            // the result to VideoBusinessItem.
            return recommendList.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Every row reports id 0; the click listener reads the item by position and ignores
            // the id.
            return 0;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            // Recycled rows are reused, but the title, description, image and delete listener are
            // all bound again below, so a recycled row never keeps the previous row's item.
            if(convertView==null){
                convertView = layoutInflater.inflate(R.layout.video_recommend_item_landscape,viewGroup,false);
            }
            final VideoBusinessItem businessItem = (VideoBusinessItem) getItem(i);
            ImageView ivImage = (ImageView) convertView.findViewById(R.id.ivImage);
            TextView tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
            TextView tvDesc = (TextView) convertView.findViewById(R.id.tvDesc);
            ImageView ivDel = (ImageView) convertView.findViewById(R.id.ivDel);
            // The delete icon is made visible only for the recorder host, and its listener checks
            // the host type again before calling updateListData with action 2.
            if (activity instanceof AliLiveRecorderActivity) {
                ivDel.setVisibility(View.VISIBLE);
            }
            ivDel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (activity instanceof AliLiveRecorderActivity) {
                        updateListData(businessItem,2);
                    }
                }
            });
            tvTitle.setText(businessItem.getTitle());
            tvDesc.setText(businessItem.getDesc());
            // The same image rule as the portrait pages: type 5 uses its URL unchanged, and other
            // types are resized through transformImageUrl to 111.33f by 74.33f.
            if(businessItem.getType()==5){
                Glide
                        .with(activity)
                        .load(businessItem.getImage())
                        .placeholder(R.color.default_img)
                        .centerCrop()
                        .into(ivImage);
            }else{
                Glide
                        .with(activity)
                        .load(BaseUtils.transformImageUrl(businessItem.getImage(), 111.33f, 74.33f))
                        .placeholder(R.color.default_img)
                        .centerCrop()
                        .into(ivImage);
            }
            return convertView;
        }
    }
}
