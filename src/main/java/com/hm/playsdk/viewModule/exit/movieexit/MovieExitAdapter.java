/*
 * Adapter for the exit panel's recommendation row, showing at most five entries as
 * MovieExitItemView tiles 246 scaled units wide. New tiles receive the current item click listener
 * when created; recycled tiles are only rebound to new data.
 */
package com.hm.playsdk.viewModule.exit.movieexit;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.telvino.lib.uisdk.util.ScaleUtil;
import com.telvino.lib.uisdk.widget.AbsListView;
import com.hm.playsdk.info.base.IPlayInfo;
import com.hm.playsdk.viewModule.exit.ExitListeners;

import java.util.ArrayList;
import java.util.List;

/**
 * 退出面板推荐列表适配器
 */
public class MovieExitAdapter extends BaseAdapter {
    private List<IPlayInfo> items = new ArrayList<IPlayInfo>();
    private ExitListeners.ExitItemClickListener itemListener;

    @Override
    public Object getItem(int position) {
        return getPlayInfo(position);
    }

    public void setItemClickListener(ExitListeners.ExitItemClickListener itemListener) {
        this.itemListener = itemListener;
    }

    @Override
    public int getCount() {
        // Caps the count at five, e.g. 8 items give 5 and 3 items give 3.
        return items.size() > 5 ? 5 : items.size();
    }

    public IPlayInfo getPlayInfo(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        if (convertView == null) {
            // The click listener is attached only when a tile is created, so a later
            // setItemClickListener reaches only tiles created afterwards.
            convertView = new MovieExitItemView(parent.getContext());
            convertView.setLayoutParams(new AbsListView.LayoutParams(ScaleUtil.scale(246), ViewGroup.LayoutParams.WRAP_CONTENT));
            ((MovieExitItemView) convertView).setItemClickListener(itemListener);
        }

        view = convertView;
        MovieExitItemView layout = (MovieExitItemView) view;
        layout.setData(getPlayInfo(position), position);

        return layout;
    }

    /**
     * Copies the elements into the adapter's own list without notifying; the caller must call
     * notifyDataSetChanged. A null argument throws in addAll.
     */
    public void setItems(List<IPlayInfo> recommendList) {
        items.clear();
        items.addAll(recommendList);
    }
}
