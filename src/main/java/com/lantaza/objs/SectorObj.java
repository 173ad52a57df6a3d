/*
 * An id and nombre with a list of CultivoObj that starts empty.
 */
package com.lantaza.objs;

import java.util.ArrayList;

public class SectorObj
{
    public String id;
    public String nombre;
    public ArrayList<CultivoObj> cultivoObjs = new ArrayList<>();
}
