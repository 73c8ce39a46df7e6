package com.zenvolio.app.module.base.homepage.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.zenvolio.app.R;

/**
 * A home card: its view and, where the card has one, its footer (title).
 */
public class OutDoorBaseHolder extends RecyclerView.ViewHolder {

    public View rootView;
    public TextView title;

    public OutDoorBaseHolder(View view) {
        super(view);
        rootView = view;
        title = (TextView) view.findViewById(R.id.title);
    }
}
