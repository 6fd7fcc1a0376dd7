/*
 * Turns a list of play items into ShortExitItemView cells, reusing recycled views and binding each
 * position's item to its cell.
 */
package com.hm.playsdk.viewModule.exit.shortexit;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.telvino.lib.uisdk.util.ScaleUtil;
import com.telvino.lib.uisdk.widget.AbsListView;
import com.hm.playsdk.info.base.IPlayInfo;

import java.util.ArrayList;
import java.util.List;

public class ShortExitAdapter extends BaseAdapter {

    private List<IPlayInfo> items = new ArrayList<>();

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return getItemAt(i);
    }

    public IPlayInfo getItemAt(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids are not stable across setItems calls.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = new ShortExitItemView(parent.getContext());
			// Layout params are set only when a cell is created; 387 by 278 scaled matches the
			// size the item view gives itself.
			view.setLayoutParams(new AbsListView.LayoutParams(ScaleUtil.scale(387), ScaleUtil.scale(278)));
		}
		
		
		((ShortExitItemView) view).setData(getItemAt(position), position);
		
		return view;
    }

    /**
     * Copies the entries into the adapter's own list, so later changes to the caller's list are
     * not seen; the caller must notify the list afterwards.
     */
    public void setItems(List<IPlayInfo> list) {
        items.clear();
        items.addAll(list);
    }
}
