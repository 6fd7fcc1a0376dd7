/*
 * Plain holder for one layout's name, size, margins, and visibility and focusability flags.
 */
package com.app.basic.detail.model;

public class DetailDisplayConfig {
    public String layoutName;
    public int width;
    public int height;
    public int marginLeft;
    public int marginTop;
    public boolean visible;
    public boolean focusable;
}
