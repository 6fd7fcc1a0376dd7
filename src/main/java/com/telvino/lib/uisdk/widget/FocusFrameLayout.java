/*
 * A FrameLayout that joins the focus system and can paint three layers: its children, then the
 * posted focus item, then an optional coloured overlay. The drawer and focus item from
 * postDrawerAndItem are painted under the children from onDraw or above them from dispatchDraw, as
 * drawFocusAboveContent selects. While child overlap is enabled, getChildDrawingOrder moves the
 * focused child to the end of the draw pass. Focus widgets below it invalidate it when they gain
 * focus, so the new order takes effect. Layout params read from XML pass through ScaleUtil before
 * use.
 */
package com.telvino.lib.uisdk.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.ColorInt;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.FrameLayout;
import com.telvino.lib.uisdk.focus.FocusDrawer;
import com.telvino.lib.uisdk.focus.FocusItem;
import com.telvino.lib.uisdk.focus.FocusParams;
import com.telvino.lib.uisdk.focus.Focusable;
import com.telvino.lib.uisdk.focus.animation.BaseFocusDrawer;
import com.telvino.lib.uisdk.util.ScaleUtil;

public class FocusFrameLayout extends FrameLayout implements FocusDrawer, com.telvino.lib.uisdk.focus.Focusable {
	
	protected static final boolean DEBUG = false;
	protected final String className = getClass().getSimpleName();
	
	public FocusFrameLayout(Context context) {
		super(context);
		init();
	}

	public FocusFrameLayout(Context context, AttributeSet attr) {
		super(context, attr);
		init();
	}

	public FocusFrameLayout(Context context, AttributeSet attr, int defaultStyle) {
		super(context, attr, defaultStyle);
		init();
	}

	/**
	 * A ViewGroup skips onDraw by default, and onDraw carries the below-children focus path, hence
	 * setWillNotDraw(false); overlayPaint must exist before drawOverlay first runs.
	 */
	private void init() {
		ScaleUtil.scaleView(this);
        setWillNotDraw(false);
        overlayPaint = new Paint();
	}

	// ////////////////////////////////////////////////////////////////////////////////////////////
	// Override Methods
	// ////////////////////////////////////////////////////////////////////////////////////////////

	@Override
	public Rect getItemRect(){
		Rect rect = new Rect();
		getDrawingRect(rect);
		return rect;
	}
		
	@Override 
	public void requestLayout() {
		super.requestLayout();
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
	public boolean dispatchKeyEvent(KeyEvent event) {
		return super.dispatchKeyEvent(event);
	}
	
	/**
	 * On gaining focus, this finds the nearest Focusable ancestor. If that ancestor is also a
	 * FocusDrawer reporting child overlap, it is invalidated so it redraws with this branch as its
	 * focused child; for a FocusFrameLayout parent, that reruns getChildDrawingOrder. A Focusable
	 * that is not a FocusDrawer ends the search with no invalidation.
	 */
	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		
		if (focused) {
			Object obj=getParent();
			while (null !=obj && !(obj instanceof com.telvino.lib.uisdk.focus.Focusable)) {
				obj = ((ViewParent)obj).getParent();
			}
			if (null !=obj && obj instanceof FocusDrawer) {
				if (((FocusDrawer)obj).hasChildOverlappingRendering()) {
					((View)obj).invalidate();
				}
			}
		}
	}
	
	// ////////////////////////////////////////////////////////////////////////////////////////////
	// FocusParams
	// ////////////////////////////////////////////////////////////////////////////////////////////

	private BaseFocusDrawer drawer;
	protected FocusItem focusItem;
	protected Rect paddingRect = new Rect();
	
	@Override
	public Rect getPaddingRect() {
		return paddingRect;
	}
	
	/**
	 * Keeps the caller's Rect object, so the int overload below will write into that same Rect
	 * afterwards.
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
	
	private boolean drawFocusAboveContent = true;
	
	public void setDrawFocusAboveContent(boolean drawFocusAboveContent) {
		this.drawFocusAboveContent = drawFocusAboveContent;
	}
	
	protected FocusParams focusParams = null;
	
	public void setFocusParams(FocusParams focusParams) {
		this.focusParams = focusParams;
	}
	
	@Override
	public FocusParams getFocusParams() {
		return focusParams;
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

	/**
	 * 0 leaves the overlay off; any other colour makes drawOverlay paint after the children and
	 * the focus.
	 */
	protected int overlayColor = 0;
	private Paint overlayPaint;
	protected int overlayRadius;

