/*
 * An ImageView that joins the focus system like the other focus widgets but reports canInside as
 * false. A posted drawer and focus item are painted beneath the image from onDraw or after it from
 * dispatchDraw. When overlayColor is non-zero, an overlay follows them. Gaining focus invalidates
 * the nearest Focusable ancestor if it is a FocusDrawer with child overlap, so that ancestor
 * redraws around its newly focused child.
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
import android.widget.ImageView;
import com.telvino.lib.uisdk.focus.FocusDrawer;
import com.telvino.lib.uisdk.focus.FocusItem;
import com.telvino.lib.uisdk.focus.FocusParams;
import com.telvino.lib.uisdk.focus.Focusable;
import com.telvino.lib.uisdk.focus.animation.BaseFocusDrawer;
import com.telvino.lib.uisdk.util.ScaleUtil;

public class FocusImageView extends ImageView implements FocusDrawer, com.telvino.lib.uisdk.focus.Focusable {

	protected static final boolean DEBUG = false;

	protected final String className = getClass().getSimpleName();
	
    protected int overlayColor = 0;
	private Paint overlayPaint;
	protected int overlayRadius;
	
	/**
	 * Starts non-zero, unlike the empty Rects in FocusEditText and FocusFrameLayout, so focus
	 * padding applies before any setter is called.
	 */
	private Rect paddingRect = new Rect(59, 99, 59, 99);

	public FocusImageView(Context context) {
		super(context);
		init();
	}
	
	public FocusImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public FocusImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	/**
	 * setWillNotDraw(false) keeps onDraw, and with it the below-image focus path, running;
	 * overlayPaint is created here because drawOverlay uses it without a null check.
	 */
	private void init() {
		ScaleUtil.scaleView(this);
        setWillNotDraw(false);
        overlayPaint = new Paint();
	}

	/**
	 * Local drawing rect including scroll; e.g. an unscrolled 300 by 200 view gives (0, 0, 300,
	 * 200), and the overlay fills exactly this area.
	 */
	@Override
	public Rect getItemRect(){
		Rect rect = new Rect();
		getDrawingRect(rect);
		return rect;
	}
	
	private boolean drawFocusAboveContent = true;
	
	public void setDrawFocusAboveContent(boolean drawFocusAboveContent) {
		this.drawFocusAboveContent = drawFocusAboveContent;
	}

	// ////////////////////////////////////////////////////////////////////////////////////////////
	// FocusParams
	// ////////////////////////////////////////////////////////////////////////////////////////////

	@Override
	public Rect getPaddingRect() {
		return paddingRect;
	}
	
	public void setFocusPadding(Rect rect) {
		this.paddingRect = rect;
	}
	
	/**
	 * Writes into whichever Rect is held, which after setFocusPadding(Rect) is the caller's own
	 * object.
	 */
	public void setFocusPadding(int left, int top, int right, int bottom) {
		paddingRect.left = left;
		paddingRect.top = top;
		paddingRect.right = right;
		paddingRect.bottom = bottom;
	}

	protected FocusParams focusParams = null;
	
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
	// Override Methods
	// ////////////////////////////////////////////////////////////////////////////////////////////

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		return super.dispatchKeyEvent(event);
		
	}

	/**
	 * On gaining focus, the nearest Focusable ancestor is checked; it is invalidated only if it is
	 * also a FocusDrawer reporting child overlap, so its drawing order can follow the new focused
	 * child.
	 */
	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		
		if (focused) {
			Object obj = getParent();
			while (null != obj && !(obj instanceof com.telvino.lib.uisdk.focus.Focusable)) {
				obj = ((ViewParent) obj).getParent();
			}
			if (null != obj && obj instanceof FocusDrawer) {
				if(((FocusDrawer)obj).hasChildOverlappingRendering()) {
					((View)obj).invalidate();
				}
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
	    
	// ////////////////////////////////////////////////////////////////////////////////////////////
	// Focusable
	// ////////////////////////////////////////////////////////////////////////////////////////////
	
	@Override
	public boolean canInside() {
		// Returns false, whereas FocusEditText and FocusFrameLayout return true.
		return false;
	}

	@Override
	public boolean isScrolling() {
		// Takes the answer from the first Focusable parent, stopping with false at
		// FocusManagerLayout or the root.
		Object obj = getParent();

		while (obj != null && !(obj instanceof FocusManagerLayout)) {
			if (obj instanceof com.telvino.lib.uisdk.focus.Focusable) {
				return ((com.telvino.lib.uisdk.focus.Focusable) obj).isScrolling();
			}
			obj = ((ViewParent) obj).getParent();
		}
		return false;
	}

	public void setOverlayColor(@ColorInt int overlayColor) {
		this.overlayColor = overlayColor;
	}

	/**
	 * Ignores 0 and negative radii, so this method cannot reset the overlay to square corners.
	 */
	public void setOverlayRoundedConnerRadius(int radius) {
		if (radius > 0) {
			this.overlayRadius = radius;
		}
	}
	
	private BaseFocusDrawer drawer;
	protected FocusItem focusItem;
	@Override
	public void postDrawerAndItem(BaseFocusDrawer drawer, FocusItem focusItem) {
		this.drawer = drawer;
		this.focusItem = focusItem;
	}
	
	/**
	 * Draws only once postDrawerAndItem has supplied both a drawer and an item.
	 */
	private void drawFocus(Canvas canvas) {
		if (null != drawer && null != focusItem) {
			drawer.drawItem(canvas, focusItem);
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		if (!drawFocusAboveContent) {
			drawFocus(canvas);
		}
		super.onDraw(canvas);
	}
	
	/**
	 * View.draw calls dispatchDraw after onDraw even for a non-group view, so this path paints the
	 * focus and then the overlay over the image.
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
	 * A zero colour skips all work. Without a focus item, the overlay is painted directly, rounded
	 * only when overlayRadius is above 0. With one, the drawer's drawItemBackground paints it
	 * instead. save and restore bracket the drawing.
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
	
	/**
	 * Touch-mode focusability follows the same flag, so the image can take focus from both keys
	 * and touch.
	 */
	@Override
	public void setFocusable(boolean focusable) {
		super.setFocusable(focusable);
		setFocusableInTouchMode(focusable);
	}
}
