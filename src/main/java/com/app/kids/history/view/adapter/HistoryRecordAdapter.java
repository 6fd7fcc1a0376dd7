/*
 * Lists the saved records of one history category, loaded from the record store by the category's
 * type each time a category is set. getView chooses the row view by that type. Type 3 rows are
 * subject cards bound through a view holder. Other types are watch-history views that get the
 * record directly, and type 2 turns record mode off. The category and its record list are shared
 * state, so a non-null category must be set before rows are drawn.
 */
package com.app.kids.history.view.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.app.kids.PlaceholderProvider;
import com.app.kids.R;
import com.app.kids.history.HistoryConverter;
import com.app.kids.history.model.HistoryItem;
import com.app.kids.history.view.WatchHistoryItemView;
import com.app.kids.program.RecordDb;
import com.telvino.lib.uisdk.util.ScaleUtil;
import com.telvino.lib.uisdk.widget.FocusTextView;
import com.lib.baseView.widget.FocusSubjectView;
import com.lib.share.AppShareManager;
import com.lib.util.DateUtil;
import com.lib.view.widget.NetFocusImageView;

import java.util.List;

public class HistoryRecordAdapter extends BaseAdapter {
    private List<RecordDb.HistoryRecord> subjects;
    private HistoryItem record;
    private Context context;
    public HistoryRecordAdapter(Context context,HistoryItem record) {
        this.context = context;
        // With a null record nothing is loaded, so subjects stays null and getCount returns 0.
        setRecord(record);
    }
    public void setRecord(HistoryItem record) {
        // A null record leaves the current category and list as they are.
        if(record!=null) {
            this.record = record;
            // The list is read from storage again on each call, so calling setRecord a second time
            // refreshes the rows.
            this.subjects = HistoryConverter.loadHistoryList(this.record.type);
        }
    }
    public List<RecordDb.HistoryRecord> getSubjects() {
        return subjects;
    }
    @Override
    public int getCount() {
        return subjects == null?0:subjects.size();
    }

    @Override
    public Object getItem(int i) {
        return subjects.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View v;
        // type 3 is shown with subject cards, every other type with watch history items
        if(record.type == 3) {
            // A recycled view is reused only when it is already a card, because the list may also
            // hold watch-history views left from another category.
            if(view instanceof FocusSubjectView) {
                v = view;
            } else {
                v = new FocusSubjectView(viewGroup.getContext());
                // The child views are found once for each new card and kept in the tag, so later
                // binds look them up through the holder.
                SubjectViewHolder holder = new SubjectViewHolder();
                holder.poster = (NetFocusImageView) v.findViewById(R.id.focus_subject_item_view_poster);
                holder.title = (FocusTextView) v.findViewById(R.id.focus_subject_item_view_title);
                holder.corner = (NetFocusImageView) v.findViewById(R.id.focus_subject_item_view_corner_image);
                holder.vip = (NetFocusImageView) v.findViewById(R.id.focus_subject_item_view_vip);
                holder.updateTime = (FocusTextView) v.findViewById(R.id.focus_subject_item_view_update_time_view);
                // The update time starts hidden, and bindSubject only changes its text, not its
                // visibility.
                holder.updateTime.setVisibility(View.INVISIBLE);
                v.setTag(holder);
            }
        } else {
            if(view instanceof WatchHistoryItemView) {
                v = view;
            } else {
                v = new WatchHistoryItemView(viewGroup.getContext());
            }
        }
        // When the list is missing or shorter than the position, the view is returned without
        // being bound.
        if (subjects != null && i<subjects.size()) {
            RecordDb.HistoryRecord record = subjects.get(i);
            if(v instanceof FocusSubjectView) {
                bindSubject((SubjectViewHolder)v.getTag(),record);
            } else {
                // Type 2 rows are drawn with record mode off; all other non-card types have it on.
                if(this.record.type == 2) {
                    ((WatchHistoryItemView) v).setUseRecord(false);
                } else {
                    ((WatchHistoryItemView) v).setUseRecord(true);
                }
                ((WatchHistoryItemView) v).setData(record);
            }
        }
        return v;
    }

    /**
     * Fills a card from one record, or blanks every field when the record is null, so a recycled
     * card shows no old data.
     */
    private void bindSubject(SubjectViewHolder holder,RecordDb.HistoryRecord record) {
        if(record != null) {
            holder.title.setText(record.title);
            Drawable drawable = PlaceholderProvider.createCornerDrawable();
            holder.poster.displayImageWithPlaceholders(record.imgHorizentalUrl,
                    ScaleUtil.scale(20), drawable, drawable, drawable);
            // The badge URL is looked up in the shared config by the record's mark code.
            holder.vip.displayImageOrClear(AppShareManager.getInstance().getConfigValue(record.markCode));
            String subType = record.type;
            // Only the hot, interest and game sub-types write the time text; for any other
            // sub-type it is left unchanged.
            if ("hot".equals(subType) || "interest".equals(subType) || "game".equals(subType)) {
                if(!TextUtils.isEmpty(record.updateTime)) {
                    // updateTime must be a number string: Long.valueOf throws
                    // NumberFormatException on anything else.
                    String admireContent = DateUtil.formatTime(Long.valueOf(record.updateTime));
                    holder.updateTime.setText(admireContent);
                }else{
                    holder.updateTime.setText("");
                }
            }
        } else {
            holder.title.setText("");
            Drawable drawable = PlaceholderProvider.createCornerDrawable();
            holder.poster.displayImageWithPlaceholders("", ScaleUtil.scale(20), drawable, drawable, drawable);
            // The corner image is cleared only here; the non-null branch never sets it.
            holder.corner.displayImageOrClear("");
            holder.vip.displayImageOrClear("");
            holder.updateTime.setText("");
        }
    }

    static class SubjectViewHolder {
        FocusTextView title;
        FocusTextView updateTime;
        NetFocusImageView poster;
        NetFocusImageView corner;
        NetFocusImageView vip;
    }

}
