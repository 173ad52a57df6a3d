/*
 * Spinner of SectorObj items that shows each item's nombre field.
 */
package com.lantaza.adapters;

import android.content.Context;

import com.lantaza.objs.SectorObj;

import java.util.List;

public class SectorAdapter extends SpinnerAdapter<SectorObj> {

    public SectorAdapter(Context context, List<SectorObj> items) {
        super(context, items);
    }

    @Override
    protected String name(SectorObj item) {
        return item.nombre;
    }
}
