/*
 * Base adapter for RecyclerView lists of two-line rows. onBindViewHolder asks the subclass for the
 * title and subtitle text of each item. Each Holder wires a click on the whole row to the
 * adapter's listener.
 */
package com.lantaza.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lantaza.R;

import java.util.ArrayList;

/**
 * A list of two-line rows (item_text2) whose taps go to an OnItemClick; each subclass says what a
 * row shows. A null subtitle hides that line.
 */
public abstract class TextRecyclerAdapter<T> extends RecyclerView.Adapter<TextRecyclerAdapter.Holder> {
    private Context context;
    private ArrayList<T> list;
    /**
     * Null until SetOnItemClickListener is called; until then, taps on rows do nothing.
     */
    private OnItemClick listener;

    TextRecyclerAdapter(Context context, ArrayList<T> list) {
        this.context = context;
        this.list = list;
    }

    abstract String title(T obj);

    abstract String subTitle(T obj);

    public void updateAdapter(ArrayList<T> list) {
        // Replaces the list reference instead of copying it and redraws every row. The new list
        // must not be null, because getItemCount reads its size.
        this.list = list;
        notifyDataSetChanged();
    }

    public void SetOnItemClickListener(OnItemClick listener) {
        this.listener = listener;
    }

    /**
     * Returns Object, not T, so callers must cast the result to the row type.
     */
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_text2, parent, false), this);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        T obj = list.get(position);
        String sub = subTitle(obj);
        holder.title.setText(title(obj));
        holder.subTitle.setText(sub);
        // A null subtitle hides the line; a non-null one shows it again, which matters when a
        // recycled holder last showed an item with no subtitle.
        holder.subTitle.setVisibility(sub == null ? View.GONE : View.VISIBLE);
    }

    static class Holder extends RecyclerView.ViewHolder {
        TextView title, subTitle;

        /**
         * The listener is read from the adapter at tap time, so a listener set after the rows were
         * built still gets the taps.
         */
        Holder(View v, final TextRecyclerAdapter<?> adapter) {
            super(v);
            title = (TextView) v.findViewById(R.id.title);
            subTitle = (TextView) v.findViewById(R.id.subTitle);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (adapter.listener != null) {
                        // Passes the holder's adapter position at the moment of the tap, not the
                        // position it was bound with.
                        adapter.listener.onItemClick(view, getAdapterPosition());
                    }
                }
            });
        }
    }
}
