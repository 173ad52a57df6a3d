/*
 * Keeps product strings, a PrecioObj list that starts empty, a LinearLayout lay and a flag that
 * defaults to false.
 */
package com.lantaza.objs;

import android.widget.LinearLayout;

import java.io.Serializable;
import java.util.ArrayList;

public class ProductsObj implements Serializable
{
    public String productonombre;
    public String productoid;
    public String urlimagen;
    public ArrayList<PrecioObj> precioObjs = new ArrayList<>();
    public LinearLayout lay;
    public boolean flag;
}
