package com.hm.playsdk.viewModule.menu.universal.view;

import android.view.View;

/**
 * Click and focus of a menu item, set on the item view by setContentListener.
 */
public interface ContentListener extends View.OnClickListener, View.OnFocusChangeListener {
}
