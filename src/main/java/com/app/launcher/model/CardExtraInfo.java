/*
 * Plain holder for a page index, page size and page title.
 */
package com.app.launcher.model;

public class CardExtraInfo {
    public int pageIndex;
    public int pageSize;
    public String pageTitle;
}
