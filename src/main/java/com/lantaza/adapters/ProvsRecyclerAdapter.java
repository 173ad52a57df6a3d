package com.lantaza.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lantaza.R;
import com.lantaza.objs.ProvObj;

import java.util.ArrayList;

/**
 * Providers: establishment and address.
 */
public class ProvsRecyclerAdapter extends RecyclerView.Adapter<ProvsRecyclerAdapter.Holder> {
    private Context context;
    private ArrayList<ProvObj> list;
    private OnItemClick listener;

    public ProvsRecyclerAdapter(Context context, ArrayList<ProvObj> list) {
        this.context = context;
        this.list = list;
    }

    public void updateAdapter(ArrayList<ProvObj> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    public void SetOnItemClickListener(OnItemClick listener) {
        this.listener = listener;
    }

    public Object getItem(int position) {
        return list.get(position);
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
        ProvObj obj = list.get(position);
        holder.title.setText(obj.proveedorestablecim);
        holder.subTitle.setText(obj.proveedordomicilio);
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
