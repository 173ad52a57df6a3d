/*
 * Plain holder pairing a string id with a nombre; both start null.
 */
package com.lantaza.objs;

public class CultivoObj
{
    public String id;
    public String nombre;
}
