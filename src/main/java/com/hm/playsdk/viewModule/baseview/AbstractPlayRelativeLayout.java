/*
 * Base for RelativeLayout playback views that join the focus framework, handle remote keys through
 * onGetKeyDown and onGetKeyUp, and can forward keys to an outside listener. The framework reads
 * the focus drawing from focusParams and the frame margins from paddingRect through the getters.
 * Unlike the LinearLayout base, it logs nothing, leaves child layout params unscaled, and its
 * final onKeyDown defers to the superclass.
 */
package com.hm.playsdk.viewModule.baseview;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;

import com.telvino.lib.uisdk.focus.FocusDrawable;
import com.telvino.lib.uisdk.focus.FocusParams;
import com.telvino.lib.uisdk.widget.FocusRelativeLayout;
import com.hm.playsdk.viewModule.base.IPlayViewKeyEventListener;

public abstract class AbstractPlayRelativeLayout extends FocusRelativeLayout implements IPlayViewKeyEventListener {

	/**
	 * Stays null until a subclass assigns it, calls setFocusParams or calls clearFocusDrable.
	 */
	protected FocusParams focusParams = null;  //焦点区域对象
    protected Rect paddingRect=new Rect();

    public AbstractPlayRelativeLayout(Context context) {
        super(context);
    }

    public AbstractPlayRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AbstractPlayRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    /**
     * 清除设置的焦点背景
     */
    protected void clearFocusDrable(){
    	focusParams=new FocusParams(1f, 1f, 0, 0);
    	focusParams.setFocusDrawable(new FocusDrawable(new ColorDrawable(0)));
        // Zero padding together with the transparent drawable above leaves no visible focus frame.
        this.setFocusPadding(0, 0, 0, 0);
    }

    @Override
    public FocusParams getFocusParams() {
        return focusParams;
    }

    @Override
    public void setFocusParams(FocusParams params){
        this.focusParams=params;
    }

    @Override
    public Rect getPaddingRect() {
        return paddingRect;
    }

    @Override
    public void setFocusPadding(Rect r){
        // Keeps the caller's Rect rather than copying it, so later calls to the four-int overload
        // write into that same object.
        this.paddingRect=r;
    }

    @Override
    public void setFocusPadding(int left,int top,int rigth,int buttom){
        this.paddingRect.left=left;
        this.paddingRect.top=top;
        this.paddingRect.right=rigth;
        this.paddingRect.bottom=buttom;
    }

    @Override
    protected void onFocusChanged(boolean focus, int direct, Rect prev) {
        super.onFocusChanged(focus, direct, prev);
    }

    protected boolean needCatchEvent() {
    	return true;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
    	boolean reflect = super.dispatchKeyEvent(event);
    	// A key consumed by a child or the superclass stops here and never reaches the hooks.
    	if (reflect) return true;
    	if (needCatchEvent() && getVisibility() == View.VISIBLE) {
    		// ACTION_UP goes to onGetKeyUp, and every other action goes to onGetKeyDown. Both are
    		// skipped while the view is not VISIBLE or needCatchEvent returns false.
    		if (event.getAction() == KeyEvent.ACTION_UP) {
        		return onGetKeyUp(event.getKeyCode(), event);
        	} else {
        		return onGetKeyDown(event.getKeyCode(), event);
        	}
    	}
    	return false;
    }
    
    @Override
    public boolean onGetKeyDown(int keyCode, KeyEvent event) {
    	return false;
    }
    
    @Override
    public boolean onGetKeyUp(int keyCode, KeyEvent event) {
    	return false;
    }

    @Override
    @Deprecated
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // Final, so subclasses put their key handling in the onGetKey hooks instead.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    @Deprecated
    public final boolean onKeyUp(int keyCode, KeyEvent event) {
        return super.onKeyUp(keyCode, event);
    }

	private IPlayViewKeyEventListener baseKeyListener;

	public void setBaseKeyListener(IPlayViewKeyEventListener listener) {
		baseKeyListener = listener;
	}

	public boolean notifyKeyUp(int keyCode, KeyEvent event) {
		// Returns false, meaning not handled, when no listener has been set.
		if (baseKeyListener != null) {
			return baseKeyListener.onGetKeyUp(keyCode, event);
		}
		return false;
	}

	public boolean notifyKeyDown(int keyCode, KeyEvent event) {
		if (baseKeyListener != null) {
			return baseKeyListener.onGetKeyDown(keyCode, event);
		}
		return false;
	}
}
