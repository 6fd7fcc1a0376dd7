/*
 * A focusable button that shows a fixed-size icon with a title to its right, and switches the icon
 * and the text style when focus changes. The constructor builds both children in initView.
 * setIconRes stores a normal and a focused drawable id, and onFocusChanged reads them later.
 * dispatchDraw paints a stored background drawable over the whole view after the children are
 * drawn.
 */
package com.app.basic.memberSubDetail.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.app.basic.R;
import com.telvino.lib.uisdk.util.ScaleUtil;
import com.telvino.lib.uisdk.widget.FocusImageView;
import com.telvino.lib.uisdk.widget.FocusRelativeLayout;
import com.telvino.lib.uisdk.widget.FocusTextView;
import com.lib.util.DefaultValues.FocusEffectBuilder;
import com.plugin.res.ResManager;

public class MemberSubDetailButton extends FocusRelativeLayout{

	private Drawable background;
	private FocusImageView iconView;
	private FocusTextView titleView;
	
	/**
	 * Drawable ids that onFocusChanged uses to swap the icon; they stay 0 until setIconRes is
	 * called.
	 */
	private int normalIconRes,focusedIconRes;
	/**
	 * Reused on every draw; left and top stay 0, so only right and bottom are updated to the
	 * current size.
	 */
	private Rect bounds = new Rect();
	
	public MemberSubDetailButton(Context context) {
		this(context, null);
	}
	
	public MemberSubDetailButton(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public MemberSubDetailButton(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	private void initView(Context context){
		
		setFocusable(true);
		setPadding(ScaleUtil.scale(28), 0, ScaleUtil.scale(28), 0);
		
		// Not set as the view background; dispatchDraw paints it by hand on each draw.
		background = ResManager.getInstance().getDrawable(R.drawable.vip_btn_bg_default);
		
		setDrawFocusAboveContent(false);
		FocusEffectBuilder.create().setPadding(30, 18, 30, 54)
				.setFocusDrawable(R.drawable.vip_btn_bg_focused).applyTo(this);
		
		iconView = new FocusImageView(context);
		// The id lets the title's RIGHT_OF rule below place the text after the icon.
		iconView.setId(R.id.member_sub_detail_btn_icon);
		iconView.setScaleType(ImageView.ScaleType.FIT_XY);
		LayoutParams iconViewParams = new LayoutParams(ScaleUtil.scale(48), ScaleUtil.scale(48));
		iconViewParams.addRule(RelativeLayout.CENTER_VERTICAL);
		addView(iconView,iconViewParams);
		
		titleView = new FocusTextView(context);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScaleUtil.scale(32));
		LayoutParams titleViewParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		titleViewParams.leftMargin = ScaleUtil.scale(3);
		titleViewParams.addRule(RelativeLayout.CENTER_VERTICAL);
		titleViewParams.addRule(RelativeLayout.RIGHT_OF, R.id.member_sub_detail_btn_icon);
		addView(titleView,titleViewParams);
		
	}
	
	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Children are drawn first, so the background drawn next covers the full width and height
		// on top of the icon and title.
		super.dispatchDraw(canvas);
		bounds.right = this.getWidth();
		bounds.bottom = this.getHeight();
		background.setBounds(bounds);
		background.draw(canvas);
		
	}
	
	public void setIconRes(@DrawableRes int normalIconsRes,@DrawableRes int focusedIconRes){
		this.normalIconRes = normalIconsRes;
		this.focusedIconRes = focusedIconRes;
		
		// Shows the normal icon right away, whatever the current focus; the focused icon appears
		// only on the next focus change.
		iconView.setImageDrawable(ResManager.getInstance().getDrawable(normalIconRes));
	}
	
	public void setText(@StringRes int resId){
		setText(ResManager.getInstance().getString(resId));
	}
	
	public void setText(String text){
		titleView.setText(text);
	}
	
	public String getText(){
		return titleView.getText().toString();
	}
	
	/**
	 * A colour set here lasts only until the next focus change, which resets it to white or
	 * white_80.
	 */
	public void setTextColor(int color){
		titleView.setTextColor(color);
	}
	
	@Override
	protected void onFocusChanged(boolean gainFocus, int direction,
			Rect previouslyFocusedRect) {
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
		// Focused means the focused icon with white bold text; unfocused means the normal icon
		// with white_80 regular text.
		if(gainFocus){
			iconView.setImageDrawable(ResManager.getInstance().getDrawable(focusedIconRes));
			titleView.setTextColor(ResManager.getInstance().getColor(R.color.white));
			titleView.setTypeface(Typeface.DEFAULT_BOLD);
		}else{
			iconView.setImageDrawable(ResManager.getInstance().getDrawable(normalIconRes));
			titleView.setTextColor(ResManager.getInstance().getColor(R.color.white_80));
			titleView.setTypeface(Typeface.DEFAULT);
		}
		
	}
}
