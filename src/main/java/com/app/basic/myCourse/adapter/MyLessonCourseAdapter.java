/*
 * Lists the user's courses for one of two category codes: "site_course_done" for finished courses
 * and "site_course_all" for all courses. Both the count and the pages of Course data are read from
 * the shared memory store on every call, under keys chosen by the code. Pages are keyed by 1-based
 * number and hold pageSize entries. getView binds the poster and, for all courses, the progress
 * text, the current-course marker (tied to CourseTaskManager's task) and the membership tag
 * through bindVipMark. Any other code, or a null category, gives a count of 0 and no items.
 */
package com.app.basic.myCourse.adapter;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.app.basic.R;
import com.app.basic.myCourse.model.CourseConstants;
import com.app.basic.myCourse.view.KidsMyLessonCourseItemView;
import com.app.basic.vod.VodTemplateHelper;
import com.telvino.lib.uisdk.util.ScaleUtil;
import com.telvino.lib.uisdk.widget.FocusImageView;
import com.telvino.lib.uisdk.widget.FocusLinearLayout;
import com.telvino.lib.uisdk.widget.FocusTextView;
import com.hm.playsdk.request.CourseTaskManager;
import com.lib.baseView.widget.FocusSubjectView;
import com.lib.share.AppShareManager;
import com.lib.core.CoreInitializer;
import com.lib.service.Logger;
import com.lib.view.widget.NetFocusImageView;
import com.plugin.res.ResManager;

import java.util.ArrayList;
import java.util.Map;

public class MyLessonCourseAdapter extends BaseAdapter {
    /**
     * The code of this choice selects the storage keys and the binding rules; setCategory swaps it
     * without refreshing the list.
     */
    private CourseConstants.FilterChoice category ;
    /**
     * Must match the size of the stored pages. With 50, position 120 reads page 3, offset 20.
     */
    private int pageSize = 50; // 默认page size大小

    public MyLessonCourseAdapter(CourseConstants.FilterChoice category){
        this.category = category;
    }

