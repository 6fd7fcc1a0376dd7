/*
 * Base class for a layer drawn through an ordered list of filters. onSizeChanged records the
 * surface size and calls the subclass's init() whenever the initialized flag is false. It then
 * passes the size to every filter in the list. setFilters appends to the same list and resizes all
 * filters to the last recorded size. release() frees every filter, empties the list and clears the
 * flag, so the next size change runs init() again.
 */
package com.tencent.qqlive.mediaplayer.gpupostprocessor.render.layer;

import com.tencent.qqlive.mediaplayer.gpupostprocessor.config.SettingsProvider;
import com.tencent.qqlive.mediaplayer.gpupostprocessor.filters.BaseFilter;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

/**
 * A layer drawn through a chain of filters. A subclass builds its chain in init(), which runs on
 * the first size change; each size change is passed on to every filter.
 */
public abstract class LayerRenderer implements SizeListener {
    protected SettingsProvider settingsProvider;
    protected final List<BaseFilter> filters = new ArrayList<BaseFilter>();
    protected boolean initialized;
    /**
     * Last size given to onSizeChanged. Both stay 0 until the first size change, so filters set
     * before then are sized 0 by 0.
     */
    private int width;
    private int height;

    protected abstract void init();

    /** Appends the given filters (none for null) to the chain and sizes the whole chain. */
    public void setFilters(List<BaseFilter> extra) {
        if (extra != null) {
            filters.addAll(extra);
        }
        for (BaseFilter filter : filters) {
            filter.onOutputSizeChanged(width, height);
        }
    }

    @Override
    public void onSizeChanged(GL10 gl, int width, int height) {
        this.width = width;
        this.height = height;
        if (!initialized) {
            // init() runs before the sizing loop, so filters it adds to the list get the new size
            // in the same call.
            init();
        }
        for (BaseFilter filter : filters) {
            filter.onOutputSizeChanged(width, height);
        }
    }

    /** Drops the chain; the next size change builds it again. */
    public void reset() {
        release();
    }

    public void release() {
        for (BaseFilter filter : filters) {
            filter.release();
        }
        // The list is emptied after the filters are released, so no released filter is sized or
        // freed again.
        filters.clear();
        initialized = false;
    }
}
