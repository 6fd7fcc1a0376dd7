/*
 * Feeds a list with member banner entries, a list of CourseSubjectDetail held in the shared memory
 * store under "KEY_MEMBER_BANNER_DATA". getCount and getItem reread that list on every call, so
 * they always reflect whatever list is stored at that moment. getView reuses or builds a course
 * item view, passes the entry's name field to the poster as the image to load, and hides the
 * progress text and badge.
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
import com.telvino.lib.uisdk.widget.FocusTextView;
import com.lib.baseView.widget.FocusSubjectView;
import com.lib.core.CoreInitializer;
import com.lib.view.widget.NetFocusImageView;

import java.util.ArrayList;

/**
 * 类描述：获取会员banner数据
 */

public class BannerAdapter extends BaseAdapter {

    @Override
    public int getCount() {
        // When nothing is stored yet, the count is 0, so the list shows no rows rather than
        // failing.
        ArrayList<CourseConstants.CourseSubjectDetail> bannerInfos = (ArrayList<CourseConstants.CourseSubjectDetail>)CoreInitializer.getStorageManager().getMemoryData("KEY_MEMBER_BANNER_DATA");
        if(bannerInfos == null)
            return 0;
        return bannerInfos.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null when no list is stored, when the list is empty, or when the position is at
        // or past its size.
        ArrayList<CourseConstants.CourseSubjectDetail> bannerInfos = (ArrayList<CourseConstants.CourseSubjectDetail>) CoreInitializer.getStorageManager().getMemoryData("KEY_MEMBER_BANNER_DATA");
        if(bannerInfos == null)
            return null;

        if(bannerInfos == null || bannerInfos.size() <= 0)
            return null;

        if(position < bannerInfos.size())
            return bannerInfos.get(position);
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Every entry reports the same id, 0.
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        BannerViewHolder viewHolder = null;
        CourseConstants.CourseSubjectDetail item = (CourseConstants.CourseSubjectDetail) getItem(i);
        // A holder is reused only from a FocusSubjectView. Any other view, including null, causes
        // a new KidsMyLessonCourseItemView to be built with fresh child lookups.
        if(view instanceof FocusSubjectView){
            viewHolder = (BannerViewHolder)view.getTag();
        }else{
            viewHolder = new BannerViewHolder();
            view = new KidsMyLessonCourseItemView(viewGroup.getContext());
            viewHolder.poster = (NetFocusImageView)view.findViewById(R.id.kids_course_item_view_poster);
            viewHolder.badge = (FocusImageView)view.findViewById(R.id.kids_current_course);
            viewHolder.progress = (FocusTextView)view.findViewById(R.id.kids_current_item_view_progress);
            view.setTag(viewHolder);
        }

        // The item is checked only after the view is prepared, so a missing entry yields null
        // instead of the prepared view.
        if(item == null)
            return null;

        // 默认背景
        Drawable defaultBackground = VodTemplateHelper.createDefaultBackground();
        // The same default drawable fills all three placeholder slots of the poster.
        viewHolder.poster.displayImageWithPlaceholders(item.name, ScaleUtil.scale(20), defaultBackground,defaultBackground,defaultBackground);
        // 不显示进度、不显示角标
        viewHolder.badge.setVisibility(View.GONE);
        viewHolder.progress.setVisibility(View.GONE);

        return view;
    }

    /**
     * Caches the three child views looked up once per item view, so reuse skips findViewById.
     */
    static class BannerViewHolder{
        NetFocusImageView poster;
        FocusImageView badge;
        FocusTextView progress;
    }
}
