/*
 * Spinner of SexObj items that keeps the base naming, so each row shows String.valueOf of the
 * item.
 */
package com.lantaza.adapters;

import android.content.Context;

import com.lantaza.objs.SexObj;

import java.util.List;

/**
 * SexObj.toString gives its name.
 */
public class SexAdapter extends SpinnerAdapter<SexObj> {

    public SexAdapter(Context context, List<SexObj> items) {
        super(context, items);
    }
}
