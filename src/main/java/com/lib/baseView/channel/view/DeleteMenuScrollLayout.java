/*
 * A layout that scrolls its content 100 px down on a d-pad down and back up on a d-pad up. The
 * movement is animated by a Scroller that follows a cubic Bezier curve over 100 ms, and
 * computeScroll drives it frame by frame. isExpanded and isCollapsed mark the two end positions,
 * so a repeated press in the same direction is consumed without scrolling again. collapse() jumps
 * back at once with no animation.
 */
package com.lib.baseView.channel.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.Scroller;

import com.telvino.lib.uisdk.a.CubicBezierInterpolator;
import com.telvino.lib.uisdk.util.KeyUtil;
import com.telvino.lib.uisdk.widget.FocusRelativeLayout;

public class DeleteMenuScrollLayout extends FocusRelativeLayout {

    /**
     * Raw pixels, not passed through ScaleUtil.
     */
    private final int scrollDistance = 100; // 滑动的距离（像素）
    private Scroller scroller;
    private CubicBezierInterpolator interpolator = new CubicBezierInterpolator(0.4F, 0.28F, 0.29F, 1.0F);

    // 变量记录当前状态
    private boolean isExpanded = false; // 是否已展开
    /**
     * Every assignment in this class sets the two flags together as opposites.
     */
    private boolean isCollapsed = true; // 是否已收起

    public DeleteMenuScrollLayout(Context context) {
        super(context);
        initScroller();
    }

    public DeleteMenuScrollLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScroller();
    }

    public DeleteMenuScrollLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initScroller();
    }

    private void initScroller() {
        scroller = new Scroller(getContext(), interpolator);
    }

    /**
     * Moves by -100 with scrollBy on every call, not through the Scroller.
     */
    public void collapse() {
        isExpanded = false;
        isCollapsed = true;
        scrollBy(0, -scrollDistance);
        invalidate();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            int keyCode = KeyUtil.getKeyCode(event);

            // 如果按键是向上键，执行收起子View的动作
            if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                if (!isExpanded) {
                    // Returning true consumes the key, so it goes no further down or up the view
                    // tree.
                    return true; // 如果已经收起，不再处理
                }
                isExpanded = false;
                isCollapsed = true;
                // Animates from the current scroll position by -100 px over 100 ms. The key then
                // still falls through to normal dispatch below.
                scroller.startScroll(0, getScrollY(), 0, -scrollDistance, 100); // 开始滑动，持续时间为 100ms
                invalidate();
            }
            // 如果按键是向下键，执行展开子View的动作
            else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                if (!isCollapsed) {
                    return true; // 如果已经展开，不再处理
                }
                isCollapsed = false;
                isExpanded = true;
                scroller.startScroll(0, getScrollY(), 0, scrollDistance, 100); // 开始滑动，持续时间为 100ms
                invalidate();
            }
        }
        // Keys that started a scroll, and all other keys, still pass to the normal dispatch.
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void computeScroll() {
        // Each frame advances the Scroller, applies its Y position and invalidates again until the
        // animation reports finished.
        if (!scroller.isFinished()) {
            scroller.computeScrollOffset();
            scrollTo(0, scroller.getCurrY());
            invalidate();
        }
    }

}
