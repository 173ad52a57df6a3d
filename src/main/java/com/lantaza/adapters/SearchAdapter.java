/*
 * Shows place search results in two-line rows. The subtitle always shows because it is built by
 * joining strings; a null field shows as "null".
 */
package com.lantaza.adapters;

import android.content.Context;

import com.lantaza.objs.BusquedaObj;

import java.util.ArrayList;

/**
 * Place search results: name, municipality and state.
 */
public class SearchAdapter extends TextRecyclerAdapter<BusquedaObj> {

    public SearchAdapter(Context context, ArrayList<BusquedaObj> list) {
        super(context, list);
    }

    @Override
    String title(BusquedaObj obj) {
        return obj.nombre;
    }

    @Override
    String subTitle(BusquedaObj obj) {
        return obj.municipio + ", " + obj.estado;
    }
}
