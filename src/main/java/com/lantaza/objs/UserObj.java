/*
 * Collects registration fields as public strings plus the boolean extranjero, which defaults to
 * false. Every string starts null, so a field nobody assigns stays null, and nothing here checks
 * or formats the values.
 */
package com.lantaza.objs;

public class UserObj
{
    public boolean extranjero;
    public String tipopersona;
    public String tipoperfil;
    public String tipofigurajuridica;
    public String sectorinteres;
    public String sexo;
    public String curp;
    public String rfc;
    public String nombre;
    public String apellidop;
    public String apellidom;
    public String razonsocial;
    public String tipoperfilotro;
    public String tipofigurajuridicaotro;
    public String telefono;
    public String telefonofijo;
    public String paginaweb;
    public String cp;
    public String hectareas;
    public String nick;
    public String email;
    public String password;
}
