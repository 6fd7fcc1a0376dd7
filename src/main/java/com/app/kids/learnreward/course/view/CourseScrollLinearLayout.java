/*
 * A vertical scroll container that pages its content one screen at a time with up/down keys. Its
 * height is forced to the value given to setTotalHeight, and scrollOffset tracks the bottom of the
 * visible area, starting at one page.
 */
package com.app.kids.learnreward.course.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import com.telvino.lib.uisdk.util.KeyUtil;
import com.telvino.lib.uisdk.util.ScaleUtil;
import com.telvino.lib.uisdk.widget.FocusScrollLinearLayout;

public class CourseScrollLinearLayout extends FocusScrollLinearLayout {

    /**
     * Duration passed to smoothScrollBy for each page scroll.
     */
    private final int scrollTime = 150;

    private int totalHeight;

    private final int pageHeight = ScaleUtil.scale(1080);
    private int scrollOffset;

    public CourseScrollLinearLayout(Context context) {
        super(context);
        totalHeight = 0;
        scrollOffset = pageHeight;
    }

    public CourseScrollLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        totalHeight = 0;
        scrollOffset = pageHeight;
    }

    public CourseScrollLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        totalHeight = 0;
        scrollOffset = pageHeight;
    }

    public void setTotalHeight(int totalHeight) {
        this.totalHeight = totalHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height spec is replaced by an exact totalHeight, which stays 0 until setTotalHeight
        // is called.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(totalHeight, MeasureSpec.EXACTLY));
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // While a scroll is still animating, every key is consumed and ignored, so a new page
        // scroll starts only after the previous one ends.
        if (mScroller.isFinished()) {
            int keyCode = KeyUtil.getKeyCode(event);
            // Only key-down of up or down scrolls, and it is consumed even when the distance is 0
            // at an edge; all other events go to the base class.
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_DPAD_UP:
                        smoothScrollBy(0, computeScrollDistance(false), scrollTime);
                        return true;
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                        smoothScrollBy(0, computeScrollDistance(true), scrollTime);
                        return true;
                }
            }
            return super.dispatchKeyEvent(event);
        }
        return true;
    }

    /**
     * 按一屏高度计算滚动距离，scrollOffset 记录当前可见区域底部的位置
     */
    private int computeScrollDistance(boolean down) {
        int distance = 0;
        if (down) {
            // With pageHeight 1080 and totalHeight 1174, down gives top 94 and last -986, so it
            // scrolls 94 and scrollOffset becomes 1174; a second down gives top 0 and no scroll.
            int top = totalHeight - scrollOffset;
            if (top > 0) {
                int last = top - pageHeight;
                if (last <= 0) {
                    distance = last + pageHeight;
                    scrollOffset += distance;
                } else {
                    distance = pageHeight;
                    scrollOffset += distance;
                }
            }
        } else {
            // Up mirrors down, using how far the view has scrolled past the first page: from
            // scrollOffset 1174 it returns -94 and scrollOffset goes back to 1080.
            int top = scrollOffset - pageHeight;
            if (top > 0) {
                int last = top - pageHeight;
                if (last <= 0) {
                    distance = -(last + pageHeight);
                    scrollOffset += distance;
                } else {
                    distance = - pageHeight;
                    scrollOffset += distance;
                }
            }
        }
        return distance;
    }
}
