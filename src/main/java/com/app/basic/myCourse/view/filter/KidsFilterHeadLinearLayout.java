/*
 * A horizontal, scrolling row container for the kids filter header. Each constructor calls
 * initLayout, which turns off child and padding clipping and sets the scroll mode and preview
 * lengths on the base layout. Key dispatch swallows DPAD_RIGHT whenever the focused child is the
 * last one, so focus cannot move right out of the row.
 */
package com.app.basic.myCourse.view.filter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.telvino.lib.uisdk.widget.FocusScrollLinearLayout;

/**
 * 儿童筛选头部linearlayout容器
 */
public class KidsFilterHeadLinearLayout extends FocusScrollLinearLayout {

    public KidsFilterHeadLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initLayout();

    }

    public KidsFilterHeadLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout();
    }

    public KidsFilterHeadLinearLayout(Context context) {
        super(context);
        initLayout();
    }

    private void initLayout() {
        setClipChildren(false);
        setClipToPadding(false);
        setScrollMode(2);
        setPreviewLeftLength(660);
        setPreviewRightLength(660);
        setOrientation(LinearLayout.HORIZONTAL);

    }

    @Override
    protected void onLayout(boolean flag, int l, int t, int r, int b) {
        // Delegates directly to the base layout without adding anything.
        super.onLayout(flag, l, t, r, b);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // A swallowed key returns true and is never passed to super, so no focus search happens
        // for it.
        return calculateKeyScroll(event) ? true : super.dispatchKeyEvent(event);

    }

    // 焦点在最后一个子控件上时拦截右键
    private boolean calculateKeyScroll(KeyEvent event) {

        // The direct child that holds or contains focus. When nothing inside has focus the value
        // is null, and the method returns false. The key action is not checked, so both the press
        // and the release of DPAD_RIGHT are swallowed.
        View focus = getFocusedChild();
        if (focus != null) {
            if (indexOfChild(focus) == getChildCount() - 1 && event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
                return true;
            }
        }
        return false;
    }


}
