/*
 * Backs a focus-aware list of lessons followed by one fixed bottom row. getItemViewType picks a
 * row type per position: a locked lesson gets a date row, an unlocked lesson gets a program row,
 * and the position just past the last lesson gets the bottom row. onCreateViewHolder builds the
 * matching holder, and onBindViewHolder passes the lesson at that position into it. The click
 * listener is handed to program holders only when they are created, so it must be set before the
 * list builds rows.
 */
package com.app.kids.learnreward.reward.view.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.app.kids.R;
import com.app.kids.learnreward.reward.view.AwardDateHolder;
import com.app.kids.learnreward.reward.view.AwardDateItemView;
import com.app.kids.learnreward.reward.view.AwardEmptyHolder;
import com.app.kids.learnreward.reward.view.AwardProgramHolder;
import com.app.kids.learnreward.reward.view.AwardProgramItemView;
import com.telvino.lib.uisdk.widget.FocusRecyclerView;
import com.hm.playsdk.model.CourseInfo;

import java.util.List;

public class RewardAdapter extends FocusRecyclerView.Adapter {
    /**
     * These view-type codes are returned by getItemViewType and matched in onCreateViewHolder, so
     * the two must stay in step.
     */
    private final int typeDate = 0;
    private final int typeProgram = 1;
    private final int typeBottom = 2;
    private List<CourseInfo.Lesson> items;

    private ItemClickListener itemClickListener;

    public void setItems(List<CourseInfo.Lesson> items) {
        this.items = items;
    }


    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public FocusRecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null for any view type other than the three codes.
        FocusRecyclerView.ViewHolder holder = null;
        if (viewType == typeDate) {
            AwardDateItemView itemView = new AwardDateItemView(parent.getContext());
            holder = new AwardDateHolder(itemView);
        } else if (viewType == typeProgram) {
            AwardProgramItemView programItemView = new AwardProgramItemView(parent.getContext());
            // The listener is captured now, so replacing it later does not affect program rows
            // that already exist.
            holder = new AwardProgramHolder(programItemView, itemClickListener);
        } else if (viewType == typeBottom) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_award_bottom_item, parent, false);
            holder = new AwardEmptyHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(FocusRecyclerView.ViewHolder holder, int position) {
        // The bottom holder gets no data; only date and program rows are bound to a lesson.
        if (holder instanceof AwardDateHolder) {
            ((AwardDateHolder) holder).bindData(getLesson(position));
        } else if (holder instanceof AwardProgramHolder) {
            ((AwardProgramHolder) holder).bindData(getLesson(position));
        }
    }

    @Override
    public int getItemCount() {
        // one extra position for the bottom item
        return null != items ? 1 + items.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        int type = typeProgram;
        // With 3 lessons, positions 0 to 2 are lessons and position 3, equal to items.size(), is
        // the bottom row.
        if (position == items.size()) {
            type = typeBottom;
        } else {
            CourseInfo.Lesson lesson = getLesson(position);
            // A locked lesson is shown as a date row, which is built without the click listener;
            // an unlocked lesson stays a program row.
            if (lesson.locked) {
                type = typeDate;
            }
        }
        return type;
    }

    private CourseInfo.Lesson getLesson(int position) {
        // Returns null for the bottom position, which equals items.size(), and for a null list.
        return items != null && position < items.size() ? items.get(position) : null;
    }

    public interface ItemClickListener {
        void onItemClick(int position, View focusView);
    }

}
