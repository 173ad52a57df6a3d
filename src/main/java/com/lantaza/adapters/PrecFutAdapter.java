/*
 * Feeds a list of futures items into rows built from item_prec_fut. Each row shows the item's name
 * and date and a nested list of price lines. The item keeps the row's price layout and a flag, so
 * its expanded state is drawn again each time the row is rebuilt.
 */
package com.lantaza.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lantaza.R;
import com.lantaza.objs.DatosPrecFut;
import com.lantaza.objs.PrecFutObj;

import java.util.ArrayList;

/**
 * Futures rows; each row's hidden costosLay (month, dollar and peso prices) is handed to the
 * item as lay, and PrecFutFragment shows or hides it on a tap.
 */
public class PrecFutAdapter extends ObjListAdapter<PrecFutObj> {

    public PrecFutAdapter(Context context, ArrayList<PrecFutObj> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_prec_fut, parent, false);
        }
        PrecFutObj obj = list.get(position);
        TextView title = (TextView) convertView.findViewById(R.id.title);
        title.setText(obj.nombre);
        // A notice item is drawn in italics and any other item in bold, so the two kinds look
        // different in the same list.
        title.setTypeface(null, obj.isAviso ? Typeface.ITALIC : Typeface.BOLD);
        TextView sub = (TextView) convertView.findViewById(R.id.subTitle);
        sub.setText(obj.fecha);
        // An item with no date hides the subtitle line so the row does not keep an empty gap.
        sub.setVisibility(obj.fecha == null ? View.GONE : View.VISIBLE);
        obj.lay = (LinearLayout) convertView.findViewById(R.id.costosLay);
        // convertView may be a recycled row that still holds the price lines of another item, so
        // it is cleared first; without this, lines would pile up each time the row is reused.
        obj.lay.removeAllViews();
        for (DatosPrecFut d : obj.datos) {
            TextView row = (TextView) inflater.inflate(R.layout.item_detail, obj.lay, false);
            // Each price line is filled from the prec_fut_row string with three values: month,
            // dollar price and peso price.
            row.setText(context.getString(R.string.prec_fut_row, d.mes, d.dolar, d.peso));
            obj.lay.addView(row);
        }
        // Draws the row open or closed from the item's flag, because a recycled row may still show
        // the state of the item it held before.
        obj.lay.setVisibility(obj.flag ? View.VISIBLE : View.GONE);
        return convertView;
    }
}
