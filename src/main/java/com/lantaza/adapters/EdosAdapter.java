/*
 * Shows the state list held by SingleTon with the platform's simple_list_item_1 layout, labelling
 * each entry by nombre.
 */
package com.lantaza.adapters;

import android.content.Context;

import com.lantaza.SingleTon;
import com.lantaza.objs.EdoObj;

/**
 * The states loaded by SingleTon.initEdos, by name.
 */
public class EdosAdapter extends SpinnerAdapter<EdoObj> {

    public EdosAdapter(Context context) {
        super(context, android.R.layout.simple_list_item_1, SingleTon.getEdos());
    }

    @Override
    protected String name(EdoObj item) {
        return item.nombre;
    }
}
