/*
 * Data strings plus two View references, back and view, and a hex color string that starts as
 * #4e7a54.
 */
package com.lantaza.objs;

import android.view.View;

public class ProdPotObj
{
    public String potencial;
    public String capaid;
    public String urlimagen;
    public String productonombre;
    public String productoid;
    public String productomunicipiorentable;
    public View back;
    public View view;
    public String color = "#4e7a54";
}
