package com.lantaza.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lantaza.R;
import com.lantaza.objs.BusquedaObj;

import java.util.ArrayList;

/**
 * Place search results: name, municipality and state.
 */
public class SearchAdapter extends RecyclerView.Adapter<SearchAdapter.Holder> {
    private Context context;
    private ArrayList<BusquedaObj> list;
    private OnItemClick listener;

    public SearchAdapter(Context context, ArrayList<BusquedaObj> list) {
        this.context = context;
        this.list = list;
    }

    public void updateAdapter(ArrayList<BusquedaObj> list) {
        this.list = list;
        notifyDataSetChanged();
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
        BusquedaObj obj = list.get(position);
        holder.title.setText(obj.nombre);
        holder.subTitle.setText(obj.municipio + ", " + obj.estado);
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
