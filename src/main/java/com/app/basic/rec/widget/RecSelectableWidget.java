/*
 * Lets a recommend widget report its selected child so that focus can return to it.
 */
package com.app.basic.rec.widget;

import android.view.View;

/**
 * 推荐位中保留选中项的控件，焦点回到该控件时落在选中项上
 */
public interface RecSelectableWidget {
    View getSelectedView();
}
