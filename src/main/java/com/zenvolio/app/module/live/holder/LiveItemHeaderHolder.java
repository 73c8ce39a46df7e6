/*
 * Binds the header row of a live item and wires up its actions. showHeader stores the item and
 * fills in the avatar, sender name, time, reward button and role label, while setLiveInfo supplies
 * the live the item belongs to. The listeners read both values when they fire, so they follow the
 * most recent bind when the holder is reused. A long press opens a menu with report, plus delete
 * when the user's role id matches the live's rid or the item's sender. Delete calls the delete
 * endpoint and, on success, asks a hosting LiveContentListActivity to drop the item.
 */
package com.zenvolio.app.module.live.holder;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.zenvolio.app.R;
import com.zenvolio.app.app.AppApplication;
import com.zenvolio.app.config.Url;
import com.zenvolio.app.module.live.activity.LiveContentListActivity;
import com.zenvolio.app.module.live.bean.LiveInfo;
import com.zenvolio.app.module.live.bean.LiveItem;
import com.zenvolio.app.util.common.BaseUtils;
import com.zenvolio.core.activity.InformActivity;
import com.zenvolio.core.activity.SuperActivity;
import com.zenvolio.core.image.glide.transformation.CircleCropTransformation;
import com.zenvolio.core.network.restful.api.AbstractResponse;
import com.zenvolio.core.network.restful.api.ApiParam;
import com.zenvolio.core.network.restful.api.ApiRequest;
import com.zenvolio.core.network.restful.api.MyResponseErrorListener;
import com.zenvolio.core.network.restful.api.MyResponseListener;
import com.zenvolio.core.util.CommonDateUtils;
import com.zenvolio.core.util.profile.PersonalPageManager;
import com.zenvolio.core.view.CircleImageView;
import com.zenvolio.core.view.dialog.ListDialog;

public class LiveItemHeaderHolder extends RecyclerView.ViewHolder {

    protected CircleImageView ivHeader;
    protected TextView tvName;
    protected TextView tvTime;
    protected ImageView rewardIv;
    protected ImageView levelIv;

    /**
     * The host activity, used for Glide loads, requests, dialogs and navigation.
     */
    private SuperActivity context;

    private LiveInfo liveInfo;
    private LiveItem liveItem;

    public void setLiveInfo(LiveInfo liveInfo){
        this.liveInfo = liveInfo;
    }

    /**
     * Listeners are set once here and read liveItem only when they fire, so they act on whatever
     * item showHeader bound last.
     */
    public LiveItemHeaderHolder(SuperActivity context, View view) {
        super(view);
        this.context = context;
        ivHeader = (CircleImageView) view.findViewById(R.id.ivHeader);
        tvName = (TextView) view.findViewById(R.id.tvName);
        tvTime = (TextView) view.findViewById(R.id.tvTime);
        rewardIv = (ImageView) view.findViewById(R.id.rewardIv);
        levelIv = (ImageView) view.findViewById(R.id.levelTypeIv);
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes the long press, so no click follows it.
                showMenu();
                return true;
            }
        });

        rewardIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reward handling goes to the host activity, together with the currently bound
                // item.
                if (context instanceof LiveContentListActivity) {
                    ((LiveContentListActivity) context).rewardDialog(liveItem);
                }
            }
        });


    }

    /**
     * Posts the bound item's id to the delete URL. The dialog is dismissed on both success and
     * error. A response that is not a success stops after the base listener's handling, with no
     * toast and no removal.
     */
    private void deleteLiveItem(final ListDialog dialog) {
        ApiParam param = new ApiParam();
        param.setUrl(Url.LIVE_ITEM_DEL);
        param.setResponseClazz(AbstractResponse.class);
        param.putParam("itemId", liveItem.getId());
        ApiRequest request = new ApiRequest(param, new MyResponseListener<AbstractResponse>(context) {
            @Override
            public void onResponse(AbstractResponse response) {
                super.onResponse(response);
                dialog.dismiss();
                if (!response.isSuccess())
                    return;
                BaseUtils.showToast(context, "删除成功");
                // The item is removed from the host list only after the server reports success.
                if (context instanceof LiveContentListActivity) {
                    ((LiveContentListActivity) context).delLiveItem(liveItem);
                }
            }
        }, new MyResponseErrorListener(context) {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                dialog.dismiss();
            }
        });
        context.executeRequest(request);
    }

    /**
     * Needs liveInfo from setLiveInfo and liveItem from showHeader; while liveInfo is null, no
     * menu appears.
     */
    protected void showMenu() {
        if (liveInfo == null) {
            return;
        }
        final ListDialog dialog = new ListDialog();
        dialog.create(context);
        dialog.addItem("举报", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(context, InformActivity.class);
                // 13: report type for a live item
                intent.putExtra("type", 13);
                // The item id is sent as a string extra.
                intent.putExtra("id", String.valueOf(liveItem.getId()));
                context.startActivity(intent);
            }
        });
        // Delete is offered only when the user's role id for the bound interest equals the live's
        // rid or the item's sender id; everyone else sees report alone.
        if (AppApplication.getRoleIdByInterestId(context.getBindIid()) == liveInfo.getRid() || AppApplication.getRoleIdByInterestId(context.getBindIid()) == liveItem.getSenderId()) {

            dialog.addItem("删除", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // The dialog is passed on so the request callbacks can close it as well.
                    deleteLiveItem(dialog);
                }
            });
        }
    }

    /**
     * A null item is still stored, but every view is left as it was, including values from an
     * earlier bind.
     */
    protected void showHeader(final LiveItem liveItem) {
        this.liveItem = liveItem;
        if (liveItem != null) {
            Glide.with(context).load(liveItem.getSenderImg())
                    .transform(new BitmapTransformation[]{new CircleCropTransformation(context)}).into(ivHeader);
            tvName.setText(liveItem.getSenderName());
            tvTime.setText(CommonDateUtils.MD_4_HM_FORMAT.format(liveItem.getCreateTime()));

            ivHeader.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = PersonalPageManager.newIntent(context, liveItem.getSenderId());
                    context.startActivity(intent);
                }
            });

            // The reward button is hidden when the current role is the item's sender or, with
            // liveInfo set, matches the live's rid; otherwise it is shown.
            if (AppApplication.getCurrentUserRole(context.getBindIid()).getId() == liveItem.getSenderId() || (liveInfo != null && liveInfo.getRid() == AppApplication.getCurrentUserRole(context.getBindIid()).getId())) {
                rewardIv.setVisibility(View.GONE);
            } else {
                rewardIv.setVisibility(View.VISIBLE);
            }

            // Label type 1 shows the anchor icon and type 2 the assistant icon. Any other value
            // hides the icon with INVISIBLE, so the row keeps its space.
            if (liveItem.getLabelType() == 1) {
                levelIv.setVisibility(View.VISIBLE);
                Glide.with(context).load(R.drawable.live_anchor_unselected).centerCrop().into(levelIv);
            } else if (liveItem.getLabelType() == 2) {
                levelIv.setVisibility(View.VISIBLE);
                Glide.with(context).load(R.drawable.live_assistant_unselected).centerCrop().into(levelIv);
            } else {
                levelIv.setVisibility(View.INVISIBLE);
            }
        }
    }
}
