/*
 * Holds title, subTitle and imgUrl strings plus an int res that defaults to zero.
 */
package com.lantaza.objs;

public class MenuObj
{
    public String title;
    public String subTitle;
    public String imgUrl;
    public int res;
}
