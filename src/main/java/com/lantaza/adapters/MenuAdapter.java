/*
 * Binds MenuObj entries, such as SingleTon's two drawer menus, to item_menu rows, reusing the
 * recycled row when the ListView passes one in.
 */
package com.lantaza.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantaza.R;
import com.lantaza.objs.MenuObj;

import java.util.ArrayList;

/**
 * Drawer rows: icon, title and subtitle.
 */
public class MenuAdapter extends ObjListAdapter<MenuObj> {

    public MenuAdapter(Context context, ArrayList<MenuObj> list) {
        super(context, list);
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
        // GONE on a null or empty subtitle, so entries built by SingleTon.menuObj show one line;
        // the text is set first, so a reused row never keeps an older subtitle.
        sub.setVisibility(TextUtils.isEmpty(obj.subTitle) ? View.GONE : View.VISIBLE);
        return convertView;
    }
}
