package com.zenvolio.core.video;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zenvolio.core.R;
import com.zenvolio.core.image.glide.transformation.CircleCropTransformation;
import com.zenvolio.core.util.BaseUtils;
import com.zenvolio.core.view.CircleImageView;

/**
 * The popup at the bottom of the live play screen for rewarding the streamer: a fixed amount of
 * 2, 5 or 10 yuan, or another amount.
 */
public class LiveContentRewardPop {

    /**
     * Told of the amount chosen; the popup is already dismissed.
     */
    public interface SelectListener {
        void rewardNum(double num);

        void rewardOtherNum();
    }

    /**
     * Shows the popup at the bottom of root, for the streamer of the nickname and avatar.
     */
    public static void initPopupWindow(String nickname, String imgPath, LayoutInflater inflater, View root,
                                       final SelectListener listener) {
        View content = inflater.inflate(R.layout.pop_live_reward, null);
        final PopupWindow popupWindow = new PopupWindow(content,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background is what lets a touch outside dismiss the popup.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);

        CircleImageView avatar = (CircleImageView) content.findViewById(R.id.reward_avatar);
        Context context = inflater.getContext();
        if (!(context instanceof Activity) || !((Activity) context).isFinishing()) {
            Glide.with(context)
                    .load(BaseUtils.transformImageUrl(imgPath, 48.0f, 48.0f))
                    .placeholder(R.drawable.placeholder_me_avatar)
                    .bitmapTransform(new CircleCropTransformation(context)).into(avatar);
        }
        ((TextView) content.findViewById(R.id.reward_name)).setText("打赏给 " + nickname);

        View.OnClickListener onClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                int id = v.getId();
                if (id == R.id.reward_2) {
                    listener.rewardNum(2);
                } else if (id == R.id.reward_5) {
                    listener.rewardNum(5);
                } else if (id == R.id.reward_10) {
                    listener.rewardNum(10);
                } else if (id == R.id.reward_other) {
                    listener.rewardOtherNum();
                }
            }
        };
        content.findViewById(R.id.reward_2).setOnClickListener(onClick);
        content.findViewById(R.id.reward_5).setOnClickListener(onClick);
        content.findViewById(R.id.reward_10).setOnClickListener(onClick);
        content.findViewById(R.id.reward_other).setOnClickListener(onClick);

        popupWindow.showAtLocation(root, Gravity.BOTTOM, 0, 0);
    }
}
