/*
 * Adapts a room's viewer list for the visitor screen and holds its own reference to it, so setList
 * can swap in a new list and redraw.
 */
package com.zenvolio.core.video.live;

import android.support.v4.app.FragmentActivity;

import com.zenvolio.core.network.restful.api.request.account.UserRole;
import com.zenvolio.core.video.adapter.VisitorListAdapter;

import java.util.ArrayList;

/**
 * A room's viewers, as the visitor list shows them, over a list that the screen replaces.
 */
public class AliLiveVisitorListAdapter extends VisitorListAdapter {

    /**
     * getCount and getItem read this field, not the list handed to the superclass, so only this
     * field follows setList; a null list counts as empty.
     */
    private ArrayList<UserRole> list;

    public AliLiveVisitorListAdapter(FragmentActivity activity, ArrayList<UserRole> list) {
        super(activity, list);
        this.list = list;
    }

    public void setList(ArrayList<UserRole> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public UserRole getItem(int position) {
        return list.get(position);
    }
}
