/*
 * Gives the content view a row's list, its selected child and focus index, and lets it move that
 * focus to a position with an item offset.
 */
package com.app.sub.base;

import android.view.View;

import com.telvino.lib.uisdk.widget.FocusListView;

/**
 * A row of the rank subject's content view that holds one list of programs.
 */
public interface ListContainerView {
    int getListFocusIndex();

    FocusListView getListView();

    View getListSelectedView();

    void setListFocusedIndex(int position, int itemOffset);
}
