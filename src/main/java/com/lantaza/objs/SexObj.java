/*
 * toString returns name, so widgets that render items through toString show it.
 */
package com.lantaza.objs;

public class SexObj
{
    public String id;
    public String name;

    @Override
    public String toString() {
        return name;
    }
}
