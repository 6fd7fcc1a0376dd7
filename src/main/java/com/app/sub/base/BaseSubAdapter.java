/*
 * Base adapter for subject lists that adds a playing-row index and a shared focus listener to
 * BaseAdapter.
 */
package com.app.sub.base;

import android.view.View;
import android.widget.BaseAdapter;

/**
 * Adapter基类，该类中须提供一些公共接口，复用处理。
 */
public abstract class BaseSubAdapter extends BaseAdapter {

    public abstract void setPlayingIndex(int index);

    public abstract void setFocusChangeListener(View.OnFocusChangeListener focusChangeListener);

}
