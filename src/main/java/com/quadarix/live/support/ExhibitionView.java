/*
 * A layout container that hands its key events, size changes and an on/off state to one
 * ExhibitionListener. The view stores its latest size and state, so a listener attached later
 * still gets current values through onAttached.
 */
package com.quadarix.live.support;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;

public class ExhibitionView extends AbsoluteLayout {

	private int viewWidth=0;
	private int viewHeight=0;
	private ExhibitionListener listener;
	private boolean state=false;

	public ExhibitionView(Context context) {
		super(context);
	}

	public ExhibitionView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ExhibitionView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		
		// When a listener is set it handles every key event, and its return value is the result.
		// super.dispatchKeyEvent then never runs, so children and focus handling receive no keys.
		return listener!=null?listener.onKeyEvent(ExhibitionView.this,event): super.dispatchKeyEvent(event);
	}

	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// The size is cached so setExhibitionListener can report it when the view has no layout
		// params; it stays 0 before the first layout.
		this.viewWidth = w;
		this.viewHeight = h;
		if (listener != null) {
			listener.onSizeChanged(ExhibitionView.this, viewWidth, viewHeight);
		}
		super.onSizeChanged(w, h, oldw, oldh);
	}

	public void setExhibitionListener(ExhibitionListener listener) {
		// The old listener always gets onDetached before it is replaced. Passing null therefore
		// just detaches it.
		if(this.listener != null){
			this.listener.onDetached(ExhibitionView.this);
		}
		this.listener = listener;
		if(this.listener != null){
			ViewGroup.LayoutParams p = getLayoutParams();
			if(p != null){
				// Layout-param sizes can be the negative MATCH_PARENT or WRAP_CONTENT constants
				// rather than pixels.
				this.listener.onAttached(ExhibitionView.this, p.width, p.height,state);
			}else{
				this.listener.onAttached(ExhibitionView.this, viewWidth, viewHeight,state);
			}
		}
	}

	public void setState(boolean state) {
		// The state is kept even with no listener, so onAttached can pass it on later.
		this.state = state;
		if(listener != null){
			listener.onStateChanged(ExhibitionView.this, this.state);
		}
	}
	
	
}
