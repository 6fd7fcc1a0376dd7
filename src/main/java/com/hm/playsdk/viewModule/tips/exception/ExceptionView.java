/*
 * Builds a full-screen, non-focusable panel on a dark gray background. It shows an asset icon
 * above a single-line message, both centred horizontally at fixed scaled offsets from the top. All
 * three constructors run the same initialisation, and the show, hide and create callbacks only
 * change visibility or drop the background.
 */
package com.hm.playsdk.viewModule.tips.exception;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.telvino.lib.uisdk.util.ScaleUtil;
import com.telvino.lib.uisdk.widget.FocusImageView;
import com.telvino.lib.uisdk.widget.FocusTextView;
import com.hm.playsdk.resource.ColorPalette;
import com.hm.playsdk.resource.DrawableUtil;
import com.hm.playsdk.viewModule.base.FocusCallback;
import com.hm.playsdk.viewModule.baseview.AbstractPlayRelativeLayout;

public class ExceptionView extends AbstractPlayRelativeLayout implements FocusCallback{

	public ExceptionView(Context context) {
		super(context);
		initView(context);
	}

	public ExceptionView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView(context);
	}

	public ExceptionView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context){
				
		setFocusable(false);		
		clearFocusDrable();
		// -1 is MATCH_PARENT in both directions, so the panel covers its whole parent.
		setLayoutParams(new LayoutParams(-1, -1));		
		setBackgroundColor(ColorPalette.colorDarkGray);
		
		FocusImageView icon = new FocusImageView(context);
		icon.setScaleType(ImageView.ScaleType.FIT_XY);
		RelativeLayout.LayoutParams params = new LayoutParams(ScaleUtil.scale(210), ScaleUtil.scale(170));
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// The icon is 170 units tall at a 390-unit top margin, so it ends at 560, leaving 52
		// scaled units above the text placed at 612.
		params.topMargin = ScaleUtil.scale(390);
		DrawableUtil.setImageFromAssets(context, icon, "playing_live_icon_null.png");
		addView(icon, params);
		
		FocusTextView text = DrawableUtil.createTextView(context, ColorPalette.colorWhite50, "主人，我还在路上呢，请稍后再来", ScaleUtil.scale(32));		
		text.setSingleLine();
		text.setGravity(Gravity.CENTER);
		RelativeLayout.LayoutParams params2 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params2.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params2.topMargin = ScaleUtil.scale(612);		
		addView(text, params2);		
	}
	
	@Override
	public void onShow() {
		setVisibility(VISIBLE);
	}

	@Override
	public void onHide() {
		// INVISIBLE rather than GONE keeps the panel's layout space while it is hidden.
		setVisibility(INVISIBLE);
	}

	@Override
	public void onCreate() {
		// Removes the background, including the dark gray colour set in initView, so after this
		// call the panel draws without one.
		setBackgroundDrawable(null);
	}

	@Override
	public View getDefaultFocueView() {
		// Returning null gives the focus system no default target, which matches
		// setFocusable(false) in initView.
		return null;
	}
	
   

}
