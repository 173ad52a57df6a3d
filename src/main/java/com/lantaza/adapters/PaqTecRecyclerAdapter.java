/*
 * Fills TextRecyclerAdapter's title and subTitle hooks for each PaquetesObj from its
 * productonombre and paquetetecnologiconombre fields.
 */
package com.lantaza.adapters;

import android.content.Context;

import com.lantaza.objs.PaquetesObj;

import java.util.ArrayList;

/**
 * Technological packages: product and package name.
 */
public class PaqTecRecyclerAdapter extends TextRecyclerAdapter<PaquetesObj> {

    public PaqTecRecyclerAdapter(Context context, ArrayList<PaquetesObj> list) {
        super(context, list);
    }

    @Override
    String title(PaquetesObj obj) {
        return obj.productonombre;
    }

    @Override
    String subTitle(PaquetesObj obj) {
        return obj.paquetetecnologiconombre;
    }
}
