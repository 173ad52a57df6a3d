/*
 * Serializable record of five strings: fecha, producto, precio, presentacion and estado.
 */
package com.lantaza.objs;

import java.io.Serializable;

public class PrecioObj implements Serializable
{
    public String fecha;
    public String producto;
    public String precio;
    public String presentacion;
    public String estado;
}
