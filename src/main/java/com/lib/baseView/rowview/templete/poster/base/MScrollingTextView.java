/*
 * Single-line text view that draws its own marquee once startScroll is called and the text is
 * wider than its content box. Two copies, 100 px apart, move left one pixel per step and wrap
 * around, pausing one second each time the start position comes back. setText keeps the full text
 * for measuring and drawing but hands TextView the ellipsized version for the static state.
 * parseSpans splits the ForegroundColorSpans of a SpannableStringBuilder into positioned colored
 * segments. Optional gradient fades are painted over the edges inside an offscreen layer.
 */
package com.lib.baseView.rowview.templete.poster.base;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.telvino.lib.uisdk.widget.FocusTextView;

import java.util.ArrayList;

/**
 * 滚动的text
 */

public class MScrollingTextView extends FocusTextView {
    //控制滚动
    private ScrollStepper scrollStepper;
    /**
     * Delayed start used by startScrollAfter; stopScroll and onDetachedFromWindow cancel it.
     */
    private Runnable startScrollRunnable;
    //是否应该滚动,是否真正滚动
    private boolean scrolling = false;
    /**
     * Pixel shift added to startX. Each ScrollStepper step lowers it by one, and it is pushed back
     * by textWidth + SCROLL_GAP once the first copy has left the view.
     */
    private int scrollOffset;
    /**
     * Stays true until the first frame at offset zero after startScroll. That frame steps at once,
     * while later returns to zero wait SCROLL_DELAY_MS.
     */
    private boolean firstPass = true;
    /**
     * The edge fades are drawn only when this and scrolling are both true.
     */
    private boolean fadeEnabled = false;
    /**
     * Set when a step leaves offset zero and cleared on wrap-around. While set, drawFocus also
     * fades the left edge, where text is cut mid-scroll.
     */
    private boolean resetPending = false;
    /**
     * When true, the marquee starts at the left padding whatever the gravity; otherwise
     * computeTextStartX follows horizontal gravity.
     */
    private boolean anchorLeft = true;
    private static final int UNSET_VALUE = -1;

    private static final int SCROLL_DELAY_MS = 1000;
    private static final int SCROLL_GAP = 100;
    private static final int FADE_WIDTH = 15;
    /**
     * Recomputed in setText, onMeasure and startScroll; onDraw takes the marquee path only when it
     * is true.
     */
    private boolean overflowing = false;  // 是否溢出，决定是否滚动

    /**
     * Text exactly as given to setText. getText returns it, and all measuring and drawing here use
     * it, while TextView may hold ellipsizedText instead.
     */
    private CharSequence fullText;
    /**
     * Result of the last checkOverflow that found overflow; it is left unchanged when the text
     * fits.
     */
    private CharSequence ellipsizedText;
    private int fadeColor;

    //焦点状态下的渐变颜色
    private Paint fadePaint;
    private LinearGradient fadeGradient;

    private Object[] colorSpans; //字体spans，可能包含多段color span
    private int[] spanStartOffsets = new int[0];
    private int[] spanEndOffsets = new int[0];
    private int[] spanFlags = new int[0];

    /**
     * Colored pieces built by parseSpans. When the list is empty, drawOverlay draws the text as
     * one string in textColor.
     */
    private ArrayList<SpanSegment> segments = new ArrayList<>();
    /**
     * Color for the single-string marquee path. It follows setTextColor because drawOverlay sets
     * it on the shared paint itself.
     */
    private int textColor;
    private boolean scrollVisible; //滚动是否可见

    public MScrollingTextView(Context context) {
        super(context);
        initView();
    }

    public MScrollingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public MScrollingTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    /**
     * Single-line display comes from maxLines 1 with end ellipsizing, because the setSingleLine
     * override below never forwards to TextView.
     */
    private void initView() {
        super.setSingleLine(false);
        setMaxLines(1);
        setEllipsize(TextUtils.TruncateAt.END);
        setIncludeFontPadding(false);

        scrollStepper = new ScrollStepper();
        startScrollRunnable = new Runnable() {
            @Override
            public void run() {
                startScroll();
            }
        };

        fadePaint = new Paint();

        // Captures the color from XML or theme; later changes arrive through setTextColor.
        textColor = getCurrentTextColor();
    }

