/*
 * Serializable set of five strings, so instances can be passed through Bundles or object streams
 * unchanged.
 */
package com.lantaza.objs;

import java.io.Serializable;

public class PaquetesObj implements Serializable
{
    public String idpaquetetecnologico;
    public String paquetetecnologiconombre;
    public String productourlimg;
    public String productoid;
    public String productonombre;
}
