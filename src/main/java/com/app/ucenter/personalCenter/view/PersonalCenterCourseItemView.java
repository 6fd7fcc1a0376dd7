/*
 * Builds a focusable course tile: each constructor inflates the course item layout into this view
 * and sets its focus effect. The effect uses its own FocusParams, a shadow drawable, an overlay
 * corner radius of 4 and focus padding of 48, 16, 48 and 90. canInside always answers true to the
 * focus library.
 */
package com.app.ucenter.personalCenter.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.app.ucenter.R;
import com.telvino.lib.uisdk.focus.FocusDrawable;
import com.telvino.lib.uisdk.focus.FocusParams;
import com.telvino.lib.uisdk.widget.FocusRelativeLayout;
import com.plugin.res.ResManager;

public class PersonalCenterCourseItemView extends FocusRelativeLayout {

	public PersonalCenterCourseItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	public PersonalCenterCourseItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public PersonalCenterCourseItemView(Context context) {
		super(context);
		initView(context);
	}

	private void initView(Context context) {
		setClipChildren(false);
		LayoutInflater.from(context).inflate(R.layout.view_personal_center_course_item, this, true);
		setFocusable(true);
		setDrawFocusAboveContent(false);
		FocusParams focusParams = new FocusParams(1.1F, 1.1F, 0, 1, 0, 0, 12, 200);
		FocusDrawable drawable = new FocusDrawable(
				ResManager.getInstance().getDrawable(R.drawable.tiles_focused_shadow));
		focusParams.setFocusDrawable(drawable);
		setOverlayRoundedConnerRadius(4);
		setFocusPadding(new Rect(48, 16, 48, 90));
		setFocusParams(focusParams);
	}

	@Override
	public boolean canInside() {

		return true;
	}

}
