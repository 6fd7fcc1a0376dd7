/*
 * Feeds an Android list with history entries, skipping the first `offset` entries of the given
 * list and drawing each remaining entry as a title row. The list and offset are fixed in the
 * constructor, and every position is shifted by the offset.
 */
package com.app.kids.history.view.adapter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.app.kids.history.model.HistoryItem;
import com.app.kids.history.view.HistoryLeftItemView;

import java.util.ArrayList;

public class HistoryLeftAdapter extends BaseAdapter {
    private int offset = 0;
    private ArrayList<HistoryItem> items;

    public HistoryLeftAdapter(ArrayList<HistoryItem> items, int offset) {
        this.offset = offset;
        this.items = items;
    }

    @Override
    public int getCount() {
        // The count leaves out the skipped entries: with 5 items and offset 1 it returns 4.
        return items == null ? 0 : items.size()-offset;
    }

    @Override
    public Object getItem(int i) {
        // Row i reads entry offset + i, so row 0 is items[offset].
        return items.get(offset + i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View v;
        if (view == null) {
            v = new HistoryLeftItemView(viewGroup.getContext());
        } else {
            v = view;
        }
        HistoryLeftItemView itemView = (HistoryLeftItemView) v;
        // Only the top row is drawn with the divided status.
        itemView.setStatusDivided(i == 0, 33);
        HistoryItem item = (HistoryItem) getItem(i);
        // An empty or null title is passed on as "".
        itemView.setData(TextUtils.isEmpty(item.title)?"":item.title);
        return v;
    }
}
