/*
 * Draws single-line text that, once switched on with setFocus(true), scrolls left through one full
 * pass, then stops and reports that it has finished. onDraw restarts the clock on the first frame
 * after each setFocus. drawMarquee measures the full text width, holds the first frame for
 * startDelay, then paints two copies of the text shifted by left padding and calls invalidate to
 * get the next frame. When the text fits, or a pass of text width plus gap has gone by, it turns
 * scrolling off and calls the listener from setMarqueeOver, so that listener must be set before
 * scrolling starts.
 */
package com.quadarix.baseCtrl;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

public class MarqueeText extends TextView {

    private double scrollSpeed = 0.04;// 滚动速度，每毫秒移动的像素数
    private int scrollGap = 50;    // 首尾间隔长度
    private long startDelay = 1000;// 首次滚动前的延迟（毫秒）

    /**
     * Size 0 with UNSPECIFIED lets measure() report the whole single-line text width instead of
     * the laid-out width.
     */
    private int measureSpec;  // 不限制宽度，用于测量文本完整宽度
    /**
     * Milliseconds timestamp taken on the first focused draw; elapsed time from it sets the scroll
     * offset.
     */
    private long startTime;
    private boolean focused;
    private boolean restartPending; // 下次绘制时重新计时
    private MarqueeOverListener marqueeListener = null;

    public MarqueeText(Context context) {
        super(context);
        initView();
    }
    public MarqueeText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }
    public MarqueeText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        setSingleLine(true);
        setFocus(false);
        restartPending = true ;
        measureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
    }
    @SuppressLint("WrongCall")
    private void drawMarquee(Canvas canvas) {
        long duration = System.currentTimeMillis() - startTime;
        // Remeasuring gives the unconstrained text width, while getWidth() below still returns the
        // laid-out width, so the two can be compared.
        measure(measureSpec, measureSpec);
        int textWidth = getMeasuredWidth() ;
        if (textWidth > getWidth()) {
            if (duration <= startDelay) {
                super.onDraw(canvas);   //当未到达延迟时间，绘制最初开始的一帧
                invalidate();
                return ;
            }
            // Scrolling starts after the delay, so 2000 ms elapsed gives (2000 - 1000) * 0.04 = 40
            // px.
            int maxOffset = (int)((duration - startDelay) * scrollSpeed);
            // With a 300 px text and the 50 px gap the pass ends once the offset passes 350, which
            // is 1000 + 350 / 0.04 = 9750 ms after the start.
            if (maxOffset > textWidth + scrollGap) {
                super.onDraw(canvas);
                setFocus(false);
                marqueeListener.onMarqueeOver();
                return ;
            }
            int offset1 = -maxOffset;           // 偏移量
            // The second copy trails the first by text width plus gap, so with offset1 = -40 and a
            // 300 px text it starts at 310.
            int offset2 = offset1 + textWidth + scrollGap; // 偏移量2
            setPadding(offset1, 0, 0, 0);   //正式播放一遍
            super.onDraw(canvas);
            setPadding(offset2, 0, 0, 0);   //重复播放一遍; 填补间隙
            super.onDraw(canvas);
            // Padding is reset so that layout and later measuring do not keep the shifted value.
            setPadding(0, 0, 0, 0);
            // Asking for another draw is what keeps the animation running frame after frame.
            invalidate();
        } else {
            // Text that already fits never scrolls and ends straight away.
            super.onDraw(canvas);
            setFocus(false);
            marqueeListener.onMarqueeOver();
        }
    }
    @Override
    protected void onDraw(Canvas canvas) {   //SDK自调用方法
        if (focused) {
            if (restartPending) {// 重新开始计时
                startTime = System.currentTimeMillis();
                restartPending = false;
            }
            drawMarquee(canvas);// 绘制跑马灯
        } else {
            super.onDraw(canvas);   // 没有焦点，只绘制最初一帧
        }
    }
    @Override
    public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
        return false;   // 不允许获得焦点
    }
    /**
     * Both focusing and unfocusing set restartPending, so each new run starts its delay again.
     */
    public void setFocus(boolean focused) {
        this.focused = focused;
        restartPending = true ;
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        invalidate();
    }
    public void setMarqueeOver(MarqueeOverListener listener) {
        this.marqueeListener = listener ;
    }
}
