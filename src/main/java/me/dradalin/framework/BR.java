/*
 * Integer ids of data-binding variables, which DataBinderMapperImpl turns back into names.
 */
package me.dradalin.framework;

public class BR {
    public static final int _all = 0;
    public static final int isHide = 2;
    public static final int item = 1;
}
