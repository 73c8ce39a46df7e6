/*
 * Fills a horizontal row with 30 dp CircleImageView avatars, one per viewer, in list order. The
 * row is rebuilt from scratch on each setUser call. Each image is loaded through Glide with a
 * placeholder and a circle crop. If the activity is finishing, the load is skipped and that avatar
 * stays blank.
 */
package com.zenvolio.core.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.zenvolio.core.R;
import com.zenvolio.core.image.glide.transformation.CircleCropTransformation;
import com.zenvolio.core.network.restful.api.request.account.UserRole;
import com.zenvolio.core.util.BaseUtils;

import java.util.List;

/**
 * A row of the round avatars of the viewers of a stream.
 */
public class WatchVideoUserListView extends LinearLayout {

    public WatchVideoUserListView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public WatchVideoUserListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /**
     * Shows one avatar per viewer, in order, in place of those shown before; null shows none.
     */
    public void setUser(List<UserRole> users, Activity activity) {
        removeAllViews();
        if (users == null) {
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        // Sizes are in dp, turned into pixels: at density 2, each avatar is 60 px with an 8 px
        // gap.
        int size = Math.round(30 * density);
        int gap = Math.round(4 * density);
        for (UserRole user : users) {
            CircleImageView avatar = new CircleImageView(getContext(), null);
            LayoutParams params = new LayoutParams(size, size);
            // The gap goes only before the second and later avatars, so the row has no leading
            // space.
            if (getChildCount() > 0) {
                params.leftMargin = gap;
            }
            // The nickname serves as the content description, since the avatar has no text of its
            // own.
            avatar.setContentDescription(user.getNickname());
            addView(avatar, params);
            // Glide.with on a finishing activity is avoided; the view is still added, only without
            // an image or placeholder.
            if (!activity.isFinishing()) {
                Glide.with(activity)
                        .load(BaseUtils.transformImageUrl(user.getImgPath(), 30.0f, 30.0f))
                        .placeholder(R.drawable.placeholder_me_avatar)
                        .bitmapTransform(new CircleCropTransformation(activity)).into(avatar);
            }
        }
    }
}
