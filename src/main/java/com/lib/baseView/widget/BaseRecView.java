/*
 * Gives a focusable relative-layout card a shared focus setup: no child clipping, a focus drawable
 * in its FocusParams, and focus and shadow padding values. getPaddingRect and getFocusParams
 * rebuild their results from these fields and from ResManager on every call. Subclasses extend it,
 * track focus through the focused flag, and can override the two empty hooks that the constructors
 * call.
 */
package com.lib.baseView.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.telvino.lib.uisdk.focus.FocusDrawable;
import com.telvino.lib.uisdk.focus.FocusParams;
import com.telvino.lib.uisdk.focus.PreviewProvider;
import com.telvino.lib.uisdk.util.ScaleUtil;
import com.telvino.lib.uisdk.widget.FocusRelativeLayout;
import com.lib.common.R;
import com.plugin.res.ResManager;

public class BaseRecView extends FocusRelativeLayout implements PreviewProvider {
	
	/**
	 * 焦点修正
	 */
	protected int focusPaddingLeft = 30;
	protected int focusPaddingTop = 18;
	protected int focusPaddingRight = 30;
	protected int focusPaddingBottom = 54;
	
	/**
	 * 阴影修正
	 */
	protected int shadowPaddingLeft = ScaleUtil.scale(12);
	protected int shadowPaddingTop = ScaleUtil.scale(4);
	protected int shadowPaddingRight = ScaleUtil.scale(12);
	protected int shadowPaddingBottom = ScaleUtil.scale(20);
	
	/**
	 * Updated by onFocusChanged for subclasses to read.
	 */
	protected boolean focused;
	protected Drawable focusDrawable; // 焦点画框
	
	protected boolean ready = false;
	protected Rect cachedRect;
	
	public BaseRecView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		configure();
	}

	public BaseRecView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		configure();
	}

	public BaseRecView(Context context) {
		super(context);
		
		configure();
	}
	
	/**
	 * Runs inside every constructor. The two empty hooks it calls can be overridden, but an
	 * override runs before the subclass's own field initializers, so fields that those
	 * initializers set are not yet assigned when it runs.
	 */
	private void configure() {
		
		setClipChildren(false);
		setClipToPadding(false);
		
		setFocusable(true);
		FocusParams m_focusParams = new FocusParams(1.1f, 1.1f, 0, 1, 0, 0, 12, 200);
		FocusDrawable focusFill = new FocusDrawable(ResManager.getInstance().getDrawable(R.drawable.common_normal_focused));
		m_focusParams.setFocusDrawable(focusFill);
		setFocusParams(m_focusParams);
		
		getShadowDrawable();
		
		getShadowPaddingRect();
	}
	
	public void getShadowDrawable() {
		
	}
	
	public void getShadowPaddingRect() {
		
	}
	
	/**
	 * Returns a new Rect from the unscaled focus padding values (30, 18, 30, 54) and also stores
	 * it in the inherited mFocusPadding.
	 */
	@Override
	public Rect getPaddingRect() {
		mFocusPadding = new Rect(focusPaddingLeft, focusPaddingTop, focusPaddingRight, focusPaddingBottom);
		return mFocusPadding;
	}
	
	@Override
	public FocusParams getFocusParams() {
		mFocusParams = new FocusParams(1.1f, 1.1f, 0, 1, 0, -10, 12, 200);
		FocusDrawable focusFill = new FocusDrawable(ResManager.getInstance().getDrawable(R.drawable.common_normal_focused));
		mFocusParams.setFocusDrawable(focusFill);
		return mFocusParams;
	}
	
	@Override
	protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
		this.focused = gainFocus;
	}
	
	/**
	 * 以下方法可用于是不是可以里面控件有焦点的判断
	 */
	@Override
	public boolean canInside() {
		return false;
	}
	
	/**
	 * Each side returns Integer.MAX_VALUE.
	 */
	@Override
	public int getPreviewTopLength() {
		return Integer.MAX_VALUE;
	}

	@Override
	public int getPreviewBottomLength() {
		return Integer.MAX_VALUE;
	}

	@Override
	public int getPreviewLeftLength() {
		return Integer.MAX_VALUE;
	}

	@Override
	public int getPreviewRightLength() {
		return Integer.MAX_VALUE;
	}

	private Rect mRect = new Rect();
}
