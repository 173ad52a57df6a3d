/*
 * Holds one row of three strings, mes, dolar and peso, all null until assigned.
 */
package com.lantaza.objs;

public class DatosPrecFut
{
    public String mes;
    public String dolar;
    public String peso;
}
