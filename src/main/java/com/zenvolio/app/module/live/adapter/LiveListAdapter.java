/*
 * Turns a list of LiveInfo into rows, each a plain ViewHolder over item_live_list. On every bind
 * it fills the title, a formatted start time and the poster. It also installs a click listener
 * that opens H5LiveDetailActivity for that room's id. The room page is started from the fragment,
 * so request 101 comes back to the fragment and not to the activity.
 */
package com.zenvolio.app.module.live.adapter;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zenvolio.app.R;
import com.zenvolio.app.module.live.activity.H5LiveDetailActivity;
import com.zenvolio.app.module.live.bean.LiveInfo;
import com.zenvolio.core.activity.SuperActivity;
import com.zenvolio.core.util.CommonTimeUtils;

import java.util.List;

/**
 * The rows of the live list: poster, title and start; a row opens the room's page (request 101).
 */
public class LiveListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final SuperActivity activity;
    private final Fragment fragment;
    /**
     * The list is held by reference, so the owner must notify this adapter after changing it.
     */
    private final List<LiveInfo> lives;

    public LiveListAdapter(SuperActivity activity, Fragment fragment, List<LiveInfo> lives) {
        this.activity = activity;
        this.fragment = fragment;
        this.lives = lives;
    }

    @Override
    public int getItemCount() {
        return lives.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // RecyclerView.ViewHolder is abstract, hence the empty anonymous subclass; views are
        // looked up again on each bind rather than cached.
        return new RecyclerView.ViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_live_list, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // final so the click listener below can capture this row's room.
        final LiveInfo live = lives.get(position);
        View row = holder.itemView;
        ((TextView) row.findViewById(R.id.tvTitle)).setText(live.getTitle());
        ((TextView) row.findViewById(R.id.tvTime)).setText(CommonTimeUtils.formatTime(live.getStartTime()) + " 开播");
        Glide.with(activity).load(live.getPoster()).placeholder(R.color.default_img).centerCrop()
                .into((ImageView) row.findViewById(R.id.ivImage));
        // A fresh listener is set on every bind, so a recycled row opens the room it now shows and
        // not the one it showed before.
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment.startActivityForResult(H5LiveDetailActivity.newIntent(activity, live.getId()), 101);
            }
        });
    }
}
