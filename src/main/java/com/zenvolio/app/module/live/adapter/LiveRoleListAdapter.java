/*
 * Shows one full-width row that passes the complete role list to a single LiveItemRoleHolder built
 * from the role_item_live layout. Binding first makes the row span all columns of a staggered
 * grid. It then gives the holder the list, the activity and BaseUtils screen info.
 */
package com.zenvolio.app.module.live.adapter;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenvolio.app.R;
import com.zenvolio.app.module.live.holder.LiveItemRoleHolder;
import com.zenvolio.core.activity.SuperActivity;
import com.zenvolio.core.network.restful.api.request.account.UserRole;
import com.zenvolio.core.util.BaseUtils;

import java.util.List;

/**
 * 身份列表
 *
 */
public class LiveRoleListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<UserRole> roleList;
    private LayoutInflater layoutInflater;
    private SuperActivity context;

    /**
     * 构造器
     *
     * @param context
     */
    public LiveRoleListAdapter(SuperActivity context, List<UserRole> roleList) {
        this.roleList = roleList;
        this.context = context;
        layoutInflater = LayoutInflater.from(context);

    }

    @Override
    public int getItemCount() {
        // The count is always 1, even for an empty list, since the single holder draws every role
        // itself.
        return 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = layoutInflater.inflate(R.layout.role_item_live, parent, false);
        return new LiveItemRoleHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        LiveItemRoleHolder roleHolder = (LiveItemRoleHolder) holder;
        // This is called before binding the holder. The RecyclerView's layout manager must be a
        // StaggeredGridLayoutManager for setFullView's cast to succeed.
        setFullView(roleHolder.rootView, true);
        roleHolder.onBindViewHolder(roleList, context, BaseUtils.getScreenInfo(context));
    }

    /**
     * 设置是否占满整行
     *
     * @param isFull
     */
    public void setFullView(View view, boolean isFull) {
        // The parent set these params at inflate time, so their concrete type depends on that
        // parent's layout manager.
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        ((StaggeredGridLayoutManager.LayoutParams) layoutParams).setFullSpan(isFull);
        view.setLayoutParams(layoutParams);
    }

}
