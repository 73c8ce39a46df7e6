/*
 * Builds a swipeable strip of recommended items for a live room and sends taps on to other
 * screens. setRecommendList inflates one page per BusinessItem into listViews and then tells the
 * adapter to redraw; listViews is the same list object that onCreateView gave the
 * ViewPagerAdapter. Tapping a page opens an event or goods detail screen. The delete icon and the
 * cover view hand their work back to a hosting LiveContentListActivity. setLiveInfo and
 * onCreateView must both run before setRecommendList, because it reads liveInfo and adapter.
 */
package com.zenvolio.app.module.live.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zenvolio.app.R;
import com.zenvolio.app.app.AppApplication;
import com.zenvolio.app.module.live.activity.LiveContentListActivity;
import com.zenvolio.app.module.live.bean.LiveInfo;
import com.zenvolio.app.module.outdoors.activity.EventInfoActivity;
import com.zenvolio.app.module.shopping.activity.GoodsDetailActivity;
import com.zenvolio.app.util.common.BaseUtils;
import com.zenvolio.core.fragment.SuperFragment;
import com.zenvolio.core.video.bean.BusinessItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the recommended business items as swipeable pages. One page view is built per item in
 * setRecommendList.
 */
public class RecommendFragment extends SuperFragment {

    /**
     * Holds the pages in item order. The adapter keeps this same list object, so it is cleared and
     * refilled in place; assigning a new list here would leave the adapter showing the old pages.
     */
    private List<View> listViews = new ArrayList<>();
    /**
     * Holds the list passed to setRecommendList itself, not a copy; a null list is stored as null.
     */
    public List<BusinessItem> recommendList = new ArrayList<>();

    private ViewPager viewPager;
    private ViewPagerAdapter adapter;

    /**
     * setRecommendList reads this to decide who sees the delete icon, so it must be set first.
     */
    private LiveInfo liveInfo;

    public void setLiveInfo(LiveInfo liveInfo) {
        this.liveInfo = liveInfo;
    }

    /**
     * Rebuilds every page from scratch on each call. A null or empty list leaves no pages, and
     * after the redraw at the end the pager shows nothing.
     */
    public void setRecommendList(List<BusinessItem> list) {
        this.recommendList = list;
        listViews.clear();
        if (list != null && list.size() > 0){
            for (int i = 0;i < list.size();i++){
                final BusinessItem bussinessItem = list.get(i);
                // Inflated with the activity's inflater; the ViewPager attaches the page later, in
                // instantiateItem.
                View view = LayoutInflater.from(getActivity()).inflate(R.layout.live_recommend_item, null);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 1: event, 4: goods
                        if (bussinessItem.getType() == 1){
                            // The key is parsed as a long, so it must hold a decimal number or the
                            // tap throws NumberFormatException. Items of any other type do nothing
                            // on tap.
                            Intent intent = new Intent(activity,EventInfoActivity.class);
                            intent.putExtra("id",Long.parseLong(bussinessItem.getKey()));
                            intent.putExtra("extra_title",bussinessItem.getTitle());
                            activity.startActivity(intent);
                        }else  if (bussinessItem.getType() == 4){
                            Intent intent = GoodsDetailActivity.newIntent(activity,Long.parseLong(bussinessItem.getKey()));
                            activity.startActivity(intent);
                        }
                    }
                });

                listViews.add(view);
                ImageView iv = (ImageView) view.findViewById(R.id.ivImage);
                TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
                TextView tvDesc = (TextView) view.findViewById(R.id.tvDesc);
                final ImageView del = (ImageView) view.findViewById(R.id.ivDel);

                // The delete icon shows only when the live's rid equals the user's role id for the
                // activity's bound interest; otherwise it is GONE.
                if (liveInfo.getRid() == AppApplication.getRoleIdByInterestId(activity.getBindIid())){
                    del.setVisibility(View.VISIBLE);
                }else {
                    del.setVisibility(View.GONE);
                }

                del.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Removal is left to the host activity, which gets the item and the code
                        // 2. Outside LiveContentListActivity the tap does nothing.
                        if (activity instanceof LiveContentListActivity){
                            ((LiveContentListActivity) activity).updateRecommends(bussinessItem,2);
                        }
                    }
                });

                tvTitle.setText(bussinessItem.getTitle());
                tvDesc.setText(bussinessItem.getDesc());

                // Requests the thumbnail at the fixed size given here. Glide then centre-crops it
                // into the image view and shows a placeholder colour while it loads.
                String thumbUrl = BaseUtils.transformImageUrl(bussinessItem.getImage(),111.33f,74.33f);
                Glide.with(activity).load(thumbUrl).placeholder(R.color.default_img).centerCrop().into(iv);
            }
        }
        // Because getItemPosition returns POSITION_NONE, this drops and re-creates every page, so
        // the new views replace the old ones.
        adapter.notifyDataSetChanged();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_live_recommend,container,false);
        // Tapping the cover view closes the recommend panel through the host activity.
        rootView.findViewById(R.id.coverView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (activity instanceof LiveContentListActivity){
                    ((LiveContentListActivity) activity).closeRecommendLayout();
                }
            }
        });
        viewPager = (ViewPager) rootView.findViewById(R.id.viewPager);
        // The adapter wraps listViews itself rather than a copy, which is what lets
        // setRecommendList update it in place.
        adapter = new ViewPagerAdapter(listViews);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new PageChangeListener());

        return rootView;
    }

    // 定义 ViewPager 适配器
    private class ViewPagerAdapter extends PagerAdapter {

        private List<View> list;

        // 构造函数
        public ViewPagerAdapter(List<View> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            return list == null?0:list.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The page key is the view itself, which isViewFromObject and destroyItem both rely
            // on.
            container.addView(list.get(position));
            return list.get(position);
        }

        @Override
        public int getItemPosition(Object object) {
            // Reports every page as gone so the ViewPager rebuilds them all on
            // notifyDataSetChanged; otherwise the replaced views would stay on screen.
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    private class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
        }
    }

}
