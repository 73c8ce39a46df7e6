/*
 * Binds the first item of a home-page section into a note card. The card shows a cover image, a
 * bold title, the leader's round avatar, name and optional label, a like toggle with count, and a
 * world tag about the item's interest. Three click paths run from here: the whole card passes the
 * item's action to ProtocolHandleManager, and the avatar opens the leader's personal page under
 * one condition. The world tag can send a join request, then refreshes this row through the
 * adapter and plays a parabola animation from the tag. Each bind sets or clears every view it
 * controls, because holders are reused for other items.
 */
package com.zenvolio.app.module.base.homepage.holder;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zenvolio.app.R;
import com.zenvolio.app.app.AppApplication;
import com.zenvolio.app.module.base.homepage.adapter.HomeAdapter;
import com.zenvolio.app.module.base.homepage.bean.HomeItemContent;
import com.zenvolio.app.module.base.homepage.bean.HomeTypeContent;
import com.zenvolio.core.BaseApplication;
import com.zenvolio.core.activity.AppBarActivity;
import com.zenvolio.core.activity.SuperActivity;
import com.zenvolio.core.image.glide.transformation.CircleCropTransformation;
import com.zenvolio.core.image.glide.transformation.RoundedCornersTransformation;
import com.zenvolio.core.network.restful.api.request.account.UserRole;
import com.zenvolio.core.util.BaseUtils;
import com.zenvolio.core.util.DeviceUtils;
import com.zenvolio.core.util.JoinInInterestUtil;
import com.zenvolio.core.util.LocalBroadcastUtils;
import com.zenvolio.core.util.animation.ParabolaAnimationUtils;
import com.zenvolio.core.util.profile.PersonalPageManager;
import com.zenvolio.core.util.protocol.ProtocolHandleManager;
import com.zenvolio.core.view.CircleImageView;
import com.zenvolio.core.view.tag.TagListView;

import java.util.List;

public class HomeNoteHolder extends OutDoorBaseHolder {

    public TextView noteName;
    public TextView noteInfo;
    public CircleImageView avatar;
    public TextView userName;
    public TagListView tagview;

    public TextView tvFavoriteSwitch;
    public TextView tvRepost;
    public TextView tvComment;
    public LinearLayout llDiggList;
    public ImageView packImg;
    public TextView tvWorldTag;
    public LinearLayout llTag;
    private TextView tvUserLabel;
    private ParabolaAnimationUtils animationUtils;

    /**
     * Hides the divider, turns on delete mode for the tag list and makes the title bold, all once
     * per view instead of on each bind.
     */
    public HomeNoteHolder(View itemView) {
        super(itemView);
        packImg = (ImageView) itemView.findViewById(R.id.pack_img);
        noteName = (TextView) itemView.findViewById(R.id.note_name);
        noteInfo = (TextView) itemView.findViewById(R.id.note_info);
        avatar = (CircleImageView) itemView.findViewById(R.id.avatar);
        userName = (TextView) itemView.findViewById(R.id.user_name);
        tagview = (TagListView) itemView.findViewById(R.id.tagview);
        itemView.findViewById(R.id.itemDivider).setVisibility(View.GONE);
        llDiggList = (LinearLayout) itemView.findViewById(R.id.llDiggList);
        tagview.setDeleteMode(true);
        tvFavoriteSwitch = (TextView) itemView.findViewById(R.id.tvDigg);
        tvRepost = (TextView) itemView.findViewById(R.id.tvRepost);
        tvComment = (TextView) itemView.findViewById(R.id.tvComment);
        tvWorldTag = (TextView) itemView.findViewById(R.id.tv_world_tag);
        llTag = (LinearLayout) itemView.findViewById(R.id.ll_tag);

        tvUserLabel = (TextView) itemView.findViewById(R.id.tv_user_label);

        noteName.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
    }

