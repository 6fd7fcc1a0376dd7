/*
 * Empty marker classes that name two item kinds and carry no fields.
 */
package com.app.kids.program;

/**
 * The item kinds of RecordDb's list and detail pages.
 */
public class ItemData {
    public static class ListItem {
    }

    public static class DetailItem {
    }
}
