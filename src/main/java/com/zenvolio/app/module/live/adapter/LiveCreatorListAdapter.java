/*
 * Shows one full-width row that hands the whole role list to a single LiveItemCreatorHolder. The
 * holder is built from the creator_item_live layout. On bind, the row is first stretched across
 * every column of a staggered grid, and then the holder gets the list, the activity and the screen
 * info from BaseUtils.
 */
package com.zenvolio.app.module.live.adapter;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenvolio.app.R;
import com.zenvolio.app.module.live.holder.LiveItemCreatorHolder;
import com.zenvolio.core.activity.SuperActivity;
import com.zenvolio.core.network.restful.api.request.account.UserRole;
import com.zenvolio.core.util.BaseUtils;

import java.util.List;

/**
 * 创建者列表
 *
 */
public class LiveCreatorListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<UserRole> roleList;
    private LayoutInflater layoutInflater;
    private SuperActivity context;

    /**
     * 构造器
     *
     * @param context
     */
    public LiveCreatorListAdapter(SuperActivity context, List<UserRole> roleList) {
        this.roleList = roleList;
        this.context = context;
        layoutInflater = LayoutInflater.from(context);

    }

    @Override
    public int getItemCount() {
        // The count is fixed at 1, whatever roleList holds (even empty), because the holder lays
        // out the whole list inside its single row.
        return 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = layoutInflater.inflate(R.layout.creator_item_live, parent, false);
        return new LiveItemCreatorHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        LiveItemCreatorHolder creatorHolder = (LiveItemCreatorHolder) holder;
        // This must run before the holder binds. The span change needs the RecyclerView to use a
        // StaggeredGridLayoutManager, or the cast in setFullView fails.
        setFullView(creatorHolder.rootView, true);
        creatorHolder.onBindViewHolder(roleList, context, BaseUtils.getScreenInfo(context));
    }

    /**
     * 设置是否占满整行
     *
     * @param isFull
     */
    public void setFullView(View view, boolean isFull) {
        // These params were created by the parent during inflate(..., parent, false). They are
        // StaggeredGridLayoutManager.LayoutParams only when that parent uses a staggered grid.
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        ((StaggeredGridLayoutManager.LayoutParams) layoutParams).setFullSpan(isFull);
        view.setLayoutParams(layoutParams);
    }

}
