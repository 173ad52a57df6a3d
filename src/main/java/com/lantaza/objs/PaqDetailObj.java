/*
 * Pairs a title string with a body string; neither has a default value.
 */
package com.lantaza.objs;

public class PaqDetailObj
{
    public String title;
    public String body;
}
