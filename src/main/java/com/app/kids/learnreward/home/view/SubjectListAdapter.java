/*
 * Feeds a list of learning units into SubjectItemView cells and shows the playing animation on the
 * cell whose id equals playingId. Neither setter notifies observers, so callers refresh the list
 * themselves.
 */
package com.app.kids.learnreward.home.view;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.hm.playsdk.model.LearningRecord;

import java.util.List;

public class SubjectListAdapter extends BaseAdapter {
    private List<LearningRecord.UnitItem> items;
    private String playingId = "";

    public void setItems(List<LearningRecord.UnitItem> items) {
        this.items = items;
    }

    public void setPlayingId(String playingId) {
        this.playingId = playingId;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView == null) {
            // convertView is cast to SubjectItemView below, so any recycled view handed back must
            // be one this method created.
            convertView = new SubjectItemView(parent.getContext());
        }

        LearningRecord.UnitItem item = items.get(position);
        if(item != null) {
            SubjectItemView itemView = (SubjectItemView)convertView;
            // The unit's total becomes the progress, its name the image path and its desc the
            // badge config key, in setData's parameter order.
            itemView.setData(item.total, item.name, item.desc);
            convertView.setTag(item.id);

            // TextUtils.equals tolerates null ids; each non-matching cell is stopped, so a
            // recycled cell with an item does not keep a previous playing state.
            if(TextUtils.equals(item.id, playingId)) {
                itemView.startPlaying();
            } else {
                itemView.stopPlaying();
            }
        }

        return convertView;
    }
}
