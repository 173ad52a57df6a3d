/*
 * Spinner adapter that labels each profile entry, such as those parsed from the perfil catalog, by
 * its nombre.
 */
package com.lantaza.adapters;

import android.content.Context;

import com.lantaza.objs.PerfilObj;

import java.util.List;

public class PerfilAdapter extends SpinnerAdapter<PerfilObj> {

    public PerfilAdapter(Context context, List<PerfilObj> items) {
        super(context, items);
    }

    @Override
    protected String name(PerfilObj item) {
        return item.nombre;
    }
}
