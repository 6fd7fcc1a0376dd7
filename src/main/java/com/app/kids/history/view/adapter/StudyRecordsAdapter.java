/*
 * Shows finished study records from data that other code has put in the in-memory storage manager.
 * That data is a summary map with the totals, plus page maps keyed by page number that hold lists
 * of items. The course total chooses the mode. With exactly one course, the rows are that course's
 * subjects. With more than one, the rows are the courses themselves, each converted to CourseInfo.
 * getCount, getItem and getItemViewType all follow this mode. setRecord must run after the summary
 * has been stored, because it is the only place the counts and view type are read.
 */
package com.app.kids.history.view.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.app.kids.R;
import com.app.kids.history.model.HistoryApi;
import com.app.kids.history.model.HistoryItem;
import com.app.kids.history.view.studyRecords.KidsCourseItemView;
import com.app.kids.history.view.studyRecords.KidsSubjectItemView;
import com.telvino.lib.uisdk.util.ScaleUtil;
import com.telvino.lib.uisdk.widget.FocusTextView;
import com.telvino.lib.uisdk.widget.ScrollingTextView;
import com.lib.baseView.rowview.visual.PosterLoader;
import com.lib.baseView.widget.FocusSubjectView;
import com.lib.core.CoreInitializer;
import com.lib.share.AppShareManager;
import com.lib.util.DefaultValues;
import com.lib.view.widget.NetFocusImageView;

import java.util.ArrayList;
import java.util.Map;

public class StudyRecordsAdapter extends BaseAdapter {
    private HistoryItem record;
    private Context context;
    /**
     * The totals are copied from the summary and both start at 0, so the list is empty until a
     * summary has been read.
     */
    private int subjectCount;
    private int courseCount;
    // items per cached page; pages are keyed from 1
    private int pageSize = 50;
    public static final int TYPE_SUBJECT = 0, TYPE_COURSE = 1;
    /**
     * Stays -1 until a summary with a positive course count is read, and keeps its last value if a
     * later summary reports zero courses.
     */
    private int viewType = -1;

    public StudyRecordsAdapter(Context context, HistoryItem record) {
        this.context = context;
        setRecord(record);
    }

    public void setRecord(HistoryItem record) {
        if (record != null) {
            this.record = record;
            // The summary must hold Integer values under both keys; unboxing a missing one throws
            // NullPointerException.
            Map<String, Object> subject = (Map<String, Object>) CoreInitializer.getStorageManager().getMemoryData("key_history_finished_course_count");
            if (subject != null) {
                courseCount = (Integer) subject.get("key_history_total_count_course");
                subjectCount = (Integer) subject.get("key_history_total_count_subject");

                // A course count of 1 selects TYPE_COURSE rows, and any count above 1 selects
                // TYPE_SUBJECT; 0 leaves the type unchanged.
                if (courseCount == 1) {
                    viewType = TYPE_COURSE;
                } else if (courseCount > 1) {
                    viewType = TYPE_SUBJECT;
                }
            }
        }
    }


    @Override
    public int getCount() {
        if (courseCount == 1) {
            //只学了一个课程
            return subjectCount;
        } else if (courseCount > 1) {
            // With several courses there is one row for each course, and subjectCount is ignored.
            return courseCount;
        }
        return 0;
    }

