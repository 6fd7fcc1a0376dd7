/*
 * Draws single-line text that scrolls left without end while switched on with setFocus(true). Each
 * focused draw measures the full text width and, once startDelay has passed and the text is wider
 * than the view, paints two padded copies of the text. It then calls invalidate to request the
 * next frame, even when the text fits. After each full pass the clock resets, so the text rests at
 * its start for another startDelay. When switched off, the text is cut with an ellipsis.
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

public class ScrollingTextView extends TextView {

    //参数说明
    private double scrollSpeed = 0.04; // 滚动速度，每毫秒移动的像素数
    private int scrollGap = 50;        // 首尾间隔长度
    private long startDelay = 1000;    // 首次滚动前的延迟（毫秒）

    //跑马灯的工作参数
    private int measureSpec;
    private long startTime;
    private boolean focused;
    private boolean restartPending; // 下次绘制时重新计时

    public ScrollingTextView(Context context) {
        super(context);
        initView();
    }
    public ScrollingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }
    public ScrollingTextView(Context context, AttributeSet attrs, int defStyle) {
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
    private void drawScrolling(Canvas canvas) {
        long nowtime = System.currentTimeMillis(); //每次绘制都刷新当前时间
        long duration = nowtime - startTime;       //计算时间差
        measure(measureSpec, measureSpec);         //measure后才有getMeasuredWidth()结果
        int textWidth = getMeasuredWidth() ;       //文本宽度

        if ((duration > startDelay) && (textWidth > getWidth())) {
            // For example, 2000 ms elapsed gives (2000 - 1000) * 0.04 = 40 px.
            int maxOffset = (int)((duration - startDelay) * scrollSpeed);    // 偏移量
            if (maxOffset > textWidth + scrollGap) {
                // With a 300 px text and the 50 px gap, an offset of 360 wraps to 10. Because
                // startTime is also reset, the next frames fall under startDelay again and draw
                // the text unshifted until the delay passes.
                maxOffset = maxOffset % (textWidth + scrollGap);        // 超过一轮后从头开始
                startTime = nowtime;
            }

            int offset1 = -maxOffset;                       // 偏移量,文本先出去，所以要取负值
            int offset2 = offset1 + textWidth + scrollGap;  // 偏移量2,第二段文本进入，填补空隙
            setPadding(offset1, 0, 0, 0);             //正式播放一遍
            super.onDraw(canvas);
            setPadding(offset2, 0, 0, 0);   //重复播放一遍; 填补间隙
            super.onDraw(canvas);
        } else {
            super.onDraw(canvas);   //未到达延迟时间或文本未超出宽度，正常绘制
        }
        // Runs on both branches so that layout never keeps a shifted padding.
        setPadding(0, 0, 0, 0);     // 还原内边距
        invalidate();
    }
    @Override
    protected void onDraw(Canvas canvas) {
        if (focused) {
            if (restartPending) {                   // 重新开始计时
                startTime = System.currentTimeMillis();
                restartPending = false;
            }
            drawScrolling(canvas);                  // 绘制跑马灯
        } else {
            super.onDraw(canvas);                   // 没有焦点，只绘制最初一帧
        }
    }
    @Override
    public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
        return false;                               // 不允许获得焦点
    }
    /**
     * Either state restarts the clock on the next focused draw. Unfocused text is cut with an
     * ellipsis instead of scrolling.
     */
    public void setFocus(boolean focused) {
        this.focused = focused;
        restartPending = true ;                 // 重启滚动动画
        if (this.focused) {
            setEllipsize(TextUtils.TruncateAt.MARQUEE);
            setMarqueeRepeatLimit(-1);
        } else {
            setEllipsize(TextUtils.TruncateAt.END);              // 截断并显示省略号
        }
        invalidate();
    }

}