    /**
     * Does nothing while already scrolling. The invalidate leads to onDraw and drawOverlay, which
     * posts the first step. If the text fits, onDraw falls back to TextView and no step is posted.
     */
    public void startScroll(){
        if (!scrolling) {
            overflowing = checkOverflow();
            scrolling = true;
            scrollVisible = true;
            firstPass = true;
            invalidate();
        }
    }

    /**
     * 等sec毫秒开始滚动
     * @param sec
     */
    public void startScrollAfter(int sec){
        if (startScrollRunnable == null){
            startScrollRunnable = new Runnable() {
                @Override
                public void run() {
                    startScroll();
                }
            };
        }
        // The value goes straight to postDelayed, so it is in milliseconds.
        postDelayed(startScrollRunnable,sec);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Width is zero before layout, so an overflow check made from setText reports false;
        // measuring again here catches the real width.
        overflowing = checkOverflow();
    }

    /**
     * 停止滚动
     */
    public void stopScroll() {
        // The offset returns to zero so the next startScroll begins at the start position. Pending
        // steps and any delayed start are removed, and the redraw falls back to plain TextView
        // drawing.
        if (scrolling) {
            scrollOffset = 0;
            scrolling = false;
            scrollVisible = false;
            if (scrollStepper != null)
                removeCallbacks(scrollStepper);
            invalidate();
        }
        if (startScrollRunnable != null){
            removeCallbacks(startScrollRunnable);
        }
    }

    /**
     * 设置渐变颜色
     * @param color
     */
    public void setFadeColor(@ColorInt int color) {
        // A gradient is rebuilt only when the color changes or none exists yet; fading is switched
        // on either way.
        if (color != fadeColor || fadeGradient == null) {
            fadeColor = color;
            // A non-zero color paints a ramp from that color opaque to the same color fully
            // transparent, covering the text with the background color.
            if (color != 0) {
                fadeGradient = new LinearGradient(0, 0, 0, 1, 0xFF000000 | fadeColor, fadeColor & 0x00FFFFFF, Shader.TileMode.CLAMP);
                fadePaint.setShader(fadeGradient);
                fadePaint.setXfermode(null);
            } else {
                // Color 0 uses black-to-transparent with DST_OUT instead. This erases the layer's
                // text in proportion to the gradient alpha, so the edge becomes see-through rather
                // than colored.
                fadeGradient = new LinearGradient(0, 0, 0, 1, 0xFF000000, 0, Shader.TileMode.CLAMP);
                fadePaint.setShader(fadeGradient);
                fadePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            }
        }
        setDrawFade(true);
    }

    /**
     * 是否绘制渐变
     * @param draw
     */
    public void setDrawFade(boolean draw) {
        fadeEnabled = draw;
        invalidate();
    }

    @Override
    public void setBackgroundColor(int color) {
        super.setBackgroundColor(color);
        // Keeps the edge fades matched to the background color.
        setFadeColor(color);
    }

    @Override
    public void setSingleLine(boolean singleLine) {
        // Only true is honored, as maxLines 1. False is ignored, and TextView's own single-line
        // mode is never changed here.
        if (singleLine)
            setMaxLines(1);

    }

