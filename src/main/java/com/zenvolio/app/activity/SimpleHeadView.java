package com.zenvolio.app.activity;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

/**
 * The head of a pull to refresh: it tells how far to pull, and whether it is refreshing.
 */
public class SimpleHeadView extends TextView {

    public interface ISimpleHeadView {
        void iOnPullDown();

        void iOnStop();
    }

    private ISimpleHeadView listener;

    public SimpleHeadView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
    }

    public void setSimpleHeadView(ISimpleHeadView listener) {
        this.listener = listener;
    }

    /**
     * @param armed whether letting go now refreshes
     */
    public void onPull(int height, boolean armed, boolean refreshing) {
        setText(refreshing ? "正在刷新..." : armed ? "释放立即刷新" : "下拉刷新");
        if (listener == null)
            return;
        if (height > 0)
            listener.iOnPullDown();
        else
            listener.iOnStop();
    }
}
