/*
 * Serializable record of six strings, nombre, lat, lon, estado, municipio and tipo, so it can
 * travel in a Bundle.
 */
package com.lantaza.objs;

import java.io.Serializable;

public class BusquedaObj implements Serializable
{
    public String nombre;
    public String lat;
    public String lon;
    public String estado;
    public String municipio;
    public String tipo;
}
