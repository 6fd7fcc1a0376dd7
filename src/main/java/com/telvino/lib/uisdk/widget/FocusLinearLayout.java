/*
 * Paints a focus decoration and an optional colour overlay on a LinearLayout, and can draw its
 * focused child last. postDrawerAndItem stores the drawer and item that drawFocus and drawOverlay
 * read, and no focus is drawn until both are set. By default, dispatchDraw draws the children,
 * then the overlay, then the focus; with drawFocusAboveContent false, the focus is drawn in
 * onDraw, under the children instead. Child reordering in getChildDrawingOrder only applies after
 * setHasChildOverlappingRendering(true).
 */
package com.telvino.lib.uisdk.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.ColorInt;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;
import android.widget.LinearLayout;
import com.telvino.lib.uisdk.focus.FocusDrawer;
import com.telvino.lib.uisdk.focus.FocusItem;
import com.telvino.lib.uisdk.focus.FocusParams;
import com.telvino.lib.uisdk.focus.Focusable;
import com.telvino.lib.uisdk.focus.animation.BaseFocusDrawer;
import com.telvino.lib.uisdk.util.ScaleUtil;
import com.lib.service.Logger;

/**
 * LinearLayout that draws a focus decoration and an optional colour overlay, and can draw its
 * focused child last.
 */
public class FocusLinearLayout extends LinearLayout implements FocusDrawer,com.telvino.lib.uisdk.focus.Focusable {
	
	private static final String TAG = "FocusLinearLayout";
	private static final boolean DEBUG = false;

	public FocusLinearLayout(Context context) {
		super(context);
		init();
	}

