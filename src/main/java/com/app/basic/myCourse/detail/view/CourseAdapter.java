/*
 * Binds course subjects to grid cells by reading the counts and paged subject lists that are held
 * in the shared memory storage. The type string picks which storage keys are used. getCount reads
 * a total, and getItem maps a flat position onto a page map. getView builds or reuses a
 * KidsCourseDetailItemView through a view holder and fills it from the CourseSubject it finds
 * there. The adapter keeps no data of its own, so each call reads storage again and sees whatever
 * was last stored.
 */
package com.app.basic.myCourse.detail.view;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.app.basic.R;
import com.app.basic.myCourse.model.CourseConstants.Course;
import com.app.basic.myCourse.model.CourseConstants.CourseSubject;
import com.app.basic.vod.VodTemplateHelper;
import com.telvino.lib.uisdk.util.ScaleUtil;
import com.telvino.lib.uisdk.widget.FocusImageView;
import com.telvino.lib.uisdk.widget.FocusTextView;
import com.hm.playsdk.drawable.CornerColorDrawable;
import com.lib.core.CoreInitializer;
import com.lib.share.AppShareManager;
import com.lib.view.widget.NetFocusImageView;
import com.plugin.res.ResManager;

import java.util.ArrayList;
import java.util.Map;

/**
 * 课程Adapter
 */
public class CourseAdapter extends BaseAdapter {

	/**
	 * Selects the storage keys: "completed" and "finished" share one set of keys, "current" has
	 * its own, and any other value, including null, falls back to the normal keys.
	 */
	private String type;
	/**
	 * Number of subjects stored per page; flat positions are split into 1-based pages of this
	 * size.
	 */
	private int PAGE_SIZE = 50;

	public CourseAdapter(String type) {
		super();
		this.type = type;
	}

	@Override
	public int getCount() {
		
		// The count keys differ from the item keys used in getItem, so both entries must be stored
		// for the grid to show anything.
		String key;
        if ("completed".equals(type)||"finished".equals(type)) {
            key = "key_total_count_subject";
        } else if ("current".equals(type)) {
            key = "key_current_course_data";
        } else {
            key = "KEY_NORMAL_COURSE_DATA";
        }
        
        // The stored count may be a whole Course, whose totalSubjectCount is used, or a bare
        // Integer; a missing entry or any other type gives 0.
        Object object = CoreInitializer.getStorageManager().getMemoryData(key);
        if (object != null && object instanceof Course) {
        	return ((Course) object).totalSubjectCount;
		} 
        
        else if (object != null && object instanceof Integer) {
        	return (Integer)object;
		}
    	return 0;
	}

    @Override
    public Object getItem(int position) {
    	
        // Pages are 1-based. For example, position 120 gives page 120 / 50 + 1 = 3 and in-page
        // position 20.
        int pageIndex = position / PAGE_SIZE + 1;
        int pagePosition = position % PAGE_SIZE;

        // 检查位置是否有效
        if (pagePosition < 0) {
            return null;
        }

        // 选择数据源
        String key;
        if ("completed".equals(type)||"finished".equals(type)) {
            key = "key_finished_course_subjects";
        } else if ("current".equals(type)) {
            key = "KEY_COURSE_SUBJECT_DATA";
        } else {
            key = "KEY_NORMAL_COURSE_SUBJECT_DATA";
        }

        // 获取分页数据
        Map<String, Object> datas = (Map<String, Object>) CoreInitializer.getStorageManager()
                .getMemoryData(key);
        
        // Nothing stored yet gives null rather than an error, and getView then leaves the cell as
        // it was.
        if (datas == null)
            return null;

        // 获取对应页码的数据
        ArrayList<Object> objects = (ArrayList<Object>) datas.get(pageIndex);
        // A page that has not been loaded, or is empty, gives null for every position in it.
        if (objects == null || objects.size() == 0) {
            return null;
        }

        // 检查页面内位置是否有效
        if (pagePosition > (objects.size() - 1)) {
            return null;
        }

        // The in-page position is within bounds here, because larger positions returned null
        // above.
        return objects.get(pagePosition);
    }

