/*
 * Spinner of TypePersonObj items that shows each item's nombre field.
 */
package com.lantaza.adapters;

import android.content.Context;

import com.lantaza.objs.TypePersonObj;

import java.util.List;

public class TypePerAdapter extends SpinnerAdapter<TypePersonObj> {

    public TypePerAdapter(Context context, List<TypePersonObj> items) {
        super(context, items);
    }

    @Override
    protected String name(TypePersonObj item) {
        return item.nombre;
    }
}
