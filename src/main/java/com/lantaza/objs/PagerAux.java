/*
 * Four public int indexes, indexA to indexD, each starting at zero until assigned.
 */
package com.lantaza.objs;

public class PagerAux
{
    public int indexA;
    public int indexB;
    public int indexC;
    public int indexD;
}
