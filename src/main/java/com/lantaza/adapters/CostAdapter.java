/*
 * Fills each product row with its title and one inflated text row per price, formatted by the
 * cost_row string from product, state, presentation, price and date. The product's flag decides
 * whether this detail starts shown.
 */
package com.lantaza.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lantaza.R;
import com.lantaza.objs.PrecioObj;
import com.lantaza.objs.ProductsObj;

import java.util.ArrayList;

/**
 * Product rows; each row's hidden detail (its price rows) is handed to the item as lay, which
 * CostFragment shows or hides on a tap.
 */
public class CostAdapter extends ObjListAdapter<ProductsObj> {

    public CostAdapter(Context context, ArrayList<ProductsObj> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_cost, parent, false);
        }
        ProductsObj obj = list.get(position);
        ((TextView) convertView.findViewById(R.id.title)).setText(obj.productonombre);
        // lay ends up pointing at the container of whichever row view last showed this product,
        // since recycled views are rebound.
        obj.lay = (LinearLayout) convertView.findViewById(R.id.lay);
        // Emptied first because a recycled view still holds the previous product's price rows.
        obj.lay.removeAllViews();
        for (PrecioObj p : obj.precioObjs) {
            TextView row = (TextView) inflater.inflate(R.layout.item_detail, obj.lay, false);
            row.setText(context.getString(R.string.cost_row, p.producto, p.estado, p.presentacion, p.precio, p.fecha));
            obj.lay.addView(row);
        }
        obj.lay.setVisibility(obj.flag ? View.VISIBLE : View.GONE);
        return convertView;
    }
}
