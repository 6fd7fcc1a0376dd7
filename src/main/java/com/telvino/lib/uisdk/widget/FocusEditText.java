/*
 * An EditText that takes part in the focus system. It reports its drawing rect and focus padding,
 * receives a drawer and a focus item through postDrawerAndItem, and paints that item on its own
 * canvas. When drawFocusAboveContent is false, drawFocus runs from onDraw beneath the text; when
 * it is true, drawFocus runs from dispatchDraw after the text. isScrolling takes its answer from
 * the nearest Focusable ancestor below FocusManagerLayout.
 */
package com.telvino.lib.uisdk.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewParent;
import com.telvino.lib.uisdk.focus.FocusDrawer;
import com.telvino.lib.uisdk.focus.FocusItem;
import com.telvino.lib.uisdk.focus.FocusParams;
import com.telvino.lib.uisdk.focus.Focusable;
import com.telvino.lib.uisdk.focus.animation.BaseFocusDrawer;
import com.telvino.lib.uisdk.util.ScaleUtil;

public class FocusEditText extends android.widget.EditText implements FocusDrawer,com.telvino.lib.uisdk.focus.Focusable {
	
	private static final String TAG = "TextView";
	private static final boolean DEBUG = false;
	
	protected Rect paddingRect = new Rect();
	
	protected FocusParams focusParams = null;

	private BaseFocusDrawer drawer;
	private FocusItem focusItem;

	public FocusEditText(Context context) {
		super(context);
		init();
	}
	
	public FocusEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public FocusEditText(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	/**
	 * getTextSize returns pixels, so the scaled size is set back in COMPLEX_UNIT_PX to avoid a
	 * second unit conversion; setWillNotDraw(false) makes sure onDraw, and with it the below-text
	 * focus path, runs.
	 */
	private void init() {
		ScaleUtil.scaleView(this);
		setTextSize(TypedValue.COMPLEX_UNIT_PX, ScaleUtil.scale(getTextSize()));
        setWillNotDraw(false);
	}

	/**
	 * getDrawingRect gives local coordinates shifted by the scroll offset, so it lines up with the
	 * translated canvas the focus is drawn on; e.g. a 200 by 60 field scrolled 30 px right yields
	 * (30, 0, 230, 60). A new Rect is built on each call.
	 */
	@Override
	public Rect getItemRect() {
		Rect rect = new Rect();
		getDrawingRect(rect);
		return rect;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
	}
	
	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (drawFocusAboveContent) {
			drawFocus(canvas);
		}
	}
	
	/**
	 * True by default, so the focus is painted over the text unless a caller switches it off.
	 */
	private boolean drawFocusAboveContent = true;
	
	public void setDrawFocusAboveContent(boolean drawFocusAboveContent) {
		this.drawFocusAboveContent = drawFocusAboveContent;
	}

	// ////////////////////////////////////////////////////////////////////////////////////////////
	// FocusParams
	// ////////////////////////////////////////////////////////////////////////////////////////////

	@Override
	public Rect getPaddingRect() {
		// Returns the live field, so a caller that edits the returned Rect changes the padding
		// used from then on.
		return paddingRect;
	}
	
	/**
	 * Stores the caller's Rect itself, so later calls to the int overload, and outside edits to
	 * that Rect, all change the same object.
	 */
	public void setFocusPadding(Rect rect) {
		this.paddingRect = rect;
	}
	
	public void setFocusPadding(int left, int top, int right, int bottom) {
		paddingRect.left = left;
		paddingRect.top = top;
		paddingRect.right = right;
		paddingRect.bottom = bottom;
	}
	
	@Override
	public FocusParams getFocusParams() {
		return focusParams;
	}
	
	public void setFocusParams(FocusParams focusParams) {
		this.focusParams = focusParams;
	}
	
	// ////////////////////////////////////////////////////////////////////////////////////////////
	// FocusDrawer
	// ////////////////////////////////////////////////////////////////////////////////////////////
	
	@Override
	public void onDrawFadeOutAnimation(int animWidth, int animHeight) {
		
	}

	@Override
	public void onDrawFadeInAnimation(int animWidth, int animHeight) {
		
	}
	
	@Override
	public void drawBeforeFocus(Canvas canvas) {
		
	}
	
	@Override
	public void drawAfterFocus(Canvas canvas) {
		
	}
	
	@Override
	public boolean hasChildOverlappingRendering() {
		return false;
	}
	
	// ////////////////////////////////////////////////////////////////////////////////////////////
	// Focusable
	// ////////////////////////////////////////////////////////////////////////////////////////////
	
	@Override
	public boolean canInside() {
		return true;
	}

	/**
	 * Walks up the parents to the first Focusable ancestor and returns its answer; reaching
	 * FocusManagerLayout or the root first yields false.
	 */
	@Override
	public boolean isScrolling() {
		Object obj = getParent();

		while (obj != null && !(obj instanceof FocusManagerLayout)) {
			if (obj instanceof com.telvino.lib.uisdk.focus.Focusable) {
				return ((com.telvino.lib.uisdk.focus.Focusable) obj).isScrolling();
			}
			obj = ((ViewParent) obj).getParent();
		}
		return false;
	}
	
	@Override
	public void postDrawerAndItem(BaseFocusDrawer drawer, FocusItem focusItem) {
		this.drawer = drawer;
		this.focusItem = focusItem;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		if (!drawFocusAboveContent) {
			drawFocus(canvas);
		}
		super.onDraw(canvas);
	}

	/**
	 * Needs both values from postDrawerAndItem; before that call, or after nulls are posted,
	 * nothing is drawn.
	 */
	private void drawFocus(Canvas canvas) {
		if (null != drawer && null != focusItem) {
			drawer.drawItem(canvas, focusItem);
		}
	}
	
	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
	
	}
	
	/**
	 * Keeps touch-mode focusability in step, so one call makes the view focusable from both keys
	 * and touch.
	 */
	@Override
	public void setFocusable(boolean focusable) {
		super.setFocusable(focusable);
		setFocusableInTouchMode(focusable);
	}
}