	public FocusLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public FocusLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		ScaleUtil.scaleView(this);
		// The paint must exist before the first draw, because drawOverlay reuses it on every
		// frame; each constructor reaches this through init.
		overlayPaint = new Paint();
        // ViewGroups skip onDraw unless this is cleared. The below-content focus path needs
        // onDraw.
        setWillNotDraw(false);
	}

	///////////////////////////focus code/////////////////////////////////

	private View getFocusedViewFromFocusManagerLayout(){
		// Climbs the parent chain until a FocusManagerLayout is found and returns that layout's
		// focused view; reaching the root, where getParent() is null, returns null instead.
		ViewParent vp = getParent();
		while (!(vp instanceof FocusManagerLayout)) {
			if (vp == null)
				return null;
			vp = vp.getParent();
		}
		return vp instanceof FocusManagerLayout ? ((FocusManagerLayout) vp).getFocusedView() : null;
	}
	
	public boolean isVertical(){
		return getOrientation()==LinearLayout.VERTICAL;
	}
	
	public boolean isHorizontal(){
		return getOrientation() == LinearLayout.HORIZONTAL;
	}
	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		
	}
	@Override
	public Rect getItemRect() {
		Rect rect = new Rect();
		getDrawingRect(rect);
		return rect;
	}
	
	/**
	 * A fresh empty Rect every call, so changes made by a caller never persist.
	 */
	@Override
	public Rect getPaddingRect() {
		return new Rect();
	}
	
	/**
	 * Always null for this layout.
	 */
	@Override
	public FocusParams getFocusParams() {
		return null;
	}
	
	@Override
	public boolean canInside() {
		return true;
	}

	/**
	 * Always false here, whereas the sibling widgets ask their ancestors.
	 */
	@Override
	public boolean isScrolling() {
		return false;
	}
	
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
		return childOverlappingRendering;
	}
	
	private boolean childOverlappingRendering = false;
	
	/**
	 * getChildDrawingOrder below is only consulted while children drawing order is enabled.
	 */
	public void setHasChildOverlappingRendering(boolean hasOverlapping) {
		this.childOverlappingRendering = hasOverlapping;
		
		if(childOverlappingRendering){
			setChildrenDrawingOrderEnabled(true);
		}else{
			setChildrenDrawingOrderEnabled(false);
		}
		
	}
	
	private boolean drawFocusAboveContent = true;
	
	public void setDrawFocusAboveContent(boolean drawFocusAboveContent) {
		this.drawFocusAboveContent = drawFocusAboveContent;
	}
	 
	/**
	 * Focused child is drawn last and later children in reverse. With 4 children and focus at 0,
	 * the order is 3, 2, 1, 0.
	 */
	@Override
	protected int getChildDrawingOrder(int childCount, int iterationOrder){
		 
		 // With no focused child, the base ViewGroup order is used unchanged.
		 if (getFocusedChild() == null) {
			 return super.getChildDrawingOrder(childCount, iterationOrder);
		 } else {
			 // A focused child that is already last keeps the plain order: with 3 children and
			 // focus at 2, iterations 0, 1, 2 give 0, 1, 2, because only index 2 reaches the else
			 // branch.
			 int focusedIndex = indexOfChild(getFocusedChild());
			 int order = iterationOrder;
			 if (iterationOrder >= focusedIndex) {
				 if (iterationOrder < childCount - 1) {
					 order = focusedIndex + childCount  - 1 - iterationOrder;
				 } else {
					 order = focusedIndex;
				 }
			 }
			 // This runs once per child on every draw pass while reordering is enabled, so the log
			 // fires that often.
			 Logger.getLogger().log(TAG,"order is =>"+order);
			 return order;
		}
	 }
	
	private BaseFocusDrawer drawer;
	private FocusItem focusItem;
	@Override
	public void postDrawerAndItem(BaseFocusDrawer drawer, FocusItem focusItem) {
		this.drawer = drawer;
		this.focusItem = focusItem;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		// When the focus is not meant to be above the content, it is painted before super.onDraw
		// and before dispatchDraw draws the children, so it ends up beneath both.
		if (!drawFocusAboveContent) {
			drawFocus(canvas);
		}
		super.onDraw(canvas);
	}
	 
	protected int overlayColor = 0;
	
	public int getOverlayColor() {
		return overlayColor;
	}
	
	public void setOverlayColor(@ColorInt int overlayColor) {
		this.overlayColor = overlayColor;
	}
	
	private Paint overlayPaint;
	protected int overlayRadius;

	/**
	 * Values of zero or below are ignored, so an earlier positive radius stays in place.
	 */
	public void setOverlayRoundedConnerRadius(int radius) {
		if (radius > 0) {
			this.overlayRadius = radius;
		}
	}
	
	private void drawFocus(Canvas canvas) {
		// Nothing is drawn until postDrawerAndItem has supplied both a drawer and an item.
		if (null != drawer && null != focusItem) {
			drawer.drawItem(canvas, focusItem);
		}
	}
	
	/**
	 * Overlay is drawn before the focus decoration here, so the focus stays visible above it.
	 */
	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		drawOverlay(canvas);
		if (drawFocusAboveContent) {
			drawFocus(canvas);
		}
	}

	private void drawOverlay(Canvas canvas) {
		if (overlayColor != 0) {
			// Saving and restoring the canvas keeps any state changed while drawing the overlay
			// from carrying into drawFocus, which dispatchDraw calls next.
			canvas.save();
			Rect r = getItemRect();
			RectF rectr = new RectF(r);
			// Without a focus item, the overlay is painted directly over the drawing rect, which
			// includes the scroll offset; a radius of 0 gives square corners.
			if (focusItem == null) {
				overlayPaint.setColor(overlayColor);
				if (overlayRadius == 0) {
					canvas.drawRect(rectr, overlayPaint);
				} else {
					canvas.drawRoundRect(rectr, overlayRadius, overlayRadius, overlayPaint);
				}
			} else {
				// Once an item exists, the drawer paints the overlay shape instead, using the same
				// radius for both corner axes.
				drawer.drawItemBackground(canvas, focusItem, overlayColor, overlayRadius, overlayRadius);
			}
			canvas.restore();
		}
	}

	/**
	 * Child layout params from XML are scaled the same way as the view.
	 */
	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs) {
		return (LinearLayout.LayoutParams) ScaleUtil.scaleLayoutParams(super.generateLayoutParams(attrs));
	}

	@Override
	public void setFocusable(boolean focusable) {
		// Touch-mode focusability follows plain focusability, so both always hold the same value.
		super.setFocusable(focusable);
		setFocusableInTouchMode(focusable);
	}
	
}
