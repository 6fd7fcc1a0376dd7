/*
 * Builds the focusable cell used by CourseAdapter, inflating its layout and grows it to 1.05 times
 * its size with a shadow drawable while it has focus.
 */
package com.app.basic.myCourse.detail.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.app.basic.R;
import com.telvino.lib.uisdk.focus.FocusDrawable;
import com.telvino.lib.uisdk.focus.FocusParams;
import com.telvino.lib.uisdk.widget.FocusRelativeLayout;
import com.plugin.res.ResManager;

public class KidsCourseDetailItemView extends FocusRelativeLayout {

	public KidsCourseDetailItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}
	
	
	public KidsCourseDetailItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}


	public KidsCourseDetailItemView(Context context) {
		super(context);
		initView(context);
	}
	
	private void initView(Context context) {
		LayoutInflater.from(context).inflate(R.layout.view_kids_course_detail_item, this, true);
		FocusParams fp = new FocusParams(1.05f, 1.05f, 0.0f, 1.0f, 
				new FocusDrawable(ResManager.getInstance().getDrawable(R.drawable.def_item_focused_shadow)));
		// The focus padding sets how far the focus shadow extends past each edge of the item.
		setFocusParams(fp);
		setFocusPadding(30, 18, 30, 54);
		setFocusable(true);
		
		// Children are not clipped, so the enlarged focus shadow can spill outside the cell.
		setClipChildren(false);
	}
	@Override
	public boolean canInside()
	{
		// Reports true to the focus framework for every instance.
		return true;
	}
	

}
