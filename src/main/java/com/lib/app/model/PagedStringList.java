/*
 * Holds one page of strings together with its page index and size.
 */
package com.lib.app.model;

import java.util.ArrayList;

public class PagedStringList {
    public ArrayList<String> items = new ArrayList<String>();
    public int pageIndex;
    public int pageSize;
}
