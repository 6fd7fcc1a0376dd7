/*
 * Focusable card for one course. It holds a poster image of 436 by 246 scaled pixels and a
 * single-line centered title placed below it, and is framed by a focus drawable that scales the
 * card to 108 percent. setData fills the title and loads the poster with all four corners rounded
 * by the same radius as the focus overlay. Focus changes start or stop the scrolling of the title.
 */
package com.hm.playsdk.viewModule.tips.courseexit;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.telvino.lib.uisdk.focus.FocusDrawable;
import com.telvino.lib.uisdk.focus.FocusParams;
import com.telvino.lib.uisdk.util.ScaleUtil;
import com.telvino.lib.uisdk.widget.FocusRelativeLayout;
import com.telvino.lib.uisdk.widget.ScrollingTextView;
import com.hm.playsdk.R;
import com.hm.playsdk.model.CourseData;
import com.hm.playsdk.resource.ColorPalette;
import com.hm.playsdk.util.PlayUtil;
import com.lib.view.widget.NetFocusImageView;
import com.plugin.res.ResManager;

public class CourseExitItemView extends FocusRelativeLayout {

	/**
	 * One radius is shared by the focus overlay and the poster corners, so both curves match.
	 */
	private final int cornerRadius = ScaleUtil.scale(20);
	private NetFocusImageView imageView;
	private ScrollingTextView titleView;

	public CourseExitItemView(Context context) {
		super(context);
		initViews(context);
	}

	public CourseExitItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	public CourseExitItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews(context);
	}

	/**
	 * All three constructors call this, so the child views and focus settings exist whichever
	 * constructor is used.
	 */
	private void initViews(Context context){
		// With clipping off, anything drawn past the card's bounds, such as the 1.08 scale of the
		// focus frame, stays visible.
		setClipChildren(false);
		imageView = new NetFocusImageView(context);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		setFocusable(true);
		setClickable(true);
		RelativeLayout.LayoutParams imgParams = new RelativeLayout.LayoutParams(ScaleUtil.scale(436), ScaleUtil.scale(246));
		addView(imageView, imgParams);
		titleView = new ScrollingTextView(context);
		titleView.setTextColor(ColorPalette.colorWhite);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScaleUtil.scale(30));
		titleView.setIncludeFontPadding(false);
		titleView.setSingleLine(true);
		titleView.setGravity(Gravity.CENTER);
		RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(ScaleUtil.scale(436), RelativeLayout.LayoutParams.WRAP_CONTENT);
		// A top margin of 264 leaves an 18 pixel gap under the 246 pixel poster, before scaling.
		titleParams.topMargin = ScaleUtil.scale(264);
		titleParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		addView(titleView, titleParams);
		
		// Scale factors of 1.08 enlarge the focused card by 8 percent on each axis.
		mFocusParams = new FocusParams(1.08f, 1.08f, 0, 1);
		FocusDrawable focus = new FocusDrawable(ResManager.getInstance().getDrawable(R.drawable.common_normal_focused));
		mFocusParams.setFocusDrawable(focus);
		setFocusParams(mFocusParams);
		setOverlayRoundedConnerRadius(cornerRadius);
		setFocusPadding(30,18,30,54);
	}

	public void setData(CourseData.CourseItem course, int index){
		// A null course leaves the old title and poster in place, which also applies to a recycled
		// card.
		if(course == null){
			return;
		}
		titleView.setText(course.name);
		// Every corner gets the same radius as the focus overlay.
		int[] radii = new int[4];
		radii[0] = cornerRadius;
		radii[1] = cornerRadius;
		radii[2] = cornerRadius;
		radii[3] = cornerRadius;
		PlayUtil.loadImg(getContext(), imageView, course.poster, radii, null);
	}

	@Override
	protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
		// Only the focused card scrolls its title, so a long name can be read in full while the
		// other cards stay still.
		if(gainFocus){
			titleView.startScroll();
		}else{
			titleView.stopScroll();
		}
	}
}
