/*
 * Shows the home page in a staggered grid: the first rows follow pageShow, one per section, and
 * when the last section is the flow tabs (type 40) they continue with one row per flowContents
 * entry and end with a single load-state row. Section types map to view types, and only flow rows
 * take one column while every other row spans the full width. The owning HomeFragment receives tab
 * picks, likes and requests for more, and banner rolling is driven through stopBannerRoll and
 * startBannerRoll.
 */
package com.zenvolio.app.module.base.homepage.adapter;

import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zenvolio.app.R;
import com.zenvolio.app.module.base.homepage.bean.HomeFlowContent;
import com.zenvolio.app.module.base.homepage.bean.HomeItemContent;
import com.zenvolio.app.module.base.homepage.bean.HomeTypeContent;
import com.zenvolio.app.module.base.homepage.fragment.HomeFragment;
import com.zenvolio.app.module.base.homepage.holder.HomeLiveHolder;
import com.zenvolio.app.module.base.homepage.holder.HomeNoteHolder;
import com.zenvolio.app.module.base.homepage.holder.HomeSalesCampaignHolder;
import com.zenvolio.app.module.base.homepage.holder.OutDoorBaseHolder;
import com.zenvolio.app.module.camp.holder.CampItemAdvPager;
import com.zenvolio.core.activity.SuperActivity;
import com.zenvolio.core.image.glide.transformation.RoundedCornersTransformation;
import com.zenvolio.core.image.glide.transformation.TransformationUtils;
import com.zenvolio.core.util.DeviceUtils;
import com.zenvolio.core.util.protocol.ProtocolHandleManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The home page: its sections ("page show") by type, one card each: 1 a banner of the items'
 * images, 25 a note, 29 a sales campaign, 30 lives; other types show nothing. A last section of
 * type 40 is the bar of flow tabs, followed by the chosen tab's flow in two columns and a row
 * telling whether more is loading.
 */
