/*
 * Mixes data strings with view state: a LinearLayout lay, booleans flag and isAviso that default
 * to false, and a datos list of DatosPrecFut rows that starts empty.
 */
package com.lantaza.objs;

import android.widget.LinearLayout;

import java.util.ArrayList;

public class PrecFutObj
{
    public String nombre;
    public String productoid;
    public String bolsaid;
    public String variedadid;
    public String url;
    public String id;
    public boolean flag;
    public LinearLayout lay;
    public boolean isAviso;
    public String fecha;
    public ArrayList<DatosPrecFut> datos = new ArrayList<>();
}
