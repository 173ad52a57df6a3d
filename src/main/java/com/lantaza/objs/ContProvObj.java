/*
 * Serializable wrapper around a list of ProvObj that starts empty rather than null.
 */
package com.lantaza.objs;

import java.io.Serializable;
import java.util.ArrayList;

public class ContProvObj implements Serializable
{
    public ArrayList<ProvObj> provObjs = new ArrayList<>();
}