    @Override
    protected void onDraw(Canvas canvas) {

        // Plain TextView drawing, with its ellipsis, is used unless the text overflows and
        // scrolling has made the marquee visible.
        if (!overflowing || !scrollVisible) {
            super.onDraw(canvas);
        } else {
            // The offscreen layer lets the DST_OUT fade erase only this view's text, not what lies
            // beneath it; restoreToCount composites it back.
            final int count = canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG |
                    Canvas.FULL_COLOR_LAYER_SAVE_FLAG | Canvas.CLIP_TO_LAYER_SAVE_FLAG);
            drawOverlay(canvas);
            if (fadeEnabled && scrolling) {
                drawFocus(canvas);
            }
            canvas.restoreToCount(count);
        }
    }

    /**
     * Example: 300 px of text in a 200 px view with 10 px padding per side (180 px) overflows, and
     * ellipsizedText is cut to fit 180 px. Empty text or zero width gives false.
     */
    public boolean checkOverflow() {
        boolean result = false;
        CharSequence text = getText();

        if (!TextUtils.isEmpty(text)) {
            TextPaint paint = getPaint();
            int textWidth = (int) paint.measureText(text.toString());
            int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
            if (viewWidth > 0 && textWidth > viewWidth) {
                ellipsizedText = TextUtils.ellipsize(text, paint, viewWidth, TextUtils.TruncateAt.END);
                result = true;
            }
        }
        return result;
    }

    private class ScrollStepper implements Runnable {
        @Override
        public void run() {
            // Steps only while scrolling. Leaving zero marks that the text has begun passing the
            // left edge.
            if (scrolling) {
                if (scrollOffset == 0)
                    resetPending = true;

                scrollOffset--;
                invalidate();
            }

        }
    }

    /**
     * 绘制滚动中的文字，并安排下一步滚动
     * @param c
     */
    private void drawOverlay(Canvas c) {
        // Measures the full text, not TextView's ellipsized copy, so both copies are drawn whole.
        CharSequence text = getText();
        if (!TextUtils.isEmpty(text)) {
            TextPaint paint = getPaint();
            int textWidth = (int) paint.measureText(text.toString());
            float startX = computeTextStartX();
            float baseline = computeTextBaseline();
            String ellipsizedStr = String.valueOf(text);
            c.save(Canvas.CLIP_SAVE_FLAG);
            paint.setColor(textColor);

            // Clipping to the padding box hides the parts of the copies that lie outside the
            // content area.
            c.clipRect(getPaddingLeft(),getPaddingTop(),
                    getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
            //下面两个方法可以画一行多个字
            if (segments.size() > 0){
                for (SpanSegment span : segments){
                    if (!TextUtils.isEmpty(span.text)){
                        int color = paint.getColor();
                        paint.setColor(span.color);
                        c.drawText(span.text.toString(), startX + scrollOffset + span.offsetX, baseline, paint);

                        // The second copy sits textWidth + 100 px to the right, the same distance
                        // as SCROLL_GAP, so it enters as the first leaves. Each segment keeps its
                        // own offsetX within both copies.
                        c.drawText(span.text.toString(),startX  + scrollOffset + 100 + textWidth + span.offsetX,baseline,paint);
                        paint.setColor(color);
                    }
                }
            }else{
                c.drawText(ellipsizedStr, startX + scrollOffset, baseline, paint);
                c.drawText(ellipsizedStr,startX + scrollOffset + 100 + textWidth,baseline,paint);
            }
            c.restore();
            // The next step follows at once, except when the offset is back at zero after a loop,
            // where it waits SCROLL_DELAY_MS. The first frame after startScroll skips that wait by
            // clearing firstPass.
            int startDelay = 0;
            if (scrollOffset == 0) {
                if (!firstPass) {
                    startDelay = SCROLL_DELAY_MS;
                } else
                    firstPass = false;
            }
            // Each drawn frame schedules one step and each step invalidates, which keeps the loop
            // running. After stopScroll nothing is posted.
            if (scrolling || scrollOffset != 0) {
                if (Build.VERSION.SDK_INT >= 16){
                    postOnAnimationDelayed(scrollStepper, startDelay);
                }else{
                    postDelayed(scrollStepper, startDelay);
                }
            }

            // Example: with startX 10 and textWidth 300, the wrap happens at −310 and the offset
            // becomes 90. The first copy then takes the second copy's old place at x = 100 and
            // counts down to 0, where the pause occurs.
            if (scrollOffset <= -(textWidth + startX)) {
                scrollOffset += (textWidth + SCROLL_GAP);
                resetPending = false;
            }
        }
    }

    /**
     * The gradient runs along y from 0 to 1. Scaling y by 20 and rotating −90° makes a 20 px ramp
     * that is opaque at the left edge, while +90° makes it opaque at the right edge. Each strip is
     * FADE_WIDTH px wide.
     */
    private void drawFocus(Canvas c) {
        if (fadeGradient == null) {
            // Falls back to the DST_OUT fade when no color was ever set.
            setFadeColor(0);
        }
        Matrix matrix = new Matrix();

        final int left = getPaddingLeft();
        final int right = getWidth() - getPaddingRight();
        final int top = getPaddingTop();
        final int bottom = getHeight() - getPaddingBottom();

        // The left edge fades only after the text has moved off its start; the right edge, where
        // text runs out of view, fades on every frame.
        if (resetPending) {
            matrix.setScale(1, 20);
            matrix.postRotate(-90);
            matrix.postTranslate(left, top);
            fadeGradient.setLocalMatrix(matrix);
            fadePaint.setShader(fadeGradient);
            c.drawRect(left, top, left + FADE_WIDTH, bottom, fadePaint);
        }
        matrix.setScale(1, 20);
        matrix.postRotate(90);
        matrix.postTranslate(right, top);
        fadeGradient.setLocalMatrix(matrix);
        fadePaint.setShader(fadeGradient);
        c.drawRect(right - FADE_WIDTH, top, right, bottom, fadePaint);
    }

    /**
     * Example for centered gravity: a 200 px view with 10 px padding per side and 120 px of text
     * gives (180 − 120) / 2 = 30, so startX = 40. For END or center, text wider than the view
     * gives a value below the left padding.
     */
    private float computeTextStartX() {
        float startX;
        if (anchorLeft) {
            startX = getPaddingLeft();
        } else {
            CharSequence text = getText();
            if (TextUtils.isEmpty(text)) {
                startX = 0;
            } else {
                int textWidth = (int) getPaint().measureText(text.toString());
                int width = getWidth();
                switch (getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK) {
                    case Gravity.CENTER_HORIZONTAL:
                        int centerStart = (width - getPaddingLeft() - getPaddingRight() - textWidth) / 2;
                        startX = getPaddingLeft() + centerStart;
                        break;
                    case Gravity.END:
                        float endStart = (width - textWidth - getPaddingRight());
                        startX = endStart;
                        break;
                    default:
                        startX = getPaddingLeft();
                }
            }
        }
        return startX;
    }

    @Override
    public CharSequence getText() {
        // Gives callers the unellipsized text even while TextView displays ellipsizedText.
        return fullText;
    }

    /**
     * Ascent is negative. Centering with height 40, no padding, ascent −16 and descent 4 gives (40
     * + 16 − 4) / 2 = 26, so the glyphs span 10 to 30.
     */
    private float computeTextBaseline() {
        Paint paint = getPaint();
        Paint.FontMetrics fm = paint.getFontMetrics();
        float ascent = fm.ascent;
        float descent = fm.descent;
        int height = getHeight();

        float baseline;
        switch (getGravity() & Gravity.VERTICAL_GRAVITY_MASK) {
            case Gravity.CENTER_VERTICAL:
                baseline = getPaddingTop() + (height - getPaddingBottom() - getPaddingTop() - ascent - descent) / 2f;
                break;
            case Gravity.BOTTOM:
                baseline = height - descent - getPaddingBottom();
                break;
            default:
                // Top gravity places the baseline just low enough for the ascent to fit under the
                // top padding.
                baseline = getPaddingTop() + (-ascent);

        }
        return baseline;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removes pending steps and any delayed start; the scrolling flag itself is left
        // unchanged.
        super.onDetachedFromWindow();

        if (scrollStepper != null)
            removeCallbacks(scrollStepper);
        if (startScrollRunnable != null){
            removeCallbacks(startScrollRunnable);
        }

    }

    @Override
    public void setTextColor(int color) {
        super.setTextColor(color);
        // Recorded because drawOverlay sets this color on the shared paint before drawing.
        textColor = color;
    }


    @Override
    public void setText(CharSequence text, TextView.BufferType type) {

        // Stored first because checkOverflow reads it through getText. TextView receives the
        // ellipsized copy when the text overflows, and the text unchanged otherwise.
        fullText = text;
        parseSpans(fullText);
        overflowing = checkOverflow();
        if (overflowing) {
            super.setText(ellipsizedText,type);
        }else{
            super.setText(text,type);
        }
    }
    private void parseSpans(CharSequence text) {
        // segments can still be null when setText is reached from TextView's constructor, before
        // this class's field initializers run.
        if (segments == null){
            segments = new ArrayList<>();
        }
        if (segments.size() > 0)
            segments.clear();

        // Only a SpannableStringBuilder is split. Any other text leaves segments empty and is
        // drawn in one color.
        if (TextUtils.isEmpty(text) || !(text instanceof SpannableStringBuilder))
            return;
        SpannableStringBuilder ssb  = (SpannableStringBuilder) text;

        //获取spans
        colorSpans = ssb.getSpans(0, text.length(), ForegroundColorSpan.class);
        if (colorSpans != null && colorSpans.length > 0) {

            //初始化
            spanStartOffsets = new int[colorSpans.length];
        }

        int lastEnd = 0;
        // Spans are handled in getSpans order. Example: "abcdef" with a span on "cd" (2..4) adds
        // "cd" at width("ab"). Because it is the last span and ends before 6, "ef" follows at
        // width("ab") + width("cd"), then the uncolored "ab" at 0.
        for (int i = 0; i < colorSpans.length; i++) {

            int spanStart = ssb.getSpanStart(colorSpans[i]);
            int spanEnd = ssb.getSpanEnd(colorSpans[i]);
            int spanFlag = ssb.getSpanFlags(colorSpans[i]);

            ForegroundColorSpan cs = ((ForegroundColorSpan) colorSpans[i]);

            SpanSegment segment = new SpanSegment();
            segment.text = text.subSequence(spanStart, spanEnd);
            TextPaint paint = getPaint();
            // offsetX is the width of everything before the span, so the segment lands where it
            // would appear in the full line.
            if (spanStart == 0){
                segment.offsetX = 0;
            }else{
                float sumWidth = paint.measureText(text,0,spanStart);
                segment.offsetX = sumWidth;
            }

            segment.color = cs.getForegroundColor();
            if (i <= 0){
                lastEnd = 0 ;
            }
            segments.add(segment);

            // Stops after this segment if the previous span already reached the end of the text.
            if (lastEnd >= text.length()){
                break;
            }

            //判断最后一个，这个字段不是纯色色，和为开始不在0的字段不是纯色
            if (i == colorSpans.length - 1 && spanEnd < text.length()){
                SpanSegment segment2 = new SpanSegment();
                segment2.text = text.subSequence(spanEnd,text.length());
                segment2.offsetX = segment.offsetX + paint.measureText(segment.text,0,segment.text.length());
                segment2.color = getCurrentTextColor();
                segments.add(segment2);
            }


            //现实普通文字
            if (lastEnd < spanStart){
                SpanSegment segment1 = new SpanSegment();
                segment1.text = text.subSequence(lastEnd, spanStart);
                segment1.offsetX = paint.measureText(text,0,lastEnd);
                segment1.color = getCurrentTextColor();
                segments.add(segment1);
            }

            lastEnd = spanEnd;
        }

    }

    /**
     * One single-color piece of the line, positioned by offsetX from the line start; drawOverlay
     * reads only text, offsetX and color.
     */
    private class SpanSegment{
        public CharSequence text;
        public float offsetX;
        public int startIndex;
        public int endIndex;
        public int color;

        public SpanSegment() {
        }

        public SpanSegment(CharSequence text, float offsetX, int startIndex, int endIndex) {
            this.text = text;
            this.offsetX = offsetX;
            this.startIndex = startIndex;
            this.endIndex = endIndex;
        }
    }
}
