/*
 * Binds one feed post. The room and the post go to the inherited LiveItemHeaderHolder logic, which
 * draws the sender's header. The post's text then goes into tvContent, which the constructor looks
 * up once.
 */
package com.zenvolio.app.module.live.holder;

import android.view.View;
import android.widget.TextView;

import com.zenvolio.app.R;
import com.zenvolio.app.module.live.bean.LiveInfo;
import com.zenvolio.app.module.live.bean.LiveItem;
import com.zenvolio.core.activity.SuperActivity;

/**
 * A post of a live room's feed: its sender's header and its text.
 */
public class LiveItemContentHolder extends LiveItemHeaderHolder {

    private final TextView tvContent;

    public LiveItemContentHolder(SuperActivity context, View view) {
        super(context, view);
        tvContent = (TextView) view.findViewById(R.id.tvContent);
    }

    public void bind(LiveItem item, LiveInfo liveInfo) {
        // The room is set before showHeader runs, so the inherited header code has it available
        // for this post.
        setLiveInfo(liveInfo);
        showHeader(item);
        tvContent.setText(item.getContent());
    }
}
