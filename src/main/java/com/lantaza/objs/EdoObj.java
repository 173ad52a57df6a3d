/*
 * Holds an id and a nombre string, with no defaults or checks.
 */
package com.lantaza.objs;

public class EdoObj
{
    public String id;
    public String nombre;
}
