/*
 * Serializable holder of a single record spread over many public string fields, all null until
 * assigned and with no methods to check them. The proveedor-prefixed fields come first, then id
 * and name pairs for several areas, a section string and a map marker.
 */
package com.lantaza.objs;

import com.google.android.gms.maps.model.MarkerOptions;

import java.io.Serializable;

public class ProvObj implements Serializable
{
    public String proveedorid;
    public String proveedorbusqueda;
    public String proveedornombre;
    public String proveedorcontacto;

    public String proveedorcelular;
    public String proveedorprodespec;
    public String proveedoraltitud;
    public String proveedorcveraw;
    public String proveedorinicioope;

    public String proveedortelfijo;
    public String proveedorsitiointernet;
    public String proveedortipo;
    public String proveedorestablecim;
    public String proveedorlatitud;

    public String proveedorcorreo;
    public String proveedorcvesubsect;
    public String proveedornomsubsect;
    public String proveedoracteconom;
    public String proveedordomicilio;

    /**
     * Id and name pairs follow for cader, ddr, delegacion, estado, municipio and localidad, each
     * id kept next to its name.
     */
    public String caderid;
    public String cadernombre;
    public String ddrid;
    public String ddrnombre;
    public String delegacionid;

    public String delegacionnombre;
    public String estadoid;
    public String estadonombre;
    public String municipioid;
    public String municipionombre;
    public String localidadid;
    public String localidadnombre;

    public String proveeornombreproyecto;
    public String proveedorcvescian;

    /**
     * section is a free string, null until some code sets it.
     */
    public String section;
    /**
     * Google Maps MarkerOptions kept with the record; it stays null until assigned.
     */
    public MarkerOptions markerOptions;
}
