/*
 * Holds the context and list the adapters share; count and items come straight from the list, and
 * each row's id is its position.
 */
package com.lantaza.adapters;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * A ListView adapter over a list of objects; each subclass builds its rows in getView.
 */
public abstract class ObjListAdapter<T> extends BaseAdapter {
    protected Context context;
    protected ArrayList<T> list;

    ObjListAdapter(Context context, ArrayList<T> list) {
        this.context = context;
        this.list = list;
    }

    public void updateAdapter(ArrayList<T> list) {
        // Swaps in the new list by reference and notifies the view, which then redraws its rows
        // from it.
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
