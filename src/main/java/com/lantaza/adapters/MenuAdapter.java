package com.lantaza.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantaza.R;
import com.lantaza.objs.MenuObj;

import java.util.ArrayList;

/**
 * Drawer rows: icon, title and subtitle.
 */
public class MenuAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<MenuObj> list;

    public MenuAdapter(Context context, ArrayList<MenuObj> list) {
        this.context = context;
        this.list = list;
    }

    public void updateAdapter(ArrayList<MenuObj> list) {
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

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_menu, parent, false);
        }
        MenuObj obj = list.get(position);
        ((ImageView) convertView.findViewById(R.id.icon)).setImageResource(obj.res);
        ((TextView) convertView.findViewById(R.id.title)).setText(obj.title);
        TextView sub = (TextView) convertView.findViewById(R.id.subTitle);
        sub.setText(obj.subTitle);
        sub.setVisibility(TextUtils.isEmpty(obj.subTitle) ? View.GONE : View.VISIBLE);
        return convertView;
    }
}
