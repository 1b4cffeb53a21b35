/*
 * Keeps the items in one list and answers the count, item and id from it; subclasses supply
 * getView and may read selected. Each change through these methods calls notifyDataSetChanged.
 */
package com.zenbefen.android.factory.adapter;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter over a growing list of items; selected is the highlighted position, -1 for none.
 */
public abstract class DataListAdapter extends BaseAdapter {
    /**
     * appendData adds to it and never replaces it; getItems returns it as is, so changes made
     * through that reference skip the notify.
     */
    protected List items = new ArrayList();
    protected int selected = -1;

    public void appendData(ArrayList data) {
        items.addAll(data);
        notifyDataSetChanged();
    }

    public void clearData() {
        items.clear();
        notifyDataSetChanged();
    }

    public List getItems() {
        return items;
    }

    public void setSelected(int selected) {
        this.selected = selected;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself.
        return position;
    }
}
