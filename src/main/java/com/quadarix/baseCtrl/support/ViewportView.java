/*
 * Container whose drawing, key handling and state changes are delegated to a ShowListener.
 * dispatchDraw can fade the leading and trailing edges, every key event goes to the listener, and
 * setState forwards the flag. If a title view is set before the listener, setShowListener places a
 * nested ViewportView below a scaled 60-unit title bar and attaches the listener to that view
 * instead.
 */
package com.quadarix.baseCtrl.support;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsoluteLayout;

import com.quadarix.baseCtrl.viewport.ViewportConfig;
import com.quadarix.helper.DimenUtil;

public class ViewportView extends AbsoluteLayout {
	private View titleLayout;
	private ShowListener showListener;
	/**
	 * The view the listener is attached to: either this view or the nested one under the title
	 * bar.
	 */
	private ViewportView viewport;
	private static final int titleBarHeight = DimenUtil.scaleInt(60);
	private boolean state = false;
	
	public ViewportView(Context context) {
		super(context);
	}
	
	public ViewportView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public ViewportView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void dispatchDraw(Canvas canvas) {
		if (showListener == null || !showListener.isFadeEnabled()) {
			super.dispatchDraw(canvas);
		} else {
			int saveCount = 0;
			// Saved so the layers pushed below can all be popped by one restoreToCount call.
			int restoreCount = canvas.getSaveCount();
			
			// fade the edges one pixel line at a time, with rising alpha
			if (showListener.isHorizontal()) {
				int height = canvas.getHeight();
				int width = canvas.getWidth();
				
				// Strip i (0 is the outermost pixel line) gets alpha alphaStep*i, so the edge line
				// has alpha 0 and inner strips rise. The start edge is skipped when isAtStart is
				// true, and the end edge when isAtEnd is true.
				if (!showListener.isAtStart()) {
					for (int i = 0; i < ViewportConfig.fadeLength; i++) {
						canvas.saveLayerAlpha(i, 0, i + 1, height, (int) (ViewportConfig.alphaStep * i), 1);
						saveCount++;
					}
				}
				
				if (!showListener.isAtEnd()) {
					for (int i = 0; i < ViewportConfig.fadeLength; i++) {
						canvas.saveLayerAlpha(width - i - 1, 0, width - i, height, (int) (ViewportConfig.alphaStep * i), 1);
						saveCount++;
					}
				}					
			} else {
				// Same as the horizontal case, using one-pixel rows at the top and bottom.
				int height = canvas.getHeight();
				int width = canvas.getWidth();
				
				if (!showListener.isAtStart()) {
					for (int i = 0; i < ViewportConfig.fadeLength; i++) {
						canvas.saveLayerAlpha(0, i, width, i + 1, (int) (ViewportConfig.alphaStep * i), 1);
						saveCount++;
					}
				}
				
				if (!showListener.isAtEnd()) {
					for (int i = 0; i < ViewportConfig.fadeLength; i++) {
						canvas.saveLayerAlpha(0, height - i - 1, width, height - i, (int) (ViewportConfig.alphaStep * i), 1);
						saveCount++;
					}
				}					
			}
			
			super.dispatchDraw(canvas);
			// restoreToCount(restoreCount) returns the canvas to the save count it had on entry.
			// Every layer pushed above is popped here, after the children draw.
			canvas.restoreToCount(restoreCount);
		}
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// super is never called, so children get keys only through the listener; without a
		// listener every key is reported unhandled.
		return showListener != null ? showListener.onKeyEvent(this, event) : false;
	}
	
	public boolean getState() {
		return state;
	}
	
	public void setState(boolean state) {
		this.state = state;
		if (showListener != null) {
			showListener.onStateChanged(this, this.state);
		}
	}
	
	public void setTitleLayout(View titleLayout) {
		// A new title replaces the old one in the layout. Passing null only clears the field and
		// leaves any added title view in place.
		if (titleLayout != null) {
			if (this.titleLayout != null) {
				removeView(this.titleLayout);
			}
			DimenUtil.from(getContext()).fitView(titleLayout);
			addView(titleLayout);
			this.titleLayout = titleLayout;
		} else {
			this.titleLayout = null;
		}
	}
	
	public ShowListener getShowListener() {
		return (ShowListener) showListener;
	}

	public void setShowListener(ShowListener showListener) {
		ViewportView v = this;
		// The nested view takes this view's layout-param width and its height minus
		// titleBarHeight, offset down by titleBarHeight, so layout params must already be set.
		if (this.titleLayout != null) {
			v = new ViewportView(getContext());
			addView(v, new LayoutParams(getLayoutParams().width, getLayoutParams().height - titleBarHeight, 0, titleBarHeight));
		}
		if (this.showListener != null) {
			// The old listener detaches from the previous viewport before the fields are
			// overwritten.
			this.showListener.onDetach(viewport);
		}
			
		this.showListener = showListener;
		this.viewport = v;
		
		if (this.showListener != null) {
			if (this.titleLayout != null) {
				// Reduced by the same titleBarHeight taken off the nested view.
				this.showListener.getLayoutInfo().height -= titleBarHeight; 
			} 
			this.showListener.onAttach(viewport, state);
		}
	}
}