    @Override
    public Object getItem(int i) {
        // The position is split into a 1-based page and an index within that page: with pageSize
        // 50, position 120 gives page 3, index 20.
        int page = i / pageSize + 1;
        int index = i % pageSize;
        // The index can only be negative for a negative position.
        if (index < 0) {
            return null;
        }
        if (courseCount == 1) {
            Map<Object, Object> courseSubjects = (Map<Object, Object>) CoreInitializer.getStorageManager().getMemoryData("key_history_finished_course_subjects");
            if (courseSubjects == null) {
                return null;
            }
            // The page is looked up with an Integer key; a page that has not been loaded gives
            // null, and the row is drawn empty.
            ArrayList<?> subjects = (ArrayList<?>) courseSubjects.get(page);
            if(subjects==null || subjects.isEmpty() || index>subjects.size()-1){
                return null;
            }
            return subjects.get(index);

        } else if (courseCount > 1) {
            Map<Object, Object> courses = (Map<Object, Object>) CoreInitializer.getStorageManager().getMemoryData("key_history_finished_course");
            if (courses == null) {
                return null;
            }
            ArrayList<?> subjects = (ArrayList<?>) courses.get(page);
            if (subjects == null || subjects.isEmpty() || index > subjects.size() - 1) {
                return null;
            }
            // Items on the multi-course pages are SubjectInfo, and a new CourseInfo is built from
            // one on every call.
            return toCourseInfo((HistoryApi.SubjectInfo) subjects.get(index));
        }
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Every row has the same view type, which setRecord decides.
        return viewType;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View v;
        // Both row kinds read the item as CourseInfo; null means the page is not loaded or the
        // index is past its end.
        HistoryApi.CourseInfo courseInfo = (HistoryApi.CourseInfo) getItem(i);
        if (getItemViewType(i) == TYPE_COURSE) {
            CourseItemHolder holder;
            if (view instanceof KidsCourseItemView) {
                v = view;
                // A reused course view is expected to carry the CourseItemHolder that is set below
                // when the view is created.
                holder = (CourseItemHolder) view.getTag();
            } else {
                holder = new CourseItemHolder();
                v = new KidsCourseItemView(context);
                holder.poster = (NetFocusImageView) v.findViewById(R.id.kids_course_item_view_poster);
                holder.title = (ScrollingTextView) v.findViewById(R.id.kids_course_item_view_title);
                holder.progress = (FocusTextView) v.findViewById(R.id.kids_course_item_view_progress);
                holder.markCode = (NetFocusImageView) v.findViewById(R.id.mark_code);
                v.setTag(holder);
            }

            if (courseInfo != null) {
                Drawable drawable = getPlaceholder();
                holder.poster.displayImageWithPlaceholders(courseInfo.coverUrl,
                        ScaleUtil.scale(20), drawable, drawable, drawable);

                // Course rows show only the poster and badge: the title is hidden and the progress
                // text stays invisible.
                holder.title.setVisibility(View.GONE);
                holder.progress.setVisibility(View.INVISIBLE);
                // The badge URL is looked up in the shared config by the subject name.
                holder.markCode.displayImageOrClear(AppShareManager.getInstance().getConfigValue(courseInfo.subjectName));
            } else {
                // For a null item the title is cleared and the poster reset to the placeholder, so
                // a recycled row shows no old cover.
                holder.title.setText("");
                Drawable drawable = getPlaceholder();
                holder.poster.displayImageWithPlaceholders("", ScaleUtil.scale(20), drawable, drawable, drawable);
                holder.progress.setVisibility(View.INVISIBLE);
            }
        } else if (getItemViewType(i) == TYPE_SUBJECT) {
            SubjectItemHolder holder;
            if (view instanceof FocusSubjectView) {
                v = view;
                holder = (SubjectItemHolder) view.getTag();
            } else {
                holder = new SubjectItemHolder();
                v = new KidsSubjectItemView(context);
                holder.poster = (NetFocusImageView) v.findViewById(R.id.kids_subject_item_view_poster);
                v.setTag(holder);
            }
            if (courseInfo != null) {
                Drawable drawable = getPlaceholder();
                holder.poster.displayImageWithPlaceholders(courseInfo.coverUrl, ScaleUtil.scale(20), drawable, drawable, drawable);

            } else {
                Drawable drawable = getPlaceholder();
                holder.poster.displayImageWithPlaceholders("", ScaleUtil.scale(20), drawable, drawable, drawable);

            }
        } else {
            // With no mode set, the incoming view is passed back unchanged.
            v = view;
        }
        return v;
    }

    /**
     * Copies a SubjectInfo into a new CourseInfo. The cover URL comes from description and the
     * course id from subjectId; null in gives null out.
     */
    private HistoryApi.CourseInfo toCourseInfo(HistoryApi.SubjectInfo subjectInfo) {
        HistoryApi.CourseInfo courseInfo = null;
        if (subjectInfo != null) {
            courseInfo = new HistoryApi.CourseInfo();
            courseInfo.subjectName = subjectInfo.subjectName;
            courseInfo.coverUrl = subjectInfo.description;
            courseInfo.courseId = subjectInfo.subjectId;
        }
        return courseInfo;
    }

    public Drawable getPlaceholder() {
        // The same corner radius is used on all four corners.
        return PosterLoader.createPlaceholder(new int[]{DefaultValues.CORNER_RADIUS, DefaultValues.CORNER_RADIUS, DefaultValues.CORNER_RADIUS, DefaultValues.CORNER_RADIUS});
    }

    static class CourseItemHolder {
        NetFocusImageView poster;
        ScrollingTextView title;
        FocusTextView progress;
        NetFocusImageView markCode;
    }

    static class SubjectItemHolder {
        NetFocusImageView poster;
    }
}
