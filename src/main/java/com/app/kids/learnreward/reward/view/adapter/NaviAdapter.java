/*
 * Backs a focus-aware list of chapter tabs, one row per chapter, each row an AwardNaviItemView
 * that shows the chapter name. One focus listener is shared by every row and is attached when a
 * row is created, so it must be set before the list first builds its rows. The lookup helpers read
 * the same chapter list: they map a lesson value to the chapter whose inclusive index..total range
 * holds it, and they return a chapter's starting value, name or done count.
 */
package com.app.kids.learnreward.reward.view.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.app.kids.learnreward.reward.view.AwardNaviHolder;
import com.app.kids.learnreward.reward.view.AwardNaviItemView;
import com.telvino.lib.uisdk.widget.FocusRecyclerView;
import com.hm.playsdk.model.CourseInfo;

import java.util.List;

public class NaviAdapter extends FocusRecyclerView.Adapter {
    /**
     * Chapters in display order. A null list is shown as empty, because getItemCount then reports
     * 0.
     */
    private List<CourseInfo.Chapter> items;

    /**
     * Read only in onCreateViewHolder, so a listener set after rows exist never reaches those
     * rows.
     */
    private View.OnFocusChangeListener focusChangeListener;

    public void setItems(List<CourseInfo.Chapter> items) {
        this.items = items;
    }

    public void setFocusChangeListener(View.OnFocusChangeListener focusChangeListener) {
        this.focusChangeListener = focusChangeListener;
    }

    @Override
    public FocusRecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        AwardNaviItemView itemView = new AwardNaviItemView(parent.getContext());
        itemView.setOnFocusChangeListener(focusChangeListener);
        return new AwardNaviHolder(itemView);
    }

    @Override
    public void onBindViewHolder(FocusRecyclerView.ViewHolder holder, int position) {
        // Skips positions out of range and null chapters, so such a row keeps whatever text it was
        // last bound with.
        if (holder instanceof AwardNaviHolder && position >= 0 && position < getItemCount() && items.get(position) != null) {
            ((AwardNaviHolder) holder).bindData(items.get(position).name);
        }
    }

    @Override
    public int getItemCount() {
        return null != items ? items.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        // Uses the position itself as the stable id, so ids change whenever the chapter order
        // changes.
        return position;
    }

    public int findIndexForValue(int find) {
        if (items != null && items.size() > 0) {
            for (int i=0; i< items.size(); i++) {
                CourseInfo.Chapter item = items.get(i);
                // Takes the first chapter whose inclusive range holds find. For example, with
                // chapters [1..5] and [6..10], find = 7 fails the first range and returns 1.
                if (find >= item.index && find <= item.total ) {
                    return i;
                }
            }
        }
        // This is also the result for an empty or null list and for a value in no range, so it
        // cannot be told apart from a match on the first chapter.
        return 0;
    }

    /**
     * The position of the first lesson of a chapter, which is where its index range starts; 0
     * when the chapter is not in the list.
     */
    public int getFirstRewardPosition(int position) {
        if (items != null && position >= 0 && position < items.size() && items.get(position) != null) {
            return items.get(position).index;
        }
        return 0;
    }

    /**
     * Returns an empty string rather than null for an invalid position, so callers can show the
     * result directly.
     */
    public String getChapterName(int position) {
        if (position >= 0 && position < getItemCount() && items != null && items.get(position) != null) {
             return items.get(position).name;
        }
        return "";
    }

    public int getChapterDone(int position) {
        if (items != null) {
            CourseInfo.Chapter chapter = items.get(position);
            if (chapter != null) {
                // Returns 0 when the list or the chapter is null.
                return chapter.done;
            }
        }
        return 0;
    }
}
