/*
 * Declares the item events a presenter receives: focus change, focus, removal, click, and extra
 * card info being loaded.
 */
package com.app.launcher.viewpresenter.base;

import com.app.launcher.model.CardExtraInfo;

public interface ItemCallback<T> {
    void onItemFocusChanged(T object, int viewId, boolean hasFocus);

    void onItemFocus(T object, int viewId);

    void onItemRemoved(T object);

    void onItemClick(T object);

    void onDataLoaded(CardExtraInfo info);
}
