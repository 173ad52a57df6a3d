package com.lantaza.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lantaza.R;
import com.lantaza.objs.PaquetesObj;

import java.util.ArrayList;

/**
 * Technological packages: product and package name.
 */
public class PaqTecRecyclerAdapter extends RecyclerView.Adapter<PaqTecRecyclerAdapter.Holder> {
    private Context context;
    private ArrayList<PaquetesObj> list;
    private OnItemClick listener;

    public PaqTecRecyclerAdapter(Context context, ArrayList<PaquetesObj> list) {
        this.context = context;
        this.list = list;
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
        PaquetesObj obj = list.get(position);
        holder.title.setText(obj.productonombre);
        holder.subTitle.setText(obj.paquetetecnologiconombre);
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
