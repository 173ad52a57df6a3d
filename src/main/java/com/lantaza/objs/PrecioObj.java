package com.lantaza.objs;

/**
 * Every field, including precio and fecha, is kept as an unparsed string.
 */
public class PrecioObj
{
    public String fecha;
    public String producto;
    public String precio;
    public String presentacion;
    public String estado;
}
