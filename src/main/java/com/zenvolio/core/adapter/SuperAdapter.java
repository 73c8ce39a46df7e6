/*
 * Keeps its own copy of the entities it is given, with a null list giving an empty adapter, and
 * serves the count, items and ids from that copy.
 */
package com.zenvolio.core.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter over a list of entities.
 */
public abstract class SuperAdapter<T> extends BaseAdapter {

    protected Context context;
    protected LayoutInflater layoutInflater;
    private final List<T> entities = new ArrayList<>();

    public SuperAdapter(Context context, List<T> entities) {
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
        if (entities != null)
            this.entities.addAll(entities);
    }

    public List<T> getEntities() {
        // Returns the live inner list, not a copy; callers that change it, or that call
        // clearEntities or addEntities, must then call notifyDataSetChanged themselves.
        return entities;
    }

    public void clearEntities() {
        entities.clear();
    }

    public void addEntities(List<T> more) {
        entities.addAll(more);
    }

    @Override
    public int getCount() {
        return entities.size();
    }

    @Override
    public T getItem(int position) {
        return entities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