    /**
     * The adapter is passed in so the join callback can refresh this row. The rounded
     * transformation is shared and supplied by the caller.
     */
    public void onBindViewHolder(final HomeAdapter adapter, HomeTypeContent content, final SuperActivity context, RoundedCornersTransformation roundedCornersTransformation) {
        // A null or empty section binds nothing, and the views keep whatever they showed before.
        if (content.getContent() != null && content.getContent().size() > 0) {
            final HomeItemContent hic = content.getContent().get(0);
            // Asks for a cover sized to the screen width by 55% of it. On a 1080 px wide screen
            // that is 1080 × 594.
            String imgurl = BaseUtils.transformImageUrl(hic.getImage(), DeviceUtils.getScreenWidth(), (int) (DeviceUtils.getScreenWidth() * 0.55));
            // The section decides the look: the caller's rounded-corner transformation with a
            // rounded placeholder, or a plain centre crop over a solid colour.
            if (content.isSetRadius()) {
                Glide.with((Activity) context).load(imgurl).placeholder(R.drawable.placeholder_rounded_corners_16px).bitmapTransform(roundedCornersTransformation).into(packImg);
            } else {
                Glide.with((Activity) context)
                        .load(imgurl)
                        .placeholder(R.color.default_img)
                        .centerCrop()
                        .into(packImg);
            }

            noteName.setText(hic.getTitle());

            // Requests a 33×33 avatar and crops it to a circle.
            Glide.with((Activity) context).load(BaseUtils.transformImageUrl(hic.getLeaderHead(), 33f, 33f)).placeholder(R.drawable.placeholder_avatar126).bitmapTransform(new CircleCropTransformation(context)).into(avatar);
            userName.setText(hic.getLeaderName());
            noteInfo.setVisibility(View.GONE);
            // The selected state follows isPraise, so the view can show the liked and not-liked
            // looks. Both branches run so a reused view never keeps the old state.
            if (hic.isPraise()) {
                tvFavoriteSwitch.setSelected(true);
            } else {
                tvFavoriteSwitch.setSelected(false);
            }
            // Shows the count only when it is positive. Zero or a negative count shows a fixed
            // word instead.
            if (hic.getPraiseNum() > 0) {
                tvFavoriteSwitch.setText(String.valueOf(hic.getPraiseNum()));
            } else {
                tvFavoriteSwitch.setText("喜欢");
            }
            avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the leader's page only when the item's interest is the bound interest,
                    // or when the company interest id is not 1.
                    if (context.getBindIid() == hic.getIid() || BaseUtils.getCompanyInterestId(context) != 1) {
                        Intent intent = PersonalPageManager.newIntent(context, hic.getLeaderRid());
                        context.startActivity(intent);
                    }
                }
            });


            // Attaches to rootView, the whole card, so a tap anywhere that no child handles runs
            // the item's action.
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ProtocolHandleManager.handleEvent(context, hic.getAction());
                }
            });

            // The world tag appears only when the bound interest id is 1 and the app's CROSS_WORLD
            // flag is on. In every other case it is hidden.
            if (context.getBindIid() == 1 && BaseApplication.CROSS_WORLD) {
                tvWorldTag.setVisibility(View.VISIBLE);
                // Only items from another interest with a non-negative id get a tag. Items from
                // the bound interest hide it.
                if (hic.getIid() != context.getBindIid() && hic.getIid() >= 0) {
                    Drawable drawable;
                    // With no role for that interest, the tag shows the follow style and a join
                    // action. Otherwise it shows the source style.
                    if (AppApplication.getRoleByInterestId(hic.getIid()) == null) {
                        tvWorldTag.setBackgroundResource(R.drawable.world_tag_add_bg_shape);
                        tvWorldTag.setTextColor(context.getResources().getColor(R.color.world_tag));
                        tvWorldTag.setText("关注‘" + hic.getIname() + "’");
                        drawable = context.getResources().getDrawable(R.drawable.world_tag_add);
                        // Sets the bounds by hand because setCompoundDrawables draws a drawable at
                        // its own bounds, and a fresh drawable has none.
                        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                        tvWorldTag.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(final View v) {
                                JoinInInterestUtil.joinInInterestRequest(context, hic.getIid(), new JoinInInterestUtil.JoinInListener() {
                                    @Override
                                    public void back(int code, List<UserRole> l) {
                                        // Code 0 counts as success. Only then does it notify the
                                        // side menu, ask the adapter to rebind this row by its
                                        // current position, and animate.
                                        if (code == 0) {
                                            LocalBroadcastUtils.notifySlidingMenuLeftPageJoinIn();
                                            adapter.notifyItemChanged(getAdapterPosition());
                                            // The tapped tag's position in the window is where the
                                            // animation starts.
                                            int[] location = new int[2];
                                            v.getLocationInWindow(location);
                                            // Creates the animator on first success and reuses it
                                            // after that. It casts the context to AppBarActivity,
                                            // so joins that succeed need one.
                                            if (animationUtils == null)
                                                animationUtils = new ParabolaAnimationUtils((AppBarActivity) context);
                                            animationUtils.doAnimation(context.getResources().getDrawable(R.drawable.ic_video_record_time), location, null, DeviceUtils.dip2px(20));
                                        }
                                    }
                                });
                            }
                        });
                    } else {
                        tvWorldTag.setBackgroundResource(R.drawable.world_tag_added_bg_shape);
                        tvWorldTag.setTextColor(context.getResources().getColor(R.color.white));
                        tvWorldTag.setText("来自‘" + hic.getIname() + "’");
                        // Clears any join listener left over from an earlier bind of this reused
                        // holder.
                        tvWorldTag.setOnClickListener(null);
                        drawable = context.getResources().getDrawable(R.drawable.btn_source);
                        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());

                    }
                    // Places the chosen icon to the left of the tag text in both branches.
                    tvWorldTag.setCompoundDrawables(drawable, null, null, null);
                } else {
                    tvWorldTag.setVisibility(View.GONE);
                }
            } else {
                tvWorldTag.setVisibility(View.GONE);
            }

            // Hides the label when it is null or empty, so a reused card never shows another
            // leader's label.
            if (TextUtils.isEmpty(hic.getLeaderLabel())) {
                tvUserLabel.setVisibility(View.GONE);
            } else {
                tvUserLabel.setVisibility(View.VISIBLE);
                tvUserLabel.setText(hic.getLeaderLabel());
            }
        }
    }
}
