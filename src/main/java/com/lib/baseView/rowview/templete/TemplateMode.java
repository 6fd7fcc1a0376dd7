/*
 * Two integer template modes, default and alternate, shared as constants.
 */
package com.lib.baseView.rowview.templete;

public interface TemplateMode {
    int MODE_DEFAULT = 0;
    int MODE_ALTERNATE = 1;
}
