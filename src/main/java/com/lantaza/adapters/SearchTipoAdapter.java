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
 * Result types of a place search.
 */
public class SearchTipoAdapter extends RecyclerView.Adapter<SearchTipoAdapter.Holder> {
    private Context context;
    private ArrayList<String> list;
    private OnItemClick listener;

    public SearchTipoAdapter(Context context, ArrayList<String> list) {
        this.context = context;
        this.list = list;
    }

    public void SetOnItemClickListener(OnItemClick listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_text2, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        holder.title.setText(list.get(position));
        holder.subTitle.setVisibility(View.GONE);
    }

    class Holder extends RecyclerView.ViewHolder {
        TextView title, subTitle;

        Holder(View v) {
            super(v);
            title = (TextView) v.findViewById(R.id.title);
            subTitle = (TextView) v.findViewById(R.id.subTitle);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onItemClick(view, getAdapterPosition());
                    }
                }
            });
        }
    }
}
