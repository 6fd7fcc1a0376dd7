/*
 * Integer constants for header, item and footer view types.
 */
package com.quadarix.rowreuse.data;

public interface ViewType {

    public static final int TYPE_HEADER = 0;

    public static final int TYPE_ITEM= 1;

    public static final int TYPE_FOOTER = 2;
}
