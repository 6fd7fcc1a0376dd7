/*
 * A single-line marquee built on FocusTextView. setText stores the full text and gives TextView an
 * ellipsized copy when the text is wider than the content area; startScroll then switches onDraw
 * to painting the full text itself. While scrolling, each draw paints two copies of the text
 * separated by SCROLL_GAP and posts a ScrollStep that shifts them one pixel left and invalidates.
 * The offset wraps once the first copy leaves, with a SCROLL_DELAY pause at each return to zero.
 * Edge fades go into an offscreen layer, and ForegroundColorSpan runs in a SpannableStringBuilder
 * are drawn as separately colored segments.
 */
package com.telvino.lib.uisdk.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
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

import java.util.ArrayList;

public class ScrollingTextView extends FocusTextView {

    private static final int UNSET = -1;
    /**
     * Pause before each new scroll round.
     */
    private static final int SCROLL_DELAY = 1000;
    /**
     * Gap between first and second text.
     */
    private static final int SCROLL_GAP = 100;
    /**
     * Pixel width of each fade strip. The gradient behind it ramps over 20 px, so the strip ends
     * at three quarters of the ramp.
     */
    private static final int FADE_WIDTH = 15;

    private boolean scrolling = false;
    private Runnable scrollStarter;
    /**
     * Lets the first round after startScroll begin without the SCROLL_DELAY pause; cleared by the
     * first draw at offset zero.
     */
    private boolean startPending = true;
    /**
     * Together with needsScroll, selects the custom marquee path in onDraw.
     */
    private boolean scrollReady;
    private Paint fadePaint;
    private LinearGradient fadeShader;
    private boolean drawFade = false;
    /**
     * Set when ScrollStep moves away from offset zero and cleared at wrap; the left fade strip is
     * drawn only while it is set.
     */
    private boolean resetPending = false;
    private ScrollStep scrollStep;
    private int fadeColor;
    /**
     * The full text from the last setText; getText returns this, not the ellipsized copy TextView
     * shows.
     */
    private CharSequence text;
    private CharSequence ellipsizedText;
    /**
     * Pixel shift of both text copies. It is zero or below while moving left until a wrap adds
     * width + SCROLL_GAP.
     */
    private int scrollOffset;
    /**
     * Cached so drawOverlay can set the paint color directly; kept in step by setTextColor.
     */
    private int textColor;

    private boolean leftAligned = true;
    private boolean needsScroll = false;
    /**
     * Colored pieces rebuilt by splitSpans; when empty, the text is drawn in one color.
     */
    private ArrayList<TextSegment> segments = new ArrayList<>();
    private Object[] foregroundSpans;
    private int[] spanColors = {};
    private int[] spanStarts = {};
    private int[] spanEnds = {};
    /**
     * Used for TextView setText post view layout.
     */
    private Runnable relayoutTask = new Runnable() {
        public void run() {
            // Reapplies the text once layout has given the view a width, so ellipsizing and the
            // scroll decision use real sizes.
            if (getWidth() > 0 && !TextUtils.isEmpty(text)) {
                setText(text);
            }
        }
    };

    public ScrollingTextView(Context context) {
        super(context);
        init();
    }

    public ScrollingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ScrollingTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Calls TextView's own method because the override below ignores false; one line is then
        // kept by maxLines and END ellipsis.
        super.setSingleLine(false);
        setMaxLines(1);
        setEllipsize(TextUtils.TruncateAt.END);
        setIncludeFontPadding(false);

