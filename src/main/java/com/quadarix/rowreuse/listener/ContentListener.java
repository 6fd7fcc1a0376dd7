/*
 * Bundles click, focus-change and key callbacks into one listener type for item views.
 */
package com.quadarix.rowreuse.listener;

import android.view.View;

public interface ContentListener extends View.OnClickListener, View.OnFocusChangeListener,
        View.OnKeyListener{
}
