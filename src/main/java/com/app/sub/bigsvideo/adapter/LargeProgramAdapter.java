/*
 * Adapter that builds LargeProgramItem rows from a list of RouterInfo. It marks the row at
 * playingIndex as playing and gives every row the shared focus listener.
 */
package com.app.sub.bigsvideo.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.app.sub.R;
import com.app.sub.base.BaseSubAdapter;
import com.app.sub.bigsvideo.view.LargeProgramItem;
import com.lib.app.model.AppConstants.RouterInfo;

import java.util.List;

public class LargeProgramAdapter extends BaseSubAdapter {

    private Context context;
    private List<RouterInfo> items;
    /**
     * Starts at 0, so the first row shows as playing until setPlayingIndex changes it.
     */
    private int playingIndex = 0;
    private int lastIndex = -1;
    private View.OnFocusChangeListener focusChangeListener;

    public LargeProgramAdapter(Context context, List<RouterInfo> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null list is treated as empty.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items == null ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // A recycled row is first reset to not playing; the check below then sets its real status.
        if (view == null) {
            view = new LargeProgramItem(context);
        } else {
            ((LargeProgramItem) view).setPlayingStatus(false);
        }
        LargeProgramItem item = (LargeProgramItem) view;
        if(playingIndex == position){
            item.setPlayingStatus(true);
        }else{
            item.setPlayingStatus(false);
        }
        RouterInfo data = (RouterInfo) getItem(position);
        if (data != null) {
            item.setData(data);
            // Left navigation from a row is set only when the row has data.
            item.setNextFocusLeftId(R.id.view_large_playview_bg);
        }
        // Tagging the position lets a listener tell rows apart.
        item.setTag(position);
        item.setFocusChangeListener(focusChangeListener);
        return view;
    }

    @Override
    public void setPlayingIndex(int index) {
        // Only rows built afterwards see the new index; visible rows update when the list calls
        // getView again, for example after notifyDataSetChanged.
        playingIndex = index;
    }

    @Override
    public void setFocusChangeListener(View.OnFocusChangeListener focusChangeListener) {
        this.focusChangeListener = focusChangeListener;
    }

}