    /**
     * 更改分类
     */
    public void setCategory(CourseConstants.FilterChoice category){
        this.category = category;
    }
    @Override
    public int getCount() {
        int count = 0;
        if(category != null) {
            // The finished count comes from a separate map entry, "key_total_count_course", not
            // from the page data.
            if("site_course_done".equals(category.code)) {
                // 已完成课程的数量需要特殊处理
                Map<String, Integer> finishedCourseCounts = (Map<String, Integer>)CoreInitializer.getStorageManager().getMemoryData("key_finished_course_count");
                if(finishedCourseCounts == null)
                    return count;
                count = finishedCourseCounts.get("key_total_count_course");
            }else if("site_course_all".equals(category.code)){
                // The stored total is used only when it is an Integer; any other value leaves the
                // count at 0.
                Object obj = CoreInitializer.getStorageManager().getMemoryData("KEY_COURSE_TOTAL_COUNT");
                if(obj instanceof Integer)
                    count = (int) obj;
            }
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        int pageIndex = position/pageSize + 1;
        int innerIndex = position%pageSize;
        // The offset is negative only for a negative position.
        if(innerIndex < 0)
            return null;

        if(category == null)
            return null;

        String keyStr = "";
        if("site_course_done".equals(category.code)) {
            keyStr = "key_finished_course";
        }else if("site_course_all".equals(category.code)){
            keyStr = "KEY_COURSE_DATA";
        }

        Map<Integer, ArrayList<CourseConstants.Course>> subjectMap = (Map<Integer, ArrayList<CourseConstants.Course>>)CoreInitializer.getStorageManager().getMemoryData(keyStr);
        if(subjectMap == null)
            return null;

        // Page numbers start at 1, matching the pageIndex computed above.
        ArrayList<CourseConstants.Course> subjects = subjectMap.get(pageIndex);
        if(subjects == null || subjects.isEmpty())
            return null;

        // A short last page yields null for offsets past its end.
        if(innerIndex > subjects.size() - 1)
            return null;

        return subjects.get(innerIndex);
    }

    @Override
    public long getItemId(int position) {
        // Unlike the other adapters, the id here is the position itself.
        return position;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder = null;
        CourseConstants.Course item = (CourseConstants.Course)getItem(i);
        // A holder is reused only from a FocusSubjectView; any other view gets a fresh
        // KidsMyLessonCourseItemView and lookups for all six children.
        if(view instanceof FocusSubjectView){
            viewHolder = (ViewHolder)view.getTag();
        }else{
            viewHolder = new ViewHolder();
            view = new KidsMyLessonCourseItemView(viewGroup.getContext());
            viewHolder.poster = (NetFocusImageView)view.findViewById(R.id.kids_course_item_view_poster);
            viewHolder.currentCourse = (FocusImageView)view.findViewById(R.id.kids_current_course);
            viewHolder.progress = (FocusTextView)view.findViewById(R.id.kids_current_item_view_progress);
            viewHolder.memberLayout = (FocusLinearLayout)view.findViewById(R.id.kids_member_layout);
            viewHolder.vipMark = (NetFocusImageView)view.findViewById(R.id.kids_course_vip_mark);
            viewHolder.vipTip = (FocusTextView)view.findViewById(R.id.kids_course_vip_tip);
            view.setTag(viewHolder);
        }

        // When the item is absent, the view is returned without binding.
        if(item != null){
            // 课程进度
            // 1、已完成课程：隐藏课程进度
            // 2、全部课程：处理课程是以下显示规则
            if("site_course_done".equals(category.code)) {
                // 默认背景
                Drawable defaultBackground = VodTemplateHelper.createDefaultBackground();
                // Finished courses use the poster field as the image, while all courses use
                // bannerImage.
                viewHolder.poster.displayImageWithPlaceholders(item.poster, ScaleUtil.scale(20), defaultBackground,defaultBackground,defaultBackground);
                // 已完成课程，隐藏当前课程角标和进度
                viewHolder.currentCourse.setVisibility(View.GONE);
                viewHolder.progress.setVisibility(View.GONE);
            }else if("site_course_all".equals(category.code)){
                // 默认背景
                Drawable defaultBackground = VodTemplateHelper.createDefaultBackground();
                // The progress text is made visible again here, because a reused view may have had
                // it hidden by the finished category.
                viewHolder.poster.displayImageWithPlaceholders(item.bannerImage, ScaleUtil.scale(20), defaultBackground,defaultBackground,defaultBackground);
                viewHolder.progress.setVisibility(View.VISIBLE);
                // 全部课程，课程进度按规则：
                // 1、如果本课程有正在进行中的课，显示：已进行x%
                // 2、如果本课程未开始，显示：未开始
                // 3、根据用户已进行本课程，并完成了本课程所有的课，此课程进度显示：完成
                if (CourseTaskManager.getInstance().getTask() != null && item.courseSid.equals(CourseTaskManager.getInstance().getTask().courseSid)) {
                    // For the course matching the current task, only 100 shows the finished text.
                    // Every other value shows a percentage, so 0 shows "0%" rather than not
                    // started.
                    if (100 == item.totalProcess) {
                        viewHolder.progress.setText(R.string.kids_course_status_finished);
                    } else {
                        viewHolder.progress.setText(item.totalProcess + "%");
                    }

                } else {
                    // For other courses, 0 shows not started, 100 shows finished, and anything
                    // else shows a percentage, e.g. 45 gives "45%".
                    if(item.totalProcess == 0) {
                        viewHolder.progress.setText(com.app.basic.R.string.kids_course_status_not_started);
                    }
                    else if(100 == item.totalProcess) {
                        viewHolder.progress.setText(com.app.basic.R.string.kids_course_status_finished);
                    }else {
                        viewHolder.progress.setText(item.totalProcess + "%");
                    }
                }

                // 设置当前课程标识
                if (CourseTaskManager.getInstance().getTask() != null) {
                    // Logs the current task's courseSid for debugging only; it has no effect on
                    // display.
                    Logger.getInstance().debug("getTodayTask","------> DBA.ins().getTodayTask().courseSid is "+CourseTaskManager.getInstance().getTask().courseSid);
                }
                // The marker is shown only on the row whose courseSid equals the task's. It is
                // hidden on every other row so a reused view does not keep it.
                if (CourseTaskManager.getInstance().getTask() != null && item.courseSid.equals(CourseTaskManager.getInstance().getTask().courseSid)) {
                    Logger.getInstance().debug("getTodayTask","---->item poition="+i);
                    viewHolder.currentCourse.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.currentCourse.setVisibility(View.GONE);
                }

                // Only the all-courses branch binds the membership tag.
                bindVipMark(viewHolder,item);
            }
        }
        return view;
    }

    /**
     * 设置vip标记
     */
    private void bindVipMark(ViewHolder viewHolder,CourseConstants.Course item){
        // A null memberInfo hides the layout.
        if(item.memberInfo != null){
            // Status 1 uses the renew background, the configured mark or "default", and the
            // last-time color. Status 0 uses the expire background, the configured mark or
            // "overduel", and white text. Any other status hides the layout.
            if(1 == item.memberInfo.memberStatus){
                viewHolder.memberLayout.setVisibility(View.VISIBLE);
                viewHolder.memberLayout.setBackgroundResource(R.drawable.course_tips_bg_renew);
                String markCode = AppShareManager.getInstance().getConfigValueOr(item.markCode,"default");
                viewHolder.vipMark.displayImageOrClear(markCode);
                viewHolder.vipTip.setText(item.memberInfo.tip);
                viewHolder.vipTip.setTextColor(ResManager.getInstance().getColor(R.color.color_at_last_time));
            }else if(item.memberInfo.memberStatus == 0){
                viewHolder.memberLayout.setVisibility(View.VISIBLE);
                viewHolder.memberLayout.setBackgroundResource(R.drawable.course_tips_bg_expire);
                String markCode = AppShareManager.getInstance().getConfigValueOr(item.markCode,"overduel");
                viewHolder.vipMark.displayImageOrClear(markCode);
                viewHolder.vipTip.setText(item.memberInfo.tip);
                viewHolder.vipTip.setTextColor(ResManager.getInstance().getColor(R.color.white));
            }else{
                viewHolder.memberLayout.setVisibility(View.GONE);
            }
        }else{
            viewHolder.memberLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Caches the six child views of one item view for reuse.
     */
    static class ViewHolder{
        FocusImageView currentCourse;
        NetFocusImageView poster;
        FocusTextView progress;
        FocusLinearLayout memberLayout;
        NetFocusImageView vipMark;
        FocusTextView vipTip;
    }
}
