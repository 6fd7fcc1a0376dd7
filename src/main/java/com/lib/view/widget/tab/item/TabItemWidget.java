/*
 * A focusable tab item that keeps focused and selected bits in modeFlags and chooses how its focus
 * frame is drawn. Each focus change and each setSelectedStatus call runs updateFocusState, which
 * syncs the bits and picks either the special mask frame or the normal focus drawable, then tells
 * the mode-change listener. The mask frame is picked when focus arrived sideways, by a left or
 * right key, or in the divided direction. The fade callbacks widen the special frame through
 * focusOffsetX and pass progress on to the draw-animation listener. onDraw paints the special or
 * the secondary frame before the children. dispatchKeyEvent records the key, while
 * lastFocusDirection holds a value only during onFocusChanged.
 */
package com.lib.view.widget.tab.item;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;

import com.telvino.lib.uisdk.focus.FocusDrawable;
import com.telvino.lib.uisdk.focus.FocusParams;
import com.telvino.lib.uisdk.util.KeyUtils;
import com.telvino.lib.uisdk.util.ScaleUtil;
import com.telvino.lib.uisdk.widget.FocusFrameLayout;
import com.lib.view.R;

public class TabItemWidget extends FocusFrameLayout {
	
	/**焦点**/
	private static final int FLAG_FOCUSED = 0x01;
	/**
	 * The complement clears only the focus bit and leaves the selected bit alone.
	 */
	private static final int CLEAR_FOCUSED_MASK = ~FLAG_FOCUSED;
	
	/**当前选中的**/
	private static final int FLAG_SELECTED = 0x02;
	private static final int CLEAR_SELECTED_MASK = ~FLAG_SELECTED;
	
	/**焦点动画方向(true 从左侧开始)**/
	private boolean focusAnimationDirection = true;
	/**
	 * Used by the frames this view paints itself, and as the normal focus drawable.
	 */
	private FocusDrawable focusDrawable;
	/**
	 * The drawable used while special drawing is in effect.
	 */
	private FocusDrawable maskDrawable;
	private Rect drawRect;
	private Rect focusPadding;
	
	/**
	 * -1 after reset. Compared with the left and right keys and with the divided direction.
	 */
	private int lastKeyCode;
	private int lastFocusDirection;
	
	/**选中但未聚焦时，另外绘制焦点框**/
	private boolean secondaryDrawing = false;
	/**在itemWidget获得焦点/失去焦点时，自己绘制特别的焦点框**/
	private boolean specialDrawing = false;
	
	/**按键类型等于dividedStatus时直接设为选中**/
	private boolean statusDivided = false;
	/**
	 * Compared with KeyUtils.keyCodeToDirection of the last key code.
	 */
	private int dividedStatus = -1;
	
	private OnItemModeChangeListener modeChangeListener;
	private OnDrawAnimationListener drawAnimationListener;
	
	/**
	 * Holds FLAG_FOCUSED and FLAG_SELECTED. applyFocusMode matches exact values, so both bits
	 * together fall to the default case.
	 */
	private int modeFlags;
	/**特殊绘制动画的x轴偏移量**/
	private int focusOffsetX;
	public TabItemWidget(Context context) {
		super(context);
		initResources(context);
	}