	public void setOverlayColor(@ColorInt int overlayColor) {
		this.overlayColor = overlayColor;
	}

	/**
	 * Values of 0 or below are ignored, so once a radius is set, this method cannot bring the
	 * corners back to square.
	 */
	public void setOverlayRoundedConnerRadius(int radius) {
		if (radius > 0) {
			this.overlayRadius = radius;
		}
	}

	private boolean childOverlappingRendering = false;

	@Override
	public boolean hasChildOverlappingRendering() {
		return childOverlappingRendering;
	}

	/**
	 * Custom child drawing order is switched on only while overlap is on, and only then does the
	 * framework consult getChildDrawingOrder.
	 */
	public void setHasChildOverlappingRendering(boolean hasOverlapping) {
		this.childOverlappingRendering = hasOverlapping;

		if (childOverlappingRendering) {
			setChildrenDrawingOrderEnabled(true);
		} else {
			setChildrenDrawingOrderEnabled(false);
		}

	}
	
	/**
	 * Children are drawn in index order up to the focused one, then the later children in reverse,
	 * and the focused child last. With 4 children and focus on index 1, iterations 0 to 3 return
	 * 0, 3, 2, 1, so each index appears once.
	 */
	@Override
	protected int getChildDrawingOrder(int childCount, int iterationOrder) {
		if (getFocusedChild() == null) {
			return super.getChildDrawingOrder(childCount, iterationOrder);
		} else {
			int focusedIndex = indexOfChild(getFocusedChild());
			if (iterationOrder >= focusedIndex) {
				if (iterationOrder < childCount - 1) {
					return focusedIndex + childCount - 1 - iterationOrder;
				} else {
					return focusedIndex;
				}
			} else {
				return iterationOrder;
			}
		}
	}
	
	// ////////////////////////////////////////////////////////////////////////////////////////////
	// Focusable
	// ////////////////////////////////////////////////////////////////////////////////////////////

	@Override
	public boolean canInside() {
		return true;
	}

	/**
	 * Same upward search as the other focus widgets; the loop also stops once the next parent is
	 * not a ViewParent, which covers the null above the root.
	 */
	@Override
	public boolean isScrolling() {
		Object obj = getParent();

		while (obj != null && !(obj instanceof FocusManagerLayout)) {
			if (obj instanceof com.telvino.lib.uisdk.focus.Focusable) {
				return ((com.telvino.lib.uisdk.focus.Focusable) obj).isScrolling();
			}
			if (((ViewParent) obj).getParent() instanceof ViewParent)
				obj = ((ViewParent) obj).getParent();
			else
				break;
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
	 * The overlay comes last, so it covers both the children and a focus drawn above them.
	 */
	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (drawFocusAboveContent) {
			drawFocus(canvas);
		}
		drawOverlay(canvas);
	}

	/**
	 * Without a posted focus item, the overlay fills the drawing rect, square when overlayRadius
	 * is 0 and rounded otherwise. With one, painting goes to the drawer's drawItemBackground with
	 * the same colour and radius. save and restore keep any canvas state changed here from
	 * reaching later drawing.
	 */
	private void drawOverlay(Canvas canvas) {
		if (overlayColor != 0) {
			canvas.save();
			Rect r = getItemRect();
			RectF rectr = new RectF(r);
			if (focusItem == null) {
				overlayPaint.setColor(overlayColor);
				if (overlayRadius == 0) {
					canvas.drawRect(rectr, overlayPaint);
				} else {
					canvas.drawRoundRect(rectr, overlayRadius, overlayRadius, overlayPaint);
				}
			} else {
				drawer.drawItemBackground(canvas, focusItem, overlayColor, overlayRadius, overlayRadius);
			}
			canvas.restore();
		}
	}

	private void drawFocus(Canvas canvas) {
		if (null != drawer && null != focusItem) {
			drawer.drawItem(canvas, focusItem);
		}
	}

	/**
	 * The cast requires scaleLayoutParams to hand back a FrameLayout.LayoutParams.
	 */
	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs) {
		return (LayoutParams) ScaleUtil.scaleLayoutParams(super.generateLayoutParams(attrs));
	}

	/**
	 * Touch-mode focusability follows the same flag, so key and touch focus stay in step.
	 */
	@Override
	public void setFocusable(boolean focusable) {
		super.setFocusable(focusable);
		setFocusableInTouchMode(focusable);
	}
}
