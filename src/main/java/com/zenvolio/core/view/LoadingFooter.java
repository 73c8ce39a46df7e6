/*
 * Owns a centred, padded TextView for the foot of a paged list and keeps its text in step with a
 * three-valued state: Loading and TheEnd each show a message, and Idle shows empty text. setState
 * with a delay posts the change to the main looper instead of applying it at once.
 */
package com.zenvolio.core.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * The footer of a list that loads page by page: idle, loading, or the end.
 */
public class LoadingFooter {

    public enum State {
        Idle, Loading, TheEnd
    }

    private final TextView view;
    private State state = State.Idle;

    public LoadingFooter(Context context) {
        view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        view.setPadding(0, padding, 0, padding);
        setState(State.Idle);
    }

    public View getView() {
        return view;
    }

    public State getState() {
        return state;
    }

    public void setState(State state) {
        this.state = state;
        // getState returns the last state set here, including one applied late by the delayed
        // overload.
        view.setText(state == State.Loading ? "正在加载..." : state == State.TheEnd ? "没有更多了" : "");
    }

    public void setState(final State state, long delay) {
        // Each call makes a new handler and keeps no reference to the post. A pending delayed
        // change is therefore not cancelled by a later setState, and still lands when its delay
        // runs out.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                setState(state);
            }
        }, delay);
    }
}
