/*
 * A View that serves both as a focus drawer and as a focusable item for the uisdk focus framework.
 * The framework passes in a drawer and focus item through postDrawerAndItem. Those two are then
 * used to paint the focus either in dispatchDraw, after the content, or in onDraw, before it, as
 * drawFocusAboveContent decides. An optional overlay colour is painted last, after any focus.
 * Focus changes and scroll queries are passed up to the nearest Focusable ancestor.
 */
package com.hm.playsdk.viewModule.tips.practice.option;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;

import com.telvino.lib.uisdk.focus.FocusDrawer;
import com.telvino.lib.uisdk.focus.FocusItem;
import com.telvino.lib.uisdk.focus.FocusParams;
import com.telvino.lib.uisdk.focus.Focusable;
import com.telvino.lib.uisdk.focus.animation.BaseFocusDrawer;
import com.telvino.lib.uisdk.util.ScaleUtil;
import com.telvino.lib.uisdk.widget.FocusManagerLayout;

public class FocusView extends View implements FocusDrawer, Focusable{
	
	
	private static final boolean DEBUG = false;
	private static final String TAG = "FocusView";
	/**
	 * getPaddingRect returns this same instance. The Rect overload of setFocusPadding swaps the
	 * reference, while the int overload writes into whatever Rect is current, including one a
	 * caller passed in earlier.
	 */
	protected Rect focusPadding = new Rect();
	protected FocusParams focusParams = null;
	/** 浮层的颜色 为0时，不绘制*/
	protected int overlayColor = 0;
	/** 浮层圆角 为0时，绘制直角*/
	protected int overlayRoundedRadius;
	private Paint focusPaint;
	private BaseFocusDrawer drawer;
	private boolean drawFocusAboveContent = true;
	private FocusItem focusItem;

	public FocusView(Context context) {
		super(context);
		init();
	}

	public FocusView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public FocusView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	public FocusView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init();
	}

	/**
	 * Shared by every constructor. Clearing the will-not-draw flag lets onDraw run, and onDraw is
	 * where the focus is painted when it must sit below the content.
	 */
	private void init() {
		ScaleUtil.scaleView(this);
		setWillNotDraw(false);
		focusPaint = new Paint();
	}
	
	@Override
	public Rect getItemRect() {
		// Returns a new Rect on each call, so callers may change it freely. It is in the view's
		// own drawing coordinates, which include its scroll offset.
		Rect r = new Rect();
		getDrawingRect(r);
		return r;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	@Override
	protected void onFocusChanged(boolean gainFocus, int direction,
			Rect previouslyFocusedRect) {
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
		// Only gaining focus triggers a repaint of the ancestor. Losing focus leaves the parent
		// alone.
		if (gainFocus) {
			ViewParent p = getParent();
			// Stops at the first ancestor that is Focusable. Further up, only that one is checked
			// for being a FocusDrawer with overlapping child rendering.
			while (p != null) {
				if (p instanceof com.telvino.lib.uisdk.focus.Focusable) {
					break;
				}
				p = p.getParent();
			}
			if (p != null) {
				if (p instanceof FocusDrawer) {
					FocusDrawer fd = (FocusDrawer) p;
					if (fd.hasChildOverlappingRendering()) {
						((View)p).invalidate();
					}
				}
			}
		}
	}
	
	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// dispatchDraw runs after onDraw, so focus painted here lands on top of the content. The
		// overlay comes after it and therefore covers the focus as well.
		if (drawFocusAboveContent)
			drawFocus(canvas);
		drawOverlay(canvas);
	}
	
	
	private void drawOverlay(Canvas canvas) {
		// A zero colour turns the overlay off completely, including the drawer path.
		if (overlayColor != 0) {
			canvas.save();
			Rect r = getItemRect();
			RectF rectF = new RectF(r);
			// Without a focus item the local paint draws a square rectangle when the radius is 0,
			// or a rounded one otherwise. With a focus item the drawer paints it, using the same
			// radius for both corner axes.
			if(focusItem == null){
				focusPaint.setColor(overlayColor);
				if(overlayRoundedRadius == 0){
					canvas.drawRect(rectF, focusPaint);
				}else{
					canvas.drawRoundRect(rectF, overlayRoundedRadius, overlayRoundedRadius, focusPaint);
				}
			}else{
				drawer.drawItemBackground(canvas, focusItem, overlayColor, overlayRoundedRadius, overlayRoundedRadius);
			}
			canvas.restore();
		}
	}

	@Override
	public boolean hasChildOverlappingRendering() {
		return false;
	}
	
	@Override
	public Rect getPaddingRect() {
		return focusPadding;
	}
	
	public void setFocusPadding(Rect padding) {
		focusPadding = padding;
	}
	
	public void setFocusPadding(int left, int top, int right, int bottom) {
		focusPadding.left = left;
		focusPadding.top = top;
		focusPadding.right = right;
		focusPadding.bottom = bottom;
	}
	@Override
	public FocusParams getFocusParams() {
		return focusParams;
	}
	public void setFocusParams(FocusParams focusParams) {
		this.focusParams = focusParams;
	}
	
	@Override
	public void setFocusable(boolean focusable) {
		// Keeps touch-mode focusability in step with plain focusability, so one call enables or
		// disables both.
		super.setFocusable(focusable);
		setFocusableInTouchMode(focusable);
	}

	@Override
	public void onDrawFadeOutAnimation(int frameStart, int frameEnd) {}

	@Override
	public void onDrawFadeInAnimation(int frameStart, int frameEnd) {}

	@Override
	public void drawBeforeFocus(Canvas canvas) {}

	@Override
	public void drawAfterFocus(Canvas canvas) {}

	@Override
	public boolean canInside() {
		return true;
	}

	@Override
	public boolean isScrolling() {
		// The FocusManagerLayout check comes first, so a FocusManagerLayout that is itself
		// Focusable still yields false. Otherwise the first Focusable ancestor answers, and with
		// no such ancestor the result is false.
		ViewParent p = getParent();
		while (p != null) {
			if (p instanceof FocusManagerLayout) {
				break;
			}
			if (p instanceof com.telvino.lib.uisdk.focus.Focusable) {
				return ((com.telvino.lib.uisdk.focus.Focusable) p).isScrolling();
			}
			p = p.getParent();
		}
		return false;
	}

	public void setOverlayColor(@ColorInt int overlayColr){
		this.overlayColor = overlayColr;
	}
	
	public void setOverlayRoundedConnerRadius(int overlayRoundedRadius) {
		// Zero or negative values are ignored, so after a positive radius is set, this setter
		// cannot bring back square corners.
		if(overlayRoundedRadius > 0){
		this.overlayRoundedRadius = overlayRoundedRadius;
		}
	}

	@Override
	public void postDrawerAndItem(BaseFocusDrawer drawer, FocusItem focusItem) {
		// Only stores the pair and does not redraw. drawFocus paints nothing until both are
		// non-null.
		this.drawer = drawer;
		this.focusItem = focusItem;
	}
	
	/** 
	 *  默认情况，焦点绘制在view的内容之上
	 */
	public void setDrawFocusAboveContent(boolean flag) {
		this.drawFocusAboveContent = flag;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		// With drawFocusAboveContent false the focus is drawn here, before the content, and
		// dispatchDraw skips it.
		if (!drawFocusAboveContent) {
			drawFocus(canvas);
		}
		super.onDraw(canvas);
	}

	private void drawFocus(Canvas canvas){
		if(drawer != null && focusItem != null){
			//绘制焦点
			drawer.drawItem(canvas, focusItem);
		}
	}
}
