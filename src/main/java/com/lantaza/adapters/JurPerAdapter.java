/*
 * Spinner adapter that labels each legal-figure entry of the registration catalog by its nombre;
 * the caller supplies the list.
 */
package com.lantaza.adapters;

import android.content.Context;

import com.lantaza.objs.JuridicPersonObj;

import java.util.List;

public class JurPerAdapter extends SpinnerAdapter<JuridicPersonObj> {

    public JurPerAdapter(Context context, List<JuridicPersonObj> items) {
        super(context, items);
    }

    @Override
    protected String name(JuridicPersonObj item) {
        return item.nombre;
    }
}
