/*
 * Supplies grid items for a current-course or finished-course subject list, reading everything
 * from the in-memory storage manager. getCount takes a total count for the chosen category.
 * getItem splits a flat position into a page number and an index within that page, then looks up
 * the cached page list, and returns null when that page is not cached yet. getView reuses or
 * builds a KidsSubjectItemView and its holder, then fills the poster and mark for every item, and
 * the progress, title and lock only for the current course. setCategory does not notify observers,
 * so callers refresh the list themselves.
 */
package com.app.basic.myCourse.adapter;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.app.basic.R;
import com.app.basic.myCourse.model.CourseConstants;
import com.app.basic.myCourse.view.KidsSubjectItemView;
import com.app.basic.vod.VodTemplateHelper;
import com.telvino.lib.uisdk.util.ScaleUtil;
import com.telvino.lib.uisdk.widget.FocusImageView;
import com.telvino.lib.uisdk.widget.FocusTextView;
import com.telvino.lib.uisdk.widget.ScrollingTextView;
import com.hm.playsdk.drawable.CornerColorDrawable;
import com.lib.share.AppShareManager;
import com.lib.core.CoreInitializer;
import com.lib.view.widget.NetFocusImageView;
import com.plugin.res.ResManager;

import java.util.ArrayList;
import java.util.Map;

/**
 * Subject list for the current course or finished courses; positions map to pages keyed from 1,
 * with 50 items per page.
 */
public class SubjectAdapter extends BaseAdapter{
    /**
     * Chooses which storage keys getCount and getItem read; while it is null, getCount is 0.
     */
    private CourseConstants.FilterChoice category ;
    /**
     * Positions are cut into pages by this size, so it has to match the length of each cached page
     * list or items are read from the wrong page.
     */
    private int pageSize = 50; // 默认page size大小

    public SubjectAdapter(CourseConstants.FilterChoice category){
        this.category = category;
    }

    /**更改分类数据*/
    public void setCategory(CourseConstants.FilterChoice category){
        this.category = category;
    }


    @Override
    public int getItemViewType(int position) {
        // Keeps the BaseAdapter default, so every row shares one view type.
        return super.getItemViewType(position);
    }