    @Override
    public long getItemId(int position) {
        // Every item reports id 0, so ids cannot tell items apart.
        return 0;
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CourseViewHolder holder;
		// Only a KidsCourseDetailItemView is reused, and its holder is read back from the tag; any
		// other view is replaced by a new item view with child lookups done once.
		if(!(convertView instanceof KidsCourseDetailItemView)){
		    holder = new CourseViewHolder();
			convertView = new KidsCourseDetailItemView(parent.getContext());
			holder.courseImage = (NetFocusImageView) convertView.findViewById(R.id.course_detail_imageview);
			holder.progressText = (FocusTextView) convertView.findViewById(R.id.course_detail_progress);
			holder.lockIcon = (FocusImageView) convertView.findViewById(R.id.course_detail_lock);
			holder.markImage = (NetFocusImageView) convertView.findViewById(R.id.mark_code);
			holder.lockBackground = (FocusImageView) convertView
                    .findViewById(R.id.lock_view_bg);
			convertView.setTag(holder);
		}else {
		    holder = (CourseViewHolder) convertView.getTag();
		}
		// When the item is null, the view is returned unbound and may still show the subject it
		// held before it was recycled.
		Object object = getItem(position);
		if (object != null) {
			CourseSubject subjectInfo = (CourseSubject) object;
			// Finished lists never show progress; other lists show it only for subjects whose
			// mainSubject is 1, as a percentage such as "40%".
			if("completed".equals(type)||"finished".equals(type)){
				holder.progressText.setVisibility(View.GONE);
			}else if(subjectInfo.mainSubject == 1 ){
				holder.progressText.setText(subjectInfo.subjectProcess+"%");
				holder.progressText.setVisibility(View.VISIBLE);
			}else{
				holder.progressText.setVisibility(View.GONE);
			}
			
			// The mark image address is looked up in the shared config by the subject's markCode.
			holder.markImage.displayImage(AppShareManager.getInstance().getConfigValue(subjectInfo.markCode));
			Drawable drawable = VodTemplateHelper.createDefaultBackground();
			holder.courseImage.displayImageWithPlaceholders(subjectInfo.poster, ScaleUtil.scale(20), drawable, drawable, drawable);

			// The same scaled radius of 20 is used for all four corners of the lock overlay, and
			// the overlay is drawn at a scaled 528 by 296.
			int r = ScaleUtil.scale(20);
			int[] radius = { r, r, r, r };

			holder.lockBackground.setImageDrawable(new CornerColorDrawable(ResManager.getInstance()
					.getColor(R.color.lock_view_bg_30), radius, ScaleUtil.scale(528), ScaleUtil.scale(296)));

			// A memberStatus of -1 or 0 shows the lock icon and overlay; a null memberInfo or any
			// other status hides both.
			if (subjectInfo.memberInfo != null
					&& (-1 == subjectInfo.memberInfo.memberStatus || subjectInfo.memberInfo.memberStatus == 0)) {
				holder.lockIcon.setVisibility(View.VISIBLE);
				holder.lockBackground.setVisibility(View.VISIBLE);
			} else {
				holder.lockIcon.setVisibility(View.GONE);
				holder.lockBackground.setVisibility(View.GONE);
			}
		}
		return convertView;
	}
	/**
	 * Caches the child views of one item view so that rebinding skips findViewById.
	 */
	static class CourseViewHolder {
	    NetFocusImageView courseImage;  // 课程封面图
	    NetFocusImageView markImage;    // 课程标识图
	    FocusTextView progressText;     // 课程进度文本
	    FocusImageView lockIcon;        // 锁定图标
	    FocusImageView lockBackground;  // 锁定背景
	}
}
