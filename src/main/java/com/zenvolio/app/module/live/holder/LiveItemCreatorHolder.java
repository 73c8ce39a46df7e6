/*
 * Binds a horizontal strip of creator avatars and lets the user pick one. onBindViewHolder gives
 * each creator one 82dp column in a single row, which the surrounding horizontal scroll view can
 * scroll, then attaches a fresh LiveCreatorAdapter over the given list. Each cell draws the
 * avatar, the nickname and a role label chosen by level and seller flag. A tap rewrites the seller
 * flag on every UserRole in that shared list and then redraws.
 */
package com.zenvolio.app.module.live.holder;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zenvolio.app.R;
import com.zenvolio.app.util.common.BaseUtils;
import com.zenvolio.app.util.common.DeviceUtils;
import com.zenvolio.app.view.common.ScrollListenerHorizontalScrollView;
import com.zenvolio.core.activity.SuperActivity;
import com.zenvolio.core.image.glide.transformation.CircleCropTransformation;
import com.zenvolio.core.network.restful.api.request.account.UserRole;
import com.zenvolio.core.view.CircleImageView;
import com.zenvolio.core.view.MyGridView;

import java.util.List;

public class LiveItemCreatorHolder extends RecyclerView.ViewHolder {

    public final MyGridView gridView;
    public final ScrollListenerHorizontalScrollView scrollView;

    public View rootView;

    public LiveItemCreatorHolder(View view) {
        super(view);
        this.rootView = view;
        gridView = (MyGridView) view.findViewById(R.id.gridView);
        scrollView = (ScrollListenerHorizontalScrollView) view.findViewById(R.id.scrollView);
    }

    /**
     * Example: four creators give a grid width of dip2px(82) times 4 and four columns. A null or
     * empty list keeps the old layout params and column count, and the adapter shows no cells.
     */
    public void onBindViewHolder(List<UserRole> creatorList, SuperActivity context, DisplayMetrics dm) {
        // A new adapter is built on every bind, so the selection lives only in the UserRole
        // objects, not in the adapter.
        LiveCreatorAdapter creatorAdapter = new LiveCreatorAdapter(context, creatorList);
        ViewGroup.LayoutParams params = gridView.getLayoutParams();
        if (creatorList != null && creatorList.size() > 0) {
            int size = creatorList.size();
            params.width = DeviceUtils.dip2px(82) * size;
            gridView.setLayoutParams(params);
            gridView.setNumColumns(size);
        }
        gridView.setAdapter(creatorAdapter);
    }

    private class LiveCreatorAdapter extends BaseAdapter {

        private SuperActivity context;
        private LayoutInflater inflater;
        private List<UserRole> creators;

        /**
         * Keeps the caller's list itself, and clicks change the seller flags on its elements.
         */
        public LiveCreatorAdapter(SuperActivity context, List<UserRole> creators) {
            this.creators = creators;
            this.context = context;
            this.inflater = LayoutInflater.from(context);

        }

        @Override
        public int getCount() {
            if (creators != null  && creators.size() > 0) {
                return creators.size();
            }
            return 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            return 3;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            Holder holder = null;
            // A null convertView gets a new layout and a new Holder, which tags itself on the
            // view; a reused view returns that Holder from its tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.dialog_list_item_live_creator, parent, false);
                holder = new Holder(convertView);
            } else {
                holder = (Holder) convertView.getTag();
            }

            final UserRole creator = creators.get(position);
            // Loads the avatar cropped to a circle, requesting an image sized at 64dp in pixels on
            // both sides.
            Glide.with(context).load(BaseUtils.transformImageUrl(creator.getImgPath(),com.zenvolio.core.util.DeviceUtils.dip2px(64),com.zenvolio.core.util.DeviceUtils.dip2px(64))).placeholder(R.drawable.placeholder_avatar144).bitmapTransform(new CircleCropTransformation(context)).into(holder.avatarIv);
            holder.nicknameTv.setText(creator.getNickname());
            Integer labelId = null;
            // Level 1 uses the anchor label and any other level the assistant label. The seller
            // flag picks the selected border and label over the unselected ones.
            if (creator.getLevel() == 1) {
                if (creator.isSeller()) {
                    holder.avatarIv.setBorderColor(Color.parseColor("#00c000"));
                    labelId = R.drawable.live_anchor_selected;
                } else {
                    holder.avatarIv.setBorderColor(Color.parseColor("#9193af"));
                    labelId = R.drawable.live_anchor_unselected;
                }
            } else {
                if (creator.isSeller()) {
                    holder.avatarIv.setBorderColor(Color.parseColor("#00c000"));
                    labelId = R.drawable.live_assistant_selected;
                } else {
                    holder.avatarIv.setBorderColor(Color.parseColor("#9193af"));
                    labelId = R.drawable.live_assistant_unselected;
                }
            }

            Glide.with(context).load(labelId).centerCrop().into(holder.labelIv);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the tapped creator as seller and clears the flag on every other entry,
                    // matching by id. Several entries sharing that id would all be marked.
                    for (UserRole role : creators) {
                        if (role.getId() == creator.getId()) {
                            role.setSeller(true);
                        } else {
                            role.setSeller(false);
                        }
                    }
                    // Redraws every cell so borders and labels follow the new flags.
                    notifyDataSetChanged();
                }
            });

            return convertView;
        }
    }

    class Holder {
        View rootView;
        CircleImageView avatarIv;
        ImageView labelIv;
        TextView nicknameTv;

        /**
         * Stores itself as the view's tag, which getView reads back when the view is reused.
         */
        public Holder(View convertView) {
            convertView.setTag(this);
            rootView = convertView.findViewById(R.id.rootView);
            avatarIv = (CircleImageView) convertView.findViewById(R.id.avatarIv);
            labelIv = (ImageView) convertView.findViewById(R.id.labelIv);
            nicknameTv = (TextView) convertView.findViewById(R.id.nickname_tv);
        }
    }
}
