/*
 * Base for ListView-style adapters. It holds the context and item list and answers count, item and
 * position-based ids, while subclasses supply getView.
 */
package com.aldevio.android.adapters;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;

public abstract class AwesomeAdapter<T> extends BaseAdapter {

    protected final Context mContext;
    private ArrayList<T> mList = new ArrayList<>();

    public AwesomeAdapter(Context context) {
        mContext = context;
    }

    /**
     * Keeps the given list itself, so changing that list later without a notify leaves the view
     * stale.
     */
    public void setArray(ArrayList<T> list) {
        mList = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public T getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
