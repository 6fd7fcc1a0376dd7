/*
 * Adds nothing to TableItemInfo; its constructor only calls the parent's no-argument one.
 */
package com.lib.card.model;

/**
 * The tab data under the name the launcher's tabs extend.
 */
public class BaseTableItemInfo extends TableItemInfo {

    public BaseTableItemInfo() {
        super();
    }
}
