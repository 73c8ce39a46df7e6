/*
 * Binds a horizontal strip of role filters for a live and broadcasts the choice. The grid holds a
 * leading "all" cell plus one cell per role, all in one row inside a horizontal scroll view. A tap
 * updates the seller flags on the shared UserRole objects and sends a local broadcast with action
 * "action_publisher_choose". Its "publisher_rid" extra carries the picked role's id, or 0 for the
 * all cell. A new LiveRoleAdapter is built on each bind, so the seller flags are what carry a
 * selection from one bind to the next.
 */
package com.zenvolio.app.module.live.holder;

import android.content.Intent;
import android.graphics.Color;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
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

public class LiveItemRoleHolder extends RecyclerView.ViewHolder {

    public final MyGridView gridView;
    public final ScrollListenerHorizontalScrollView scrollView;

    public View rootView;

    public LiveItemRoleHolder(View view) {
        super(view);
        this.rootView = view;
        gridView = (MyGridView) view.findViewById(R.id.gridView);
        scrollView = (ScrollListenerHorizontalScrollView) view.findViewById(R.id.scrollView);
    }

    /**
     * The adapter is recreated on every bind; it takes selectAllRole from the roles' seller flags,
     * so a chosen role stays the only one shown selected. A null or empty list leaves the layout
     * params unchanged and yields no cells, including no "all" cell.
     */
    public void onBindViewHolder(List<UserRole> roleList, SuperActivity context, DisplayMetrics dm) {
        LiveRoleAdapter roleAdapter = new LiveRoleAdapter(context, roleList);
        ViewGroup.LayoutParams params = gridView.getLayoutParams();
        if (roleList != null && roleList.size() > 0) {
            // one extra column for the "all roles" entry
            int size = roleList.size() + 1;
            // Example: three roles give four columns and a width of dip2px(46) times 4.
            params.width = DeviceUtils.dip2px(46) * size;
            gridView.setLayoutParams(params);
            gridView.setNumColumns(size);
        }
        gridView.setAdapter(roleAdapter);
    }

    private class LiveRoleAdapter extends BaseAdapter {

        private SuperActivity context;
        private LayoutInflater inflater;
        /**
         * The caller's list itself; clicks rewrite the seller flags on its elements.
         */
        private List<UserRole> roleList;
        /**
         * The "all" entry shows as selected while no single role is chosen.
         */
        private Boolean selectAllRole = true;

        public LiveRoleAdapter(SuperActivity context, List<UserRole> roleList) {
            this.roleList = roleList;
            this.context = context;
            this.inflater = LayoutInflater.from(context);
            // Example: for roles A and B where only B is flagged, selectAllRole becomes false, so
            // cell 0 draws unselected and B's cell selected.
            if (roleList != null)
                for (UserRole role : roleList)
                    if (role.isSeller())
                        selectAllRole = false;
        }

        @Override
        public int getCount() {
            if (roleList != null  && roleList.size() > 0) {
                // Position 0 is the all cell, and each position p above it shows roleList element
                // p - 1.
                return roleList.size() + 1;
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
            // A null convertView gets a new layout and a Holder that tags itself; a reused view
            // returns that Holder from its tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_live_role_list, parent, false);
                holder = new Holder(convertView);
            } else {
                holder = (Holder) convertView.getTag();
            }
            // Both branches set the visibility of the all icon and of the role layout, because a
            // recycled view may come from the other kind of cell. INVISIBLE keeps the cell's size.
            if (position > 0) {
                holder.allRoleIv.setVisibility(View.INVISIBLE);
                holder.userRoleLl.setVisibility(View.VISIBLE);
                final UserRole userRole = roleList.get(position - 1);
                // Requests a 32 by 32 thumbnail, caches it on disk with DiskCacheStrategy.ALL and
                // draws it cropped to a circle.
                Glide.with(context).load(BaseUtils.transformImageUrl(userRole.getImgPath(), 32.0F, 32.0F)).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.placeholder_me_avatar).centerCrop().bitmapTransform(new CircleCropTransformation(context)).into(holder.avatarIv);
                Integer labelId = null;
                // Level 1 picks the anchor label and any other level the assistant label. The
                // seller flag picks the selected border and label.
                if (userRole.getLevel() == 1) {
                    if (userRole.isSeller()) {
                        holder.avatarIv.setBorderColor(Color.parseColor("#00c000"));
                        labelId = R.drawable.live_anchor_selected;
                    } else {
                        holder.avatarIv.setBorderColor(Color.parseColor("#9193af"));
                        labelId = R.drawable.live_anchor_unselected;
                    }
                } else {
                    if (userRole.isSeller()) {
                        holder.avatarIv.setBorderColor(Color.parseColor("#00c000"));
                        labelId = R.drawable.live_assistant_selected;
                    } else {
                        holder.avatarIv.setBorderColor(Color.parseColor("#9193af"));
                        labelId = R.drawable.live_assistant_unselected;
                    }
                }

                Glide.with(context).load(labelId).centerCrop().into(holder.labelIv);
                // The listener is replaced on each bind, so a reused view always acts for its
                // current position.
                holder.rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Flags only roles whose id matches the tapped one and clears the rest. It
                        // then turns the all cell off before redrawing.
                        for (UserRole role : roleList) {
                            if (role.getId() == userRole.getId()) {
                                role.setSeller(true);
                            } else {
                                role.setSeller(false);
                            }
                        }
                        selectAllRole = false;
                        notifyDataSetChanged();
                        // Sent through LocalBroadcastManager, so only receivers registered in this
                        // process for this action receive it.
                        Intent intent = new Intent("action_publisher_choose");
                        intent.putExtra("publisher_rid", userRole.getId());
                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                    }
                });
            } else {
                holder.allRoleIv.setVisibility(View.VISIBLE);
                holder.userRoleLl.setVisibility(View.INVISIBLE);
                // selectAllRole decides whether the all icon is drawn selected or unselected.
                if (selectAllRole) {
                    Glide.with(context).load(R.drawable.live_all_admin_selected).centerCrop().into(holder.allRoleIv);
                } else {
                    Glide.with(context).load(R.drawable.live_all_admin_unselected).centerCrop().into(holder.allRoleIv);
                }
                holder.rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Choosing all clears every seller flag, so the next bind also computes
                        // selectAllRole as true.
                        selectAllRole = true;
                        for (UserRole role : roleList) {
                            role.setSeller(false);
                        }
                        notifyDataSetChanged();
                        Intent intent = new Intent("action_publisher_choose");
                        intent.putExtra("publisher_rid", 0);
                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                    }
                });
            }

            return convertView;
        }
    }

    class Holder {
        View rootView;
        ImageView allRoleIv;
        CircleImageView avatarIv;
        ImageView labelIv;
        LinearLayout userRoleLl;

        public Holder(View convertView) {
            // Stores itself as the view's tag so getView can fetch it from a reused view.
            convertView.setTag(this);
            rootView = convertView.findViewById(R.id.rootView);
            allRoleIv = (ImageView) convertView.findViewById(R.id.allRoleIv);
            avatarIv = (CircleImageView) convertView.findViewById(R.id.avatarIv);
            labelIv = (ImageView) convertView.findViewById(R.id.labelIv);
            userRoleLl = (LinearLayout) convertView.findViewById(R.id.userRoleLl);
        }
    }
}