        scrollStep = new ScrollStep();
        scrollStarter = new Runnable() {
            public void run() {
                startScroll();
            }
        };
        fadePaint = new Paint();
        textColor = getCurrentTextColor();
    }

    public void startScroll() {
        if (!scrolling) {
            // Decides from the current width whether the text overflows. onDraw uses the marquee
            // path only when it does.
            needsScroll = updateEllipsis();
            scrolling = true;
            scrollReady = true;
            // Marks the coming round as the first, so it starts without the pause.
            startPending = true;
            invalidate();
        }
    }

    public void startScrollDelayed(int delay) {
        if (scrollStarter == null) {
            scrollStarter = new Runnable() {
                public void run() {
                    startScroll();
                }
            };
        }
        // scrollStarter is created in init; the null check only guards against its absence.
        postDelayed(scrollStarter, delay);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        needsScroll = updateEllipsis();
    }

    public void stopScroll() {
        if (scrolling) {
            // Resetting the offset and removing pending steps makes the next draw show the text at
            // rest.
            scrollOffset = 0;
            scrolling = false;
            scrollReady = false;
            if (scrollStep != null) {
                removeCallbacks(scrollStep);
            }
            invalidate();
        }
        // Runs even when not scrolling, so a start queued by startScrollDelayed is cancelled too.
        if (scrollStarter != null) {
            removeCallbacks(scrollStarter);
        }
    }

    public void setFadeColor(@ColorInt int color) {
        // The shader is rebuilt only for a new color or when none exists. Drawing is re-enabled on
        // every call.
        if (color != fadeColor || fadeShader == null) {
            fadeColor = color;
            if (fadeColor != Color.TRANSPARENT) {
                // Gradient from the color at full alpha to the same color at zero alpha over a
                // unit length; drawFocus later scales and rotates it. Example: 0x80336699 runs
                // from 0xFF336699 to 0x00336699.
                fadeShader = new LinearGradient(0.0f, 0.0f,
                        0.0f, 1.0f, color | 0xFF000000,
                        color & 0x00FFFFFF,
                        Shader.TileMode.CLAMP);
                fadePaint.setShader(fadeShader);
                fadePaint.setXfermode(null);
            } else {
                fadeShader = new LinearGradient(0.0f, 0.0f,
                        0.0f, 1.0f, 0xFF000000,
                        0x00000000,
                        Shader.TileMode.CLAMP);
                fadePaint.setShader(fadeShader);
                // For a transparent color, DST_OUT makes the black-to-clear ramp erase the text's
                // alpha, so the text fades out rather than blending into a color.
                fadePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            }
        }
        setDrawFade(true);
    }

    public void setDrawFade(boolean drawFade) {
        this.drawFade = drawFade;
        invalidate();
    }

    @Override
    public void setBackgroundColor(int color) {
        super.setBackgroundColor(color);
        // Matches the fade to the new background so the text edges blend into it.
        setFadeColor(color);
    }

    @Override
    public void setSingleLine(boolean singleLine) {
        if (singleLine) {
            // Only true is honoured; false leaves the one-line limit in place.
            setMaxLines(1);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (needsScroll && scrollReady) {
            // Draws into an offscreen layer so the DST_OUT fade erases only this view's text, not
            // what lies behind the view.
            int saveCount = canvas.saveLayer(0, 0, getWidth(), getHeight(), null,
                    Canvas.ALL_SAVE_FLAG);
            drawOverlay(canvas);
            if (drawFade && scrolling) {
                // Edge fades are painted only while scrolling and while drawFade is on.
                drawFocus(canvas);
            }
            canvas.restoreToCount(saveCount);
        } else {
            // When no overflow or no scroll is active, TextView draws the stored text, which is
            // the ellipsized copy when it overflows.
            super.onDraw(canvas);
        }
    }

    public boolean updateEllipsis() {
        boolean ellipsized = false;
        CharSequence text = getText();
        if (!TextUtils.isEmpty(text)) {
            TextPaint paint = getPaint();
            // Example: text measuring 300 px in a 220 px view with 10 px padding on each side
            // gives vw 200, so an ellipsized copy is made and true is returned. Empty text or zero
            // width gives false.
            int width = (int) paint.measureText(text.toString());
            int vw = getWidth() - getPaddingLeft() - getPaddingRight();
            if (vw > 0 && width > vw) {
                ellipsizedText = TextUtils.ellipsize(text, paint, vw, TextUtils.TruncateAt.END);
                ellipsized = true;
            }
        }
        return ellipsized;
    }

    /**
     * Private, so it does not replace FocusTextView's own drawOverlay, which that class's
     * dispatchDraw still calls.
     */
    private void drawOverlay(Canvas canvas) {
        CharSequence text = getText();
        if (!TextUtils.isEmpty(text)) {
            TextPaint paint = getPaint();
            int width = (int) paint.measureText(text.toString());
            float startX = getTextStartX();
            float baseline = getTextBaselineY();
            final String text2 = String.valueOf(text);
            canvas.save(Canvas.CLIP_SAVE_FLAG);
            paint.setColor(textColor);
            // Clips to the padding box, so the copies moving past the edges are cut there.
            canvas.clipRect(getPaddingLeft(), getPaddingTop(),
                    getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
            if (segments.size() > 0) {
                for (TextSegment segment : segments) {
                    if (!TextUtils.isEmpty(segment.text)) {
                        int color = paint.getColor();
                        paint.setColor(segment.color);
                        // Each segment is drawn at its measured offset inside both copies; the
                        // second copy starts width + SCROLL_GAP further right.
                        canvas.drawText(segment.text.toString(), scrollOffset + startX + segment.offsetX, baseline, paint);
                        final String text3 = segment.text.toString();
                        float x = scrollOffset + startX + SCROLL_GAP + width;
                        canvas.drawText(text3, x + segment.offsetX, baseline, paint);
                        paint.setColor(color);
                    }
                }
            } else {
                canvas.drawText(text2, scrollOffset + startX, baseline, paint);
                canvas.drawText(text2, scrollOffset + startX + SCROLL_GAP + width, baseline, paint);
            }
            canvas.restore();

            int delay = 0;
            // Back at offset zero, the next step waits SCROLL_DELAY, except in the first round,
            // which only clears startPending.
            if (scrollOffset == 0) {
                if (!startPending) {
                    delay = SCROLL_DELAY;
                } else {
                    startPending = false;
                }
            }
            // Schedules the next one-pixel step; nothing is posted once scrolling is off and the
            // offset is zero.
            if (scrolling || scrollOffset != 0) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    postOnAnimationDelayed(scrollStep, delay);
                } else {
                    postDelayed(scrollStep, delay);
                }
            }
            // Wrap: with width 300 and startX 10, at offset -310 the first copy sits at x -300 and
            // the second at 100. Adding 400 gives offset 90, putting the first copy at 100, so the
            // image does not jump.
            if (scrollOffset <= -(width + startX)) {
                scrollOffset += width + SCROLL_GAP;
                resetPending = false;
            }
        }
    }

    /**
     * Despite its name, this paints the edge fade strips. Being private, it does not replace
     * FocusTextView's own drawFocus.
     */
    private void drawFocus(Canvas canvas) {
        if (fadeShader == null) {
            setFadeColor(Color.TRANSPARENT);
        }
        Matrix matrix = new Matrix();
        int start = getPaddingLeft();
        int end = getWidth() - getPaddingRight();
        int top = getPaddingTop();
        int bottom = getHeight() - getPaddingBottom();
        if (resetPending) {
            // Scale to 20 px, then rotate by -90 degrees, turns the vertical unit ramp into a
            // horizontal one: opaque at the left edge and clear 20 px to the right.
            matrix.setScale(1.0f, 20.0f);
            matrix.postRotate(-90.0f);
            matrix.postTranslate(start, top);
            fadeShader.setLocalMatrix(matrix);
            fadePaint.setShader(fadeShader);
            canvas.drawRect(start, top, start + FADE_WIDTH, bottom,
                    fadePaint);
        }
        matrix.setScale(1.0f, 20.0f);
        // Rotating by +90 degrees mirrors it, so the ramp is opaque at the right edge and clears
        // 20 px inward.
        matrix.postRotate(90.0f);
        matrix.postTranslate(end, top);
        fadeShader.setLocalMatrix(matrix);
        fadePaint.setShader(fadeShader);
        canvas.drawRect(end - FADE_WIDTH, top, end, bottom,
                fadePaint);
    }

    private float getTextStartX() {
        float startX = 0;
        // Left alignment uses the left padding. Otherwise the start follows horizontal gravity.
        if (leftAligned) {
            startX = getPaddingLeft();
        } else {
            CharSequence text = getText();
            if (TextUtils.isEmpty(text)) {
                startX = 0;
            } else {
                int width = (int) getPaint().measureText(text.toString());
                int vw = getWidth();
                switch (getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK) {
                    case Gravity.CENTER_HORIZONTAL:
                        // Example: width 240, padding 20 on each side and text width 100 give (240
                        // - 20 - 20 - 100) / 2 + 20 = 70.
                        startX = (vw - getPaddingLeft()
                                - getPaddingRight() - width) / 2 + getPaddingLeft();
                        break;

                    case Gravity.END:
                        startX = vw - width - getPaddingRight();
                        break;

                    case Gravity.START:
                    default:
                        startX = getPaddingLeft();
                        break;
                }
            }
        }
        return startX;
    }

    @Override
    public CharSequence getText() {
        return text;
    }

    private float getTextBaselineY() {
        Paint.FontMetrics fm = getPaint().getFontMetrics();
        // Ascent is negative and descent positive, both relative to the baseline.
        float top = fm.ascent;
        float bottom = fm.descent;
        int vh = getHeight();
        float baseline;

        switch (getGravity() & Gravity.VERTICAL_GRAVITY_MASK) {
            case Gravity.CENTER_VERTICAL:
                // Example: height 60, no padding, ascent -20 and descent 6 give (60 + 20 - 6) / 2
                // = 37, so the text spans 17 to 43, centred on 30.
                baseline = getPaddingTop() + (vh - getPaddingBottom()
                        - getPaddingTop() - top - bottom) / 2;
                break;

            case Gravity.BOTTOM:
                baseline = vh - bottom - getPaddingBottom();
                break;

            case Gravity.TOP:
            default:
                // Subtracting the negative ascent puts the top of the text at the top padding.
                baseline = getPaddingTop() - top;
                break;
        }
        return baseline;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removes queued steps and starts so they do not run on a detached view.
        if (scrollStep != null) {
            removeCallbacks(scrollStep);
        }
        if (scrollStarter != null) {
            removeCallbacks(scrollStarter);
        }
    }

    @Override
    public void setTextColor(int color) {
        super.setTextColor(color);
        // Cached for drawOverlay, which sets the paint color itself instead of using TextView's
        // color state.
        textColor = color;
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        this.text = text;
        // Before layout the width is unknown, so the full text is shown unscrolled and
        // relayoutTask retries after layout.
        if (getWidth() <= 0) {
            splitSpans(text);
            needsScroll = false;
            super.setText(text, type);
            post(relayoutTask);
        } else {
            splitSpans(text);
            // Once laid out, TextView receives the ellipsized copy when the text overflows, while
            // getText still returns the full text.
            needsScroll = updateEllipsis();
            if (needsScroll) {
                super.setText(ellipsizedText, type);
            } else {
                super.setText(text, type);
            }
        }
    }

    private void splitSpans(CharSequence text) {
        //split text if it has spans with different colors
        if (segments == null) {
            segments = new ArrayList<TextSegment>();
        }
        if (segments.size() > 0) {
            segments.clear();
        }
        if (TextUtils.isEmpty(text)) {
            return;
        }
        // Only a SpannableStringBuilder is split; other text types leave segments empty and draw
        // in one color.
        if (text instanceof SpannableStringBuilder) {
            SpannableStringBuilder spannable = (SpannableStringBuilder) text;
            foregroundSpans = ((SpannableStringBuilder) text).getSpans(0, text.length(), ForegroundColorSpan.class);
            if (foregroundSpans != null && foregroundSpans.length > 0) {
                spanColors = new int[foregroundSpans.length];
            }
            int i = 0;
            // end of the previous span
            int prevEnd = 0;
            while (i < foregroundSpans.length) {
                int start = spannable.getSpanStart(foregroundSpans[i]);
                int end = spannable.getSpanEnd(foregroundSpans[i]);
                int flag = spannable.getSpanFlags(foregroundSpans[i]);
                ForegroundColorSpan foregroundSpan = (ForegroundColorSpan) foregroundSpans[i];
                TextSegment first = new TextSegment();
                first.text = text.subSequence(start, end);
                final TextPaint paint = getPaint();
                if (start == 0) {
                    first.offsetX = 0;
                } else {
                    // A segment's offset is the measured width of all text before it. For "abcdef"
                    // with a span on "cd", the offset is the width of "ab".
                    first.offsetX = paint.measureText(text, 0, start);
                }
                first.color = foregroundSpan.getForegroundColor();
                // Plain text before the first span is measured from zero.
                if (i <= 0) prevEnd = 0;
                segments.add(first);
                if (prevEnd < text.length()) {
                    // Do not forget the last segment
                    if (i == foregroundSpans.length - 1 && end < text.length()) {
                        TextSegment last = new TextSegment();
                        last.text = text.subSequence(end, text.length());
                        float firstSegLen = paint.measureText(first.text, 0, first.text.length());
                        last.offsetX = first.offsetX + firstSegLen;
                        last.color = getCurrentTextColor();
                        segments.add(last);
                    }
                } else {
                    break;
                }
                // Uncolored text between the previous span's end and this span's start becomes a
                // default-colored segment; in the example, "ab" at offset 0.
                if (prevEnd < start) {
                    TextSegment mid = new TextSegment();
                    mid.text = text.subSequence(prevEnd, start);
                    mid.offsetX = paint.measureText(text, 0, prevEnd);
                    mid.color = getCurrentTextColor();
                    segments.add(mid);
                }
                i++;
                prevEnd = end;
            }
        }
    }

    /**
     * One colored piece of text plus its x offset from the text start; drawOverlay uses only text,
     * offsetX and color.
     */
    private class TextSegment {
        public int start;
        public int end;
        public float offsetX;
        public int color;
        public CharSequence text;

        public TextSegment() {
        }

        public TextSegment(CharSequence text, float offsetX, int start, int end) {
            this.text = text;
            this.offsetX = offsetX;
            this.start = start;
            this.end = end;
        }
    }

    /**
     * Moves the text one pixel left per run. drawOverlay reposts it after each redraw, so the
     * speed is one pixel per frame or per delay.
     */
    private class ScrollStep implements Runnable {
        public void run() {
            if (scrolling) {
                if (scrollOffset == 0) {
                    // Leaving offset zero starts a new round, so the left fade turns on until the
                    // next wrap.
                    resetPending = true;
                }
                scrollOffset--;
                invalidate();
            }
        }
    }
}
