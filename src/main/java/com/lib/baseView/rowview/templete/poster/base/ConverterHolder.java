/*
 * Lets a view keep an ItemStyle and hand it back through a setter and getter pair.
 */
package com.lib.baseView.rowview.templete.poster.base;

import com.lib.baseView.rowview.visual.ItemStyle;

/**
 * <p>Description: View可以持有style<p>
 */

public interface ConverterHolder {
    void setConverter(ItemStyle converter);
    ItemStyle getConverter();
}
