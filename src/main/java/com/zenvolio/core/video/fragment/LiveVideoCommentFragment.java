/*
 * Keeps a live room's comments in arrival order and shows each as a "nickname：text" line in a
 * list. setActions merges the comments a room's state brings and skips any whose id is already
 * held; commitCommentSuccess appends the viewer's own. Both go through add, which also tracks the
 * newest comment time that getLastTime returns. The comments list and the lines list grow in step,
 * and the list view's adapter reads the lines.
 */
package com.zenvolio.core.video.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zenvolio.core.R;
import com.zenvolio.core.fragment.SuperFragment;
import com.zenvolio.core.network.restful.api.request.feed.Comment;

import java.util.ArrayList;
import java.util.List;

/**
 * A live room's comments, oldest first: those the room's state brings (each once) and the ones
 * the viewer posts.
 */
public class LiveVideoCommentFragment extends SuperFragment {

    private final List<Comment> comments = new ArrayList<>();
    /**
     * Backs the adapter directly, so lines added before the view exists still appear once
     * onCreateView attaches the adapter.
     */
    private final List<String> lines = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private long lastTime;

    public static LiveVideoCommentFragment newInstance(String roomNo, boolean isLive) {
        Bundle bundle = new Bundle();
        bundle.putString("roomNo", roomNo);
        bundle.putBoolean("isLive", isLive);
        LiveVideoCommentFragment fragment = new LiveVideoCommentFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_live_video_comment, container, false);
        adapter = new ArrayAdapter<>(getActivity(), R.layout.list_item_live_video_comment, lines);
        ((ListView) rootView.findViewById(R.id.comment_list)).setAdapter(adapter);
        return rootView;
    }

    /**
     * Adds the comments not shown yet.
     */
    public void setActions(List<Comment> actions) {
        if (actions == null)
            return;
        for (Comment action : actions) {
            boolean shown = false;
            // Compares ids against every held comment, including those added earlier in this same
            // loop, so a repeat inside one batch is dropped too.
            for (Comment comment : comments)
                shown |= comment.getId() == action.getId();
            if (!shown)
                add(action);
        }
    }

    public void commitCommentSuccess(Comment comment) {
        add(comment);
    }

    private void add(Comment comment) {
        comments.add(comment);
        lines.add(comment.getNickName() + "：" + comment.getComment());
        // Takes the maximum rather than the last value, so a batch that arrives out of order still
        // reports the newest time; times 50, 80, 70 leave 80.
        lastTime = Math.max(lastTime, comment.getCtime());
        // Null until onCreateView runs.
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    /**
     * @return the time of the newest comment shown, 0 before any
     */
    public long getLastTime() {
        return lastTime;
    }
}
