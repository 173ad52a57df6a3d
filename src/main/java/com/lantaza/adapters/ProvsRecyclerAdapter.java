/*
 * Shows providers in two-line rows: the establishment is the title and the address is the
 * subtitle, which is hidden when null.
 */
package com.lantaza.adapters;

import android.content.Context;

import com.lantaza.objs.ProvObj;

import java.util.ArrayList;

/**
 * Providers: establishment and address.
 */
public class ProvsRecyclerAdapter extends TextRecyclerAdapter<ProvObj> {

    public ProvsRecyclerAdapter(Context context, ArrayList<ProvObj> list) {
        super(context, list);
    }

    @Override
    String title(ProvObj obj) {
        return obj.proveedorestablecim;
    }

    @Override
    String subTitle(ProvObj obj) {
        return obj.proveedordomicilio;
    }
}
