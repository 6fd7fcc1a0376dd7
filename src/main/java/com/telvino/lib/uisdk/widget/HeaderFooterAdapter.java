/*
 * Presents a header list, a wrapped adapter's items and a footer list as one run of positions:
 * headers first, then the adapter's items, then footers. fixedInfo decides which of the three a
 * position falls in. Every per-position method asks it first and hands only the remaining
 * positions to the wrapped adapter, shifted down by the header count. A null wrapped adapter
 * counts as having no items. The two lists are kept as given, so a caller adding to them changes
 * counts and positions on the next call.
 */
package com.telvino.lib.uisdk.widget;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

import java.util.ArrayList;

/**
 * Puts a list's header views before and its footer views after the items of the adapter it wraps.
 */
public class HeaderFooterAdapter implements WrapperListAdapter {

    private final ArrayList<AbsListView.FixedViewInfo> headers;
    private final ArrayList<AbsListView.FixedViewInfo> footers;
    private final ListAdapter adapter;

    public HeaderFooterAdapter(ArrayList<AbsListView.FixedViewInfo> headers,
                               ArrayList<AbsListView.FixedViewInfo> footers, ListAdapter adapter) {
        this.headers = headers;
        this.footers = footers;
        this.adapter = adapter;
    }

    /**
     * Item count of the wrapped adapter, or 0 when there is none, so every position count still
     * works without one.
     */
    private int adapterCount() {
        return adapter == null ? 0 : adapter.getCount();
    }

    /** The header or footer at position, or null for an item of the wrapped adapter. */
    private AbsListView.FixedViewInfo fixedInfo(int position) {
        // Example with 2 headers, 5 adapter items and 1 footer (count 8): position 1 is header 1.
        // Position 4 gives footer index 4 - 2 - 5 = -3, so the result is null and it maps to
        // adapter item 2. Position 7 gives footer 0. Positions at or past the count are not
        // checked and fail in footers.get.
        if (position < headers.size()) {
            return headers.get(position);
        }
        int footer = position - headers.size() - adapterCount();
        return footer >= 0 ? footers.get(footer) : null;
    }

    @Override
    public ListAdapter getWrappedAdapter() {
        return adapter;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // A missing adapter counts as all enabled, so the answer then rests on the headers' and
        // footers' isSelectable flags alone.
        return (adapter == null || adapter.areAllItemsEnabled())
                && allSelectable(headers) && allSelectable(footers);
    }

    private static boolean allSelectable(ArrayList<AbsListView.FixedViewInfo> infos) {
        for (AbsListView.FixedViewInfo info : infos) {
            if (!info.isSelectable) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean isEnabled(int position) {
        AbsListView.FixedViewInfo info = fixedInfo(position);
        // Fixed views report their own isSelectable; other positions are shifted by the header
        // count before the wrapped adapter is asked.
        return info != null ? info.isSelectable : adapter.isEnabled(position - headers.size());
    }

    @Override
    public int getCount() {
        return headers.size() + adapterCount() + footers.size();
    }

    @Override
    public Object getItem(int position) {
        AbsListView.FixedViewInfo info = fixedInfo(position);
        return info != null ? info.data : adapter.getItem(position - headers.size());
    }

    @Override
    public long getItemId(int position) {
        // Headers and footers always report id -1.
        return fixedInfo(position) != null ? -1 : adapter.getItemId(position - headers.size());
    }

    @Override
    public boolean hasStableIds() {
        return adapter != null && adapter.hasStableIds();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AbsListView.FixedViewInfo info = fixedInfo(position);
        // A fixed view is returned as is and convertView is ignored for it; only adapter items
        // receive the recycled view.
        return info != null ? info.view : adapter.getView(position - headers.size(), convertView, parent);
    }

    @Override
    public int getItemViewType(int position) {
        return fixedInfo(position) != null ? AbsListView.ITEM_VIEW_TYPE_HEADER_OR_FOOTER
                : adapter.getItemViewType(position - headers.size());
    }

    @Override
    public int getViewTypeCount() {
        // Only the wrapped adapter's types are counted and the header-or-footer type is not added;
        // with no adapter the count is 1.
        return adapter == null ? 1 : adapter.getViewTypeCount();
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        // Observers go only to the wrapped adapter. With none, nothing is registered, and changes
        // to the header or footer lists never notify anyone from here.
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        if (adapter != null) {
            adapter.unregisterDataSetObserver(observer);
        }
    }

    @Override
    public boolean isEmpty() {
        // Headers and footers count, so a list holding just one header is not empty.
        return getCount() == 0;
    }
}
