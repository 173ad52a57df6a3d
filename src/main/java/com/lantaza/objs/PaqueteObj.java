/*
 * Groups a list of PaquetesObj, starting empty, under estadonombre and estadoid.
 */
package com.lantaza.objs;

import java.util.ArrayList;

public class PaqueteObj
{
    public String estadonombre;
    public String estadoid;
    public ArrayList<PaquetesObj> paquetesObjs = new ArrayList<>();
}
