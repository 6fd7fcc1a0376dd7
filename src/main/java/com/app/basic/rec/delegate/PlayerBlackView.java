/*
 * Player view that can paint a black rectangle beneath its children, such as behind a small
 * playback window.
 */
package com.app.basic.rec.delegate;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;

import com.hm.playsdk.PlayerView;

public class PlayerBlackView extends PlayerView {
	
	public PlayerBlackView(Context context) {
		super(context);
	}

	public PlayerBlackView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PlayerBlackView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	private Rect smallBackground;

	@Override
	public void setSmallBackground(Rect rect) {
		smallBackground = rect;
	}
	
	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Filling before super.dispatchDraw puts the black under every child, and a null rect
		// skips it. setSmallBackground does not invalidate, so a new rect appears on the next
		// draw.
		if (smallBackground != null) {
			Paint paint = new Paint();
	        paint.setStyle(Paint.Style.FILL);
	        paint.setColor(0xFF000000);
	        canvas.drawRect(smallBackground, paint);
		}
		super.dispatchDraw(canvas);
	}
	
}
