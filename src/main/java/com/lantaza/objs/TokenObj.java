/*
 * Serializable token set: access, refresh, caducidad and cierre start as empty strings, and
 * universal starts false.
 */
package com.lantaza.objs;

import java.io.Serializable;

public class TokenObj implements Serializable
{
    public String access = "";
    public String refresh = "";
    public String caducidad = "";
    public String cierre = "";
    public boolean universal;
}
