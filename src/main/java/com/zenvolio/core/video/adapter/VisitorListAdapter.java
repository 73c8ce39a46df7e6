/*
 * Feeds a list widget with visitor rows, each showing a round avatar and a nickname taken from a
 * UserRole. getView inflates a row only when no recycled view is offered, and getViewHolder caches
 * the row's two child views in its tag so recycled rows skip the lookups. The avatar URL is passed
 * through transformImageUrl with a 46 dp square size. Glide then loads it into the holder's image
 * view with a circle crop and a placeholder.
 */
package com.zenvolio.core.video.adapter;

import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zenvolio.core.R;
import com.zenvolio.core.image.glide.transformation.CircleCropTransformation;
import com.zenvolio.core.network.restful.api.request.account.UserRole;
import com.zenvolio.core.util.BaseUtils;
import com.zenvolio.core.util.DeviceUtils;
import com.zenvolio.core.view.CircleImageView;

import java.util.List;

public class VisitorListAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<UserRole> visitors;
    private FragmentActivity currentActivity;

    public VisitorListAdapter(FragmentActivity activity, List<UserRole> visitors) {
        this.inflater = LayoutInflater.from(activity);
        this.currentActivity=activity;
        this.visitors = visitors;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the adapter can exist before visitors are known.
        return visitors!=null?visitors.size():0;
    }

    @Override
    public UserRole getItem(int position) {
        return visitors.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(
                    R.layout.dialog_list_item_video_visitor,
                    parent, false);
        }
        UserRole visitor = getItem(position);
        // Runs after the inflate above, because a freshly inflated row has no tag yet and gets its
        // holder created here.
        ViewHolder holder = getViewHolder(convertView);
        Glide.with(currentActivity)
                .load(BaseUtils.transformImageUrl(visitor.getImgPath(), DeviceUtils.dip2px(46), DeviceUtils.dip2px(46)))
                .placeholder(R.drawable.placeholder_avatar144)
                .bitmapTransform(new CircleCropTransformation(currentActivity))
                .into(holder.avatarIv);
        holder.nicknameTv.setText(visitor.getNickname());
        return convertView;
    }

    private ViewHolder getViewHolder(View convertView) {
        // The tag is null on a fresh row; a recycled row comes back with the holder stored on it
        // earlier.
        ViewHolder holder = (ViewHolder) convertView.getTag();
        if (holder == null) {
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }
        return holder;
    }

    static class ViewHolder {
        CircleImageView avatarIv;
        TextView nicknameTv;

        public ViewHolder(View convertView) {
            avatarIv = (CircleImageView) convertView.findViewById(R.id.avatarIv);
            nicknameTv = (TextView) convertView.findViewById(R.id.nicknameTv);
        }

    }
}