	public TabItemWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		initResources(context);
	}

	public TabItemWidget(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initResources(context);
	}

	private void initResources(Context context) {
		final Resources res = context.getResources();
		
		setDrawFocusAboveContent(false);
		
		this.focusDrawable = new FocusDrawable(res.getDrawable(R.drawable.sidebar_focus_shadow));
		this.maskDrawable = new FocusDrawable(res.getDrawable(R.drawable.tab_mask_drawable));
		this.focusParams = new FocusParams(1.0f, 1.0f, 0.0f, 1.0f, 15, 200);
		// The mask drawable is the starting focus drawable until applyFocusMode switches it.
		this.focusParams.setFocusDrawable(maskDrawable);
		drawRect = new Rect();
		focusPadding= new Rect();
		
		setFocusable(true);
	}
	
	@Override
	public void setSelected(boolean selected) {
		// Keeps the selected bit in step with the View's own selected state.
		if (selected) {
			this.modeFlags |= FLAG_SELECTED;
		} else {
			this.modeFlags &= CLEAR_SELECTED_MASK;
		}
		
		super.setSelected(selected);
	}
	
	@Override
	protected void onFocusChanged(boolean focused, int direction,
			Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		
		// The direction is visible only during this updateFocusState call. Later calls, such as
		// from setSelectedStatus, see -1.
		lastFocusDirection = direction;
		
		updateFocusState(focused);
		
		lastFocusDirection = -1;
	}

	@Override
	public void setFocusPadding(int left, int top, int right, int bottom) {
		super.setFocusPadding(left, top, right, bottom);
		
		// The parent gets the raw values. The copy used for this view's own frames is scaled by
		// ScaleUtil.
		focusPadding.left = ScaleUtil.scale(left);
		focusPadding.top = ScaleUtil.scale(top);
		focusPadding.right = ScaleUtil.scale(right);
		focusPadding.bottom = ScaleUtil.scale(bottom);
	}

	@Override
	public void setFocusPadding(Rect r) {
		super.setFocusPadding(r);
		
		focusPadding.left = ScaleUtil.scale(r.left);
		focusPadding.top = ScaleUtil.scale(r.top);
		focusPadding.right = ScaleUtil.scale(r.right);
		focusPadding.bottom = ScaleUtil.scale(r.bottom);
	}

	@Override
	public void onDrawFadeInAnimation(int now, int count) {
		super.onDrawFadeInAnimation(now, count);
		// With now 3 of count 6 and width 200, the special frame's offset becomes 100.
		float ratio = (float) now / (float) count;
		int length = getWidth();
		
		if (drawAnimationListener != null) {
			drawAnimationListener.OnDrawAnimation(true, now, count);
		}
		
		if (specialDrawing) {
			setSpecialFocusOffsetX((int)(length * ratio));
		}
	}

	@Override
	public void onDrawFadeOutAnimation(int now, int count) {
		super.onDrawFadeOutAnimation(now, count);
		float ratio = (float) now / (float) count;
		int length = getWidth();
		
		// A selected item's label is not shrunk back on fade-out.
		if (!isSelected() && drawAnimationListener != null) {
			drawAnimationListener.OnDrawAnimation(false, now, count);
		}
		
		if (specialDrawing) {
			setSpecialFocusOffsetX((int)(length * ratio));
		}
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Recorded before dispatch, so a focus change caused by this key can see it in
		// updateFocusState.
		this.lastKeyCode = event.getKeyCode();
		
		return super.dispatchKeyEvent(event);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Special drawing takes priority. Both frames are drawn before super.onDraw, under the
		// content.
		if (specialDrawing) {
			drawSpecialFocus(canvas);
		} else if (secondaryDrawing) {
			drawFocusFrame(canvas);
		}
		
		super.onDraw(canvas);
	}

	public void setFocusDrawable(FocusDrawable focusDrawable) {
		this.focusDrawable = focusDrawable;
	}
	
	public void setStatusDivided(boolean statusDivided, int dividedStatus) {
		this.statusDivided = statusDivided;
		this.dividedStatus = dividedStatus;
	}
	
	public void setOnItemModeChangeListener(OnItemModeChangeListener listen) {
		this.modeChangeListener = listen;
	}
	
	public void setOnDrawAnimationListener(OnDrawAnimationListener listen) {
        this.drawAnimationListener = listen;
    }
	
	public void setFocusAnimationDirection(boolean direction){
	    this.focusAnimationDirection = direction;
    }
	
	/**执行动画,选中操作**/
	public void setSelectedStatus(boolean selected) {
		setSelected(selected);
		// Re-runs the mode logic with the current focus, so the frame and colours follow the new
		// selection.
		updateFocusState(isFocused());
		   
        if (drawAnimationListener != null) {
            // Jumps the label straight to its end state: a selected item gets now 1 of 1, which is
            // full scale, and a deselected one gets now 0.
            drawAnimationListener.OnDrawAnimation(selected, selected ? 1 : 0, 1);
        }
	}
	
	public boolean isSelectedState() {
		return (modeFlags & FLAG_SELECTED) != 0;
	}
	
	public boolean isFocusedState() {
		return (modeFlags & FLAG_FOCUSED) != 0;
	}
	
	/**
	 * 绘制选中状态的焦点框
	 */
	private void drawFocusFrame(Canvas canvas) {
		Rect rect = getItemRect();
		
		if(focusAnimationDirection){
		    // The frame is a strip at one edge. With rect.left 0 and padding left 10 and right 30,
		    // it runs from -10 to 20. Mirrored, it anchors on the right edge.
		    drawRect.left = rect.left - this.focusPadding.left;
	        drawRect.right = drawRect.left + this.focusPadding.right;
		}else{
		    drawRect.right = rect.right + this.focusPadding.right;
	        drawRect.left = rect.right - this.focusPadding.left;
		}
		drawRect.top = rect.top - this.focusPadding.top;
		drawRect.bottom = rect.bottom + this.focusPadding.bottom;
		
		this.focusDrawable.setBounds(drawRect);
		this.focusDrawable.setAlpha(255);
		this.focusDrawable.draw(canvas);
	}
	
	private void drawSpecialFocus(Canvas canvas) {
		Rect rect = getItemRect();
		
	    if(focusAnimationDirection){
		    drawRect.left = rect.left - this.focusPadding.left;
	        // The strip grows by focusOffsetX. At offset 0 it matches drawFocusFrame, and at the
	        // full width it covers the whole item.
	        drawRect.right = drawRect.left + this.focusOffsetX + this.focusPadding.right;
		}else{
		    drawRect.right = rect.right + this.focusPadding.right;
	        drawRect.left = rect.right - this.focusOffsetX - this.focusPadding.left;
		}
		drawRect.top = rect.top - this.focusPadding.top;
		drawRect.bottom = rect.bottom + this.focusPadding.bottom;
		
		this.focusDrawable.setAlpha(255);
		this.focusDrawable.setBounds(drawRect);
		this.focusDrawable.draw(canvas);
	}
	
	private void setSpecialFocusOffsetX(int dx) {
		this.focusOffsetX = dx;
	}
	
	/**
	 * 分成两步：
	 * 1. 更新FocusState
	 * 2. 更新Focus在各种模式下的绘制
	 * @param focused
	 */
	private void updateFocusState(boolean focused) {
		// A key in the divided direction selects the item as focus arrives.
		if (statusDivided 
				&& KeyUtils.keyCodeToDirection(lastKeyCode) == dividedStatus) {
			setSelected(true);
		}
		
		if (focused) {
			modeFlags |= FLAG_FOCUSED;
		} else {
			modeFlags &= CLEAR_FOCUSED_MASK;
		}
		
		if (isSelected()) {
			modeFlags |= FLAG_SELECTED;
		} else {
			modeFlags &= CLEAR_SELECTED_MASK;
		}
		
		// Special mode is used when focus came sideways in the animation's direction, or by a left
		// or right key, or by the divided direction.
		if ((focusAnimationDirection && View.FOCUS_LEFT == lastFocusDirection)
		        || (!focusAnimationDirection && View.FOCUS_RIGHT == lastFocusDirection)
				|| lastKeyCode == KeyEvent.KEYCODE_DPAD_LEFT
				|| lastKeyCode == KeyEvent.KEYCODE_DPAD_RIGHT
				|| (statusDivided && KeyUtils.keyCodeToDirection(lastKeyCode) == dividedStatus)) {
			applyFocusMode(true);
		} else {
			applyFocusMode(false);
		}
		
		if (modeChangeListener != null) {
			modeChangeListener.onModeChanged(this, isFocused(), isSelected());
		}
	}
	
	/**
	 * 重置焦点方向、按键和绘制状态
	 */
	public void reset() {
		// Afterwards no key or direction can trigger special mode until new input arrives, and
		// nothing extra is drawn.
		this.lastFocusDirection = -1;
		this.lastKeyCode = -1;
		this.secondaryDrawing = false;
		this.specialDrawing = false;
	}
	
	private void applyFocusMode(boolean specialFocus) {
		
		switch (modeFlags) {
		
		// Selected but not focused: the secondary frame is drawn, at full width in special mode or
		// at strip width otherwise.
		case (FLAG_SELECTED):
			
			if (specialFocus) {
				this.focusParams.setFocusDrawable(this.maskDrawable);
				this.focusParams.setTranslateY(0.0f);
				setSpecialFocusOffsetX(getWidth());
			} else {
				setSpecialFocusOffsetX(0);
			}
			
			this.secondaryDrawing = true;
			break;
		// Focused but not selected: in special mode the offset starts at 0 for the fade-in to
		// widen. Otherwise the frame is already at full width.
		case (FLAG_FOCUSED):
			
			if (specialFocus) {
				this.focusParams.setFocusDrawable(this.maskDrawable);
				this.focusParams.setTranslateY(0.0f);
				setSpecialFocusOffsetX(0);
			} else {
				this.focusParams.setFocusDrawable(this.focusDrawable);
				this.focusParams.setTranslateY(1.0f);
				setSpecialFocusOffsetX(getWidth());
			}
			
			this.secondaryDrawing = false;
			break;
		// Both bits or neither bit: only the drawable and the translation change, and focusOffsetX
		// keeps its old value.
		default:
			if (specialFocus) {
				this.focusParams.setFocusDrawable(maskDrawable);
				this.focusParams.setTranslateY(0.0f);
			} else {
				this.focusParams.setFocusDrawable(focusDrawable);
				this.focusParams.setTranslateY(1.0f);
			}
			this.secondaryDrawing = false;
			break;
		}
		
		// Set after the switch. The invalidate call then redraws with the new mode.
		this.specialDrawing = specialFocus;
		invalidate();
	}

	/**
	 * 操作绘图回调
	 */
	public interface OnDrawAnimationListener {
	    /**
	     * now/count is the animation progress. isFocused is true for fade-in and for a selection
	     * made through setSelectedStatus.
	     */
	    public void OnDrawAnimation(boolean isFocused, int now, int count);
	}
	
	/**
	 * item的模式改变监听器
	 */
	public interface OnItemModeChangeListener {
		/**
		 * Receives isFocused() and isSelected() after each state update.
		 */
		public void onModeChanged(View v, boolean focused, boolean selected);
	}
}