    @Override
    public int getCount() {
        int count = 0;
        if(category != null) {
            // Only "site_course_curr" and "site_course_done" give a count; other codes or a null
            // category give 0.
            if("site_course_curr".equals(category.code)) {
                // 当前课程需要特殊处理
                CourseConstants.Course currCourse = (CourseConstants.Course)CoreInitializer.getStorageManager().getMemoryData("key_current_course_data");
                if(currCourse == null)
                    return count;
                // The count is the course's total, not the number of cached subjects, so positions
                // can exist whose pages are not loaded yet; getItem returns null for them.
                count = currCourse.totalSubjectCount;

            }else if("site_course_done".equals(category.code)){
                // The unchecked cast assumes the stored map holds Integer counts keyed by String.
                Map<String, Integer> finishedCourseCounts = (Map<String, Integer>)CoreInitializer.getStorageManager().getMemoryData("key_finished_course_count");
                if(finishedCourseCounts == null)
                    return count;
                // Unboxing throws if the subject total key is absent.
                count = finishedCourseCounts.get("key_total_count_subject");
            }
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        // With 50 per page, position 123 gives page 3 and index 23, and position 49 gives page 1
        // and index 49.
        int pageIndex = position/pageSize + 1;
        int innerIndex = position%pageSize;
        // A negative index comes only from a negative position.
        if(innerIndex < 0)
            return null;

        String keyStr = "";
        // Unlike getCount, this reads category.code with no null check, so category must be set
        // before items are asked for.
        if("site_course_curr".equals(category.code)) {
            keyStr = "KEY_COURSE_SUBJECT_DATA";
        }else if("site_course_done".equals(category.code)){
            keyStr = "key_finished_course_subjects";
        }

        // Each cached map is keyed by 1-based page number, as computed above.
        Map<Integer, ArrayList<CourseConstants.CourseSubject>> subjectMap = (Map<Integer, ArrayList<CourseConstants.CourseSubject>>)CoreInitializer.getStorageManager().getMemoryData(keyStr);
        if(subjectMap == null)
            return null;

        ArrayList<CourseConstants.CourseSubject> subjects = subjectMap.get(pageIndex);
        if(subjects == null || subjects.isEmpty())
            return null;

        // A short last page is guarded here: if page 3 holds 20 subjects, index 30 gives null.
        if(innerIndex > subjects.size() - 1)
            return null;

        return subjects.get(innerIndex);
    }

    @Override
    public long getItemId(int position) {
        // Every item reports id 0.
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        SubjectViewHolder viewHolder = null;
        CourseConstants.CourseSubject item = (CourseConstants.CourseSubject)getItem(i);

        // Only a KidsSubjectItemView is reused with its holder; anything else gets a fresh item
        // view.
        if(view instanceof KidsSubjectItemView){
            // The tag was set when the view was built below, so a reused view always carries its
            // holder.
            viewHolder = (SubjectViewHolder)view.getTag();
        }else{
            viewHolder = new SubjectViewHolder();
            view = new KidsSubjectItemView(viewGroup.getContext());
            viewHolder.poster = (NetFocusImageView)view.findViewById(R.id.kids_subject_item_view_poster);
            viewHolder.vipType = (NetFocusImageView)view.findViewById(R.id.kids_subject_vip_type);
            viewHolder.lock = (FocusImageView)view.findViewById(R.id.kids_subject_lock);
            viewHolder.title = (ScrollingTextView)view.findViewById(R.id.kids_subject_item_view_title);
            viewHolder.progress = (FocusTextView)view.findViewById(R.id.kids_subject_item_view_progress);
            viewHolder.lockBg = (FocusImageView)view.findViewById(R.id.lock_view_bg);
            view.setTag(viewHolder);
        }
        // A missing item (its page not loaded yet, or dropped when the page stopped while the course
        // that counts it stays) gives the empty item view: a null view ends the grid's layout.
        if(item == null)
            return view;

        // 默认背景
        Drawable defaultBackground = VodTemplateHelper.createDefaultBackground();
        // A 20-unit corner radius is used, and the same default drawable serves for all three
        // placeholder states.
        viewHolder.poster.displayImageWithPlaceholders(item.poster, ScaleUtil.scale(20), defaultBackground,defaultBackground,defaultBackground);

        //是否是vip
        String markCode = item.markCode;
        // The mark code is looked up in the shared app config, and the result is handed to the
        // mark image.
        viewHolder.vipType.displayImageOrClear(AppShareManager.getInstance().getConfigValue(markCode));

        // 课程进度和观看至【】小节
        // 1、非当前课程不显示
        // 2、当前课程，显示小节进度，和看到第【】节课
        if("site_course_curr".equals(category.code)) {
            // 主课程显示进度百分比，否则隐藏
            if (item.mainSubject == 1) {
                viewHolder.progress.setBackgroundDrawable(ResManager.getInstance().getDrawable(R.drawable.lesson_progress_bg));
                viewHolder.progress.setVisibility(View.VISIBLE);
                // The value is shown as a percentage, so a subjectProcess of 40 reads "40%".
                viewHolder.progress.setText(item.subjectProcess + "%");
            } else {
                viewHolder.progress.setVisibility(View.INVISIBLE);
            }
            // With episode 0 the title is hidden.
            if (item.episode != 0) {
                viewHolder.title.setText("观看到第" + item.episode + "节课");
                viewHolder.title.setVisibility(View.VISIBLE);
            } else {
                viewHolder.title.setVisibility(View.INVISIBLE);
            }
            //vip处理
            if(item.memberInfo!=null && ( (-1==item.memberInfo.memberStatus) || (item.memberInfo.memberStatus == 0) )){
                // A status of -1 or 0 shows the lock and a translucent overlay; any other status,
                // or a null memberInfo, hides both.
                viewHolder.lock.setVisibility(View.VISIBLE);
                // The drawable takes one radius for each of the four corners.
                int[] corners = new int[4];
                // All four corners use the same 20-unit radius, on a 528x296 overlay.
                corners[0] = corners[1] = corners[2] = corners[3] = ScaleUtil.scale(20);
                viewHolder.lockBg.setImageDrawable(new CornerColorDrawable(ResManager.getInstance().getColor(R.color.lock_view_bg_30), corners, ScaleUtil.scale(528), ScaleUtil.scale(296)));
                viewHolder.lockBg.setVisibility(View.VISIBLE);
            }else{
                // Both views are hidden explicitly because a reused view may still show the lock
                // from an earlier item.
                viewHolder.lockBg.setVisibility(View.GONE);
                viewHolder.lock.setVisibility(View.GONE);
            }

        }else{
            viewHolder.progress.setVisibility(View.INVISIBLE);
            viewHolder.title.setVisibility(View.INVISIBLE);
        }

        return view;
    }

    /**
     * 课程列表ViewHolder
     */
    static class SubjectViewHolder{
        /**
         * The holder's fields are looked up once when the view is built and are reused on later
         * binds.
         */
        NetFocusImageView poster;
        NetFocusImageView vipType;
        FocusImageView lock;
        FocusImageView lockBg;
        ScrollingTextView title;
        FocusTextView progress;
    }

}
