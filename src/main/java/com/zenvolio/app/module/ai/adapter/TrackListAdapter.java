/*
 * Binds a list of TrackListItem values into a RecyclerView. It hands each row's display to
 * TrackListItemHolder.showData, together with the activity and a rounded-corner transformation.
 * The list is replaced as a whole through setList, which redraws every row, and until then the
 * adapter reports zero items.
 */
package com.zenvolio.app.module.ai.adapter;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.zenvolio.app.R;
import com.zenvolio.app.module.ai.bean.TrackListItem;
import com.zenvolio.app.module.ai.holder.TrackListItemHolder;
import com.zenvolio.core.image.glide.transformation.RoundedCornersTransformation;
import com.zenvolio.core.util.DeviceUtils;

import java.util.List;

public class TrackListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<TrackListItem> list;

    private Activity activity;

    private LayoutInflater layoutInflater;

    /**
     * Created once in the constructor with a 10dp radius and shared by every row, so binding a row
     * does not allocate a new transformation.
     */
    private RoundedCornersTransformation transformation;

    public void setList(List<TrackListItem> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    public TrackListAdapter(Activity activity) {
        this.activity = activity;
        layoutInflater = activity.getLayoutInflater();
        transformation = new RoundedCornersTransformation(Glide.get
                (activity).getBitmapPool(), DeviceUtils.dip2px(10));
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = layoutInflater.inflate(R.layout.item_track_list, null);

        return new TrackListItemHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Only TrackListItemHolder rows are bound, and onCreateViewHolder never creates any other
        // kind.
        if (holder instanceof TrackListItemHolder) {
            TrackListItemHolder trackHolder = (TrackListItemHolder) holder;
            trackHolder.showData(list.get(position), activity, transformation);
        }
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }
}