public class HomeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Section types and view types share one number space, so the view-type constants 6, 20 and 21
     * must stay distinct from the section types returned unchanged (1, 25, 29, 30) and from 0.
     */
    private static final int TYPE_NONE = 0;
    private static final int TYPE_BANNER = 1;
    public static final int TYPE_NOTE = 25;
    public static final int TYPE_SALES_CAMPAIGN = 29;
    private static final int TYPE_LIVE = 30;
    /**
     * Type 40 adds flow rows only as the last section; elsewhere it still shows a tab bar but
     * nothing after it.
     */
    public static final int TYPE_TABS = 40;
    /** the item view types of the flow rows, which the home page's spacing knows */
    public static final int VIEW_FLOW = 6;
    public static final int VIEW_LOAD_STATE = 20;
    public static final int VIEW_TABS = 21;

    private final SuperActivity activity;
    private final HomeFragment fragment;
    private final LayoutInflater inflater;
    private final RoundedCornersTransformation roundedCorners;
    /**
     * Every banner pager bound so far, kept without duplicates so rolling can stop and restart
     * together; only releaseBanners clears it.
     */
    private final List<CampItemAdvPager> banners = new ArrayList<>();
    private List<HomeTypeContent> pageShow = new ArrayList<>();
    private List<HomeFlowContent> flowContents = new ArrayList<>();
    /**
     * Index of the chosen flow tab; reset to 0 whenever new sections arrive.
     */
    private int selectedTab;
    /**
     * hasNextPage and isLoadError only change the text and tap handling of the load-state row.
     */
    private boolean hasNextPage;
    private boolean isLoadError;

    public HomeAdapter(SuperActivity activity, HomeFragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
        inflater = LayoutInflater.from(activity);
        roundedCorners = new RoundedCornersTransformation(Glide.get(activity).getBitmapPool(),
                DeviceUtils.dip2px(8), TransformationUtils.CornerType.ALL);
    }

    public List<HomeTypeContent> getPageShow() {
        return pageShow;
    }

    /**
     * New sections drop the old flows and tab choice, since those belonged to the old tab bar.
     */
    public void setPageShow(List<HomeTypeContent> pageShow) {
        this.pageShow = pageShow;
        selectedTab = 0;
        flowContents = new ArrayList<>();
        notifyDataSetChanged();
    }

    public int getPageShowSize() {
        return pageShow.size();
    }

    /**
     * @return 40 when the page ends with the flow tabs, else -1
     */
    public int getTabType() {
        // Only the last section is checked, so flow rows exist only while the tab bar ends the
        // page; an empty page gives -1.
        return !pageShow.isEmpty() && pageShow.get(pageShow.size() - 1).getType() == TYPE_TABS ? TYPE_TABS : -1;
    }

    public void setFlowContents(List<HomeFlowContent> flowContents) {
        this.flowContents = flowContents;
        notifyDataSetChanged();
    }

    public boolean isHasNextPage() {
        return hasNextPage;
    }

    public void setHasNextPage(boolean hasNextPage) {
        this.hasNextPage = hasNextPage;
        notifyLoadState();
    }

    public void setIsLoadError(boolean isLoadError) {
        this.isLoadError = isLoadError;
        notifyLoadState();
    }

    /**
     * The load-state row is the last row and exists only with the tab bar, so without it there is
     * nothing to refresh.
     */
    private void notifyLoadState() {
        if (getTabType() == TYPE_TABS)
            notifyItemChanged(getItemCount() - 1);
    }

    /**
     * Marks the tab chosen in the bar that sticks to the top.
     */
    public void selectTab(int position) {
        selectedTab = position;
        // pageShow.size() - 1 is the tab bar's row when the page ends with it, so only that row
        // rebinds to show the new choice.
        notifyItemChanged(pageShow.size() - 1);
    }

    /**
     * The banners stop rolling.
     */
    public void stopBannerRoll() {
        for (CampItemAdvPager banner : banners)
            banner.stopRoll();
    }

    /**
     * The banners on screen roll again when the home page shows again.
     */
    public void startBannerRoll() {
        // Only pagers still attached to a window restart; detached ones stay stopped until
        // bindBanner starts them on their next bind.
        for (CampItemAdvPager banner : banners)
            if (banner.isAttachedToWindow())
                banner.startRoll();
    }

    public void releaseBanners() {
        stopBannerRoll();
        banners.clear();
    }

    /**
     * @return the section at the position, or null for the flow rows
     */
    public Object getItem(int position) {
        return position < pageShow.size() ? pageShow.get(position) : null;
    }

    @Override
    public int getItemCount() {
        // Example: three sections ending with the tab bar and four flows give 3 + 4 + 1 = 8 rows:
        // sections at 0 to 2, flows at 3 to 6, load state at 7. Without the tab bar the count is
        // just the sections.
        return pageShow.size() + (getTabType() == TYPE_TABS ? flowContents.size() + 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // Past the sections only the last row is the load state; every other one is a flow.
        if (position >= pageShow.size())
            return position == getItemCount() - 1 ? VIEW_LOAD_STATE : VIEW_FLOW;
        int type = pageShow.get(position).getType();
        switch (type) {
            case TYPE_TABS:
                return VIEW_TABS;
            case TYPE_BANNER:
            case TYPE_NOTE:
            case TYPE_SALES_CAMPAIGN:
            case TYPE_LIVE:
                return type;
            default:
                // Unknown section types get TYPE_NONE, which onCreateViewHolder answers with an
                // empty View.
                return TYPE_NONE;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_BANNER:
                return new OutDoorBaseHolder(inflater.inflate(R.layout.item_home_banner, parent, false));
            case TYPE_NOTE:
                return new HomeNoteHolder(inflater.inflate(R.layout.item_home_note, parent, false));
            case TYPE_SALES_CAMPAIGN:
                return new HomeSalesCampaignHolder(inflater.inflate(R.layout.item_home_sales_campaign, parent, false));
            case TYPE_LIVE:
                return new HomeLiveHolder(inflater.inflate(R.layout.item_home_live, parent, false));
            case VIEW_TABS:
                return new OutDoorBaseHolder(inflater.inflate(R.layout.item_home_tabs, parent, false));
            case VIEW_FLOW:
                return new OutDoorBaseHolder(inflater.inflate(R.layout.item_home_flow, parent, false));
            case VIEW_LOAD_STATE:
                return new OutDoorBaseHolder(inflater.inflate(R.layout.item_home_load_state, parent, false));
            default:
                return new OutDoorBaseHolder(new View(activity));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        int viewType = getItemViewType(position);
        ViewGroup.LayoutParams params = viewHolder.itemView.getLayoutParams();
        // Set on every bind because holders are reused between flow and full-width rows.
        if (params instanceof StaggeredGridLayoutManager.LayoutParams)
            ((StaggeredGridLayoutManager.LayoutParams) params).setFullSpan(viewType != VIEW_FLOW);
        OutDoorBaseHolder holder = (OutDoorBaseHolder) viewHolder;
        if (viewType == VIEW_FLOW) {
            // Flow rows index flowContents from 0 after the sections, so position 4 with three
            // sections reads flow 1.
            bindFlow(holder, flowContents.get(position - pageShow.size()));
            return;
        }
        if (viewType == VIEW_LOAD_STATE) {
            bindLoadState(holder);
            return;
        }
        HomeTypeContent content = pageShow.get(position);
        switch (viewType) {
            case TYPE_BANNER:
                // The banner layout's root must itself be the CampItemAdvPager for this cast.
                bindBanner((CampItemAdvPager) holder.rootView, content);
                break;
            case TYPE_NOTE:
                bindNote((HomeNoteHolder) holder, content);
                break;
            case TYPE_SALES_CAMPAIGN:
                ((HomeSalesCampaignHolder) holder).onBindViewHolder(content, activity, roundedCorners);
                break;
            case TYPE_LIVE:
                ((HomeLiveHolder) holder).onBindViewHolder(content, activity, roundedCorners);
                break;
            case VIEW_TABS:
                bindTabs((TabLayout) holder.rootView.findViewById(R.id.home_tabs), content);
                break;
        }
        // Runs for every section row, the tab bar and empty rows included; bindFooter skips
        // holders whose view has no title.
        bindFooter(holder, content);
    }

    /**
     * The section's footer text runs the footer's action.
     */
    private void bindFooter(OutDoorBaseHolder holder, final HomeTypeContent content) {
        // The empty View for unknown types, and any layout without R.id.title, has no title to
        // fill.
        if (holder.title == null)
            return;
        // Hidden when desc is empty or the title absent, so a reused holder does not keep an old
        // footer.
        boolean shown = content.getTitle() != null && !TextUtils.isEmpty(content.getTitle().getDesc());
        holder.title.setVisibility(shown ? View.VISIBLE : View.GONE);
        if (shown) {
            holder.title.setText(content.getTitle().getDesc());
            holder.title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ProtocolHandleManager.handleEvent(activity, content.getTitle().getAction());
                }
            });
        }
    }

    private void bindBanner(CampItemAdvPager banner, HomeTypeContent content) {
        List<String> images = new ArrayList<>();
        if (content.getContent() != null) {
            for (HomeItemContent item : content.getContent())
                images.add(item.getImage());
        }
        // Rolling starts on each bind, and the contains check keeps a rebound pager from being
        // listed twice.
        banner.setAdvs(images, content.getPercent());
        banner.startRoll();
        if (!banners.contains(banner))
            banners.add(banner);
    }

    private void bindNote(final HomeNoteHolder holder, HomeTypeContent content) {
        holder.onBindViewHolder(this, content, activity, roundedCorners);
        // Only the first item of a note section gets the like handler; a section without items
        // gets none.
        if (content.getContent() == null || content.getContent().isEmpty())
            return;
        final HomeItemContent item = content.getContent().get(0);
        holder.tvFavoriteSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an item not yet liked starts a like; the fragment gets the row's current
                // adapter position and a key built from the id, such as home_12 for id 12.
                if (!item.isPraise())
                    fragment.basePraiseAction(item, holder.getAdapterPosition(), "home_" + item.getId());
            }
        });
    }

    private void bindTabs(TabLayout tabs, HomeTypeContent content) {
        // Old listeners go before the tabs are cleared and rebuilt, and the new one is added only
        // after, so rebuilding reports no tab change to the fragment.
        tabs.clearOnTabSelectedListeners();
        tabs.removeAllTabs();
        for (int i = 0; i < content.getContent().size(); i++) {
            TabLayout.Tab tab = tabs.newTab().setCustomView(R.layout.home_tab_layout_text);
            ((TextView) tab.getCustomView().findViewById(R.id.title)).setText(content.getContent().get(i).getTitle().toUpperCase());
            // The tab at selectedTab is added as selected, which restores the choice after a
            // rebind.
            tabs.addTab(tab, i == selectedTab);
        }
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Stored here so later rebinds keep the picked tab before the fragment is told.
                selectedTab = tab.getPosition();
                fragment.selectTab(selectedTab, false);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    private void bindFlow(OutDoorBaseHolder holder, final HomeFlowContent flow) {
        holder.title.setText(flow.getTitle());
        Glide.with(activity).load(flow.getImage()).placeholder(R.color.default_img).centerCrop()
                .into((ImageView) holder.rootView.findViewById(R.id.flow_image));
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProtocolHandleManager.handleEvent(activity, flow.getAction());
            }
        });
    }

    private void bindLoadState(OutDoorBaseHolder holder) {
        // No next page wins over an error; an error with a next page offers a retry; otherwise
        // more is loading.
        holder.title.setText(!hasNextPage ? "没有更多了" : isLoadError ? "加载失败，点击重试" : "正在加载...");
        // Only a failed load with more pages is tappable; other states clear the listener so a
        // reused row cannot retry.
        holder.rootView.setOnClickListener(!hasNextPage || !isLoadError ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the error first rebinds this row to the loading text before the
                // fragment asks for the next page.
                setIsLoadError(false);
                fragment.typeContentMore();
            }
        });
    }
}
