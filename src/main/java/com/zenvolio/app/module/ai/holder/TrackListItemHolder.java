/*
 * Binds a TrackListItem to a list row. The views are looked up once in the constructor; showData
 * sets the title and time and loads the cover through Glide, showing a placeholder color while it
 * loads and applying the caller's rounded-corner transformation.
 */
package com.zenvolio.app.module.ai.holder;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zenvolio.app.R;
import com.zenvolio.app.module.ai.bean.TrackListItem;
import com.zenvolio.core.image.glide.transformation.RoundedCornersTransformation;

/**
 * A row of the track list: the track's cover, title and time.
 */
public class TrackListItemHolder extends RecyclerView.ViewHolder {

    private final ImageView cover;
    private final TextView title;
    private final TextView time;

    public TrackListItemHolder(View view) {
        super(view);
        cover = (ImageView) view.findViewById(R.id.track_cover);
        title = (TextView) view.findViewById(R.id.track_title);
        time = (TextView) view.findViewById(R.id.track_time);
    }

    /**
     * The caller supplies the transformation, so one instance can serve every row.
     */
    public void showData(TrackListItem item, Activity activity, RoundedCornersTransformation transformation) {
        title.setText(item.getTitle());
        time.setText(item.getTime());
        // Glide ties the request to the activity's lifecycle, and into(cover) replaces any earlier
        // load on a recycled row.
        Glide.with(activity).load(item.getCover()).placeholder(R.color.default_img).bitmapTransform(transformation).into(cover);
    }
}
