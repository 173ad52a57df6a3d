/*
 * Names and ids at three levels, estado, municipio and localidad, with two separate ProdPotObj
 * lists, productos and prodMun, both starting empty.
 */
package com.lantaza.objs;

import java.util.ArrayList;

public class ProdsPotsObj
{
    public String estadonombre;
    public String estadoid;
    public String municipionombre;
    public String municipioid;
    public String localidadnombre;
    public String localidadid;
    public ArrayList<ProdPotObj> productos = new ArrayList<>();
    public ArrayList<ProdPotObj> prodMun = new ArrayList<>();
}
