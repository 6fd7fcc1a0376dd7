/*
 * List adapter for the course exit screen. It keeps its own copy of the course items and shows at
 * most the first three as CourseExitItemView cards of 436 by 246 scaled pixels. A click on a card
 * reports the view and the course bound to it to the listener given to setItemClickListener.
 * setCourses does not notify observers, so it must be called before the adapter is set on a list.
 */
package com.hm.playsdk.viewModule.tips.courseexit;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.telvino.lib.uisdk.util.ScaleUtil;
import com.telvino.lib.uisdk.widget.AbsListView;
import com.hm.playsdk.model.CourseData;
import com.hm.playsdk.viewModule.exit.ExitListeners;

import java.util.ArrayList;
import java.util.List;

public class CourseExitAdapter extends BaseAdapter {

	private List<CourseData.CourseItem> courses = new ArrayList<>();
	private ExitListeners.ExitItemBindListener itemClickListener;

	public void setItemClickListener(ExitListeners.ExitItemBindListener listener){
		itemClickListener = listener;
	}

	@Override
	public int getCount() {
		int count = 0;
		// The count is capped at three: five courses give 3, and two courses give 2.
		if(courses.size() <= 3){
			count = courses.size();
		}else{
			count = 3;
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		return getCourse(position);
	}

	public CourseData.CourseItem getCourse(int position){
		return courses.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final CourseData.CourseItem course = getCourse(position);
		View view = null;
		if(convertView == null){
			view = new CourseExitItemView(parent.getContext());
			// Only new cards get their size here; recycled ones keep the size they already have.
			view.setLayoutParams(new AbsListView.LayoutParams(ScaleUtil.scale(436), ScaleUtil.scale(246)));
		}else{
			view = convertView;
		}
		// The click listener is set on every bind, so a recycled view reports the course it shows now.
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (itemClickListener != null) {
					itemClickListener.bind(v, course);
				}
			}
		});
		CourseExitItemView itemView = (CourseExitItemView) view;
		itemView.setData(course, position);
		return view;
	}

	public void setCourses(List<CourseData.CourseItem> courses){
		// The items are copied into the adapter's own list, so later changes to the caller's list
		// do not reach it. A null argument makes addAll throw.
		this.courses.clear();
		this.courses.addAll(courses);
	}

}
