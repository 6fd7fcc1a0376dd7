/*
 * Base for LinearLayout playback views that join the focus framework and handle remote keys
 * through their own hooks. The framework reads the focus drawing from getFocusParams and the frame
 * margins from getPaddingRect. dispatchKeyEvent offers each key to the children first, then to
 * onGetKeyDown or onGetKeyUp, which subclasses override instead of the final onKeyDown and
 * onKeyUp. Child layout params are scaled with ScaleUtil.
 */
package com.hm.playsdk.viewModule.baseview;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.telvino.lib.uisdk.util.ScaleUtil;
import com.telvino.lib.uisdk.focus.FocusDrawable;
import com.telvino.lib.uisdk.focus.FocusParams;
import com.telvino.lib.uisdk.widget.FocusLinearLayout;
import com.hm.playsdk.util.PlayUtil;
import com.hm.playsdk.viewModule.base.IPlayViewKeyEventListener;

public abstract class AbstractPlayLinearLayout extends FocusLinearLayout implements IPlayViewKeyEventListener {

	protected FocusParams focusParams = null;  //焦点区域对象
    /**
     * Margins of the focus frame around the view. The four-int setter writes into this object, but
     * setFocusPadding(Rect) replaces it with the caller's instance, so later four-int calls change
     * that caller's Rect too.
     */
    protected Rect paddingRect=new Rect();

    public AbstractPlayLinearLayout(Context context) {
        super(context);
    }

    public AbstractPlayLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AbstractPlayLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 清除设置的焦点背景
     */
	protected void clearFocusDrable(){
    	// Leaves focus with no visible frame: a fully transparent drawable and zero padding.
    	focusParams=new FocusParams(1f, 1f, 0, 0);
    	focusParams.setFocusDrawable(new FocusDrawable(new ColorDrawable(0)));
        this.setFocusPadding(0, 0, 0, 0);
    }

    @Override
    public FocusParams getFocusParams() {
        return focusParams;
    }

    public void setFocusParams(FocusParams params){
        this.focusParams=params;
    }

    @Override
    public Rect getPaddingRect() {
        return paddingRect;
    }

    public void setFocusPadding(Rect r){
        this.paddingRect=r;
    }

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
    	PlayUtil.debugLog(getClass().getName() + ".dispatchKeyEvent", "keyCode = " + event.getKeyCode());
    	boolean reflect = super.dispatchKeyEvent(event);
    	// Children and the superclass see the event first, and a consumed event never reaches the
    	// hooks.
    	if (reflect) return true;
    	if (needCatchEvent() && getVisibility() == View.VISIBLE) {
    		// Only ACTION_UP goes to onGetKeyUp; down and every other action go to onGetKeyDown. A
    		// subclass can return false from needCatchEvent to skip both hooks.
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
        // Final and always false, so subclasses must use onGetKeyDown; a key-down left unconsumed
        // can still reach that hook from dispatchKeyEvent.
        return false;
    }

    @Override
    @Deprecated
    public final boolean onKeyUp(int keyCode, KeyEvent event) {
        return super.onKeyUp(keyCode, event);
    }

	@Override
	protected LinearLayout.LayoutParams generateLayoutParams(ViewGroup.LayoutParams params) {
		// Layout params converted for a child are scaled by ScaleUtil, and the cast requires the
		// scaled object to still be a LinearLayout.LayoutParams.
		return (LinearLayout.LayoutParams) ScaleUtil.scaleLayoutParams(super.generateLayoutParams(params));
	}

	private IPlayViewKeyEventListener baseKeyListener;

	public void setBaseKeyListener(IPlayViewKeyEventListener listener) {
		baseKeyListener = listener;
	}

	public boolean notifyKeyUp(int keyCode, KeyEvent event) {
		// With no listener set, the key counts as not handled.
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
