/*
 * Draws text with a dark outline by keeping a second, private TextView whose paint strokes the
 * glyphs, and painting that copy under this view's own text. Each overridden setter forwards the
 * same value to the copy before applying it here, so both wrap and align alike. onMeasure copies
 * over any changed text, onLayout gives the copy the same size, and onDraw paints it first. The
 * null checks cover calls that arrive before the copy exists, since the superclass constructor
 * runs before this class assigns the field.
 */
package com.tencent.qqlive.mediaplayer.plugin;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.TextView;

// Draws a translucent stroked copy of its text underneath, giving the text an outline.
public class OutlineTextView extends TextView {
    /**
     * Never added to any parent, so it is measured, laid out and drawn only by hand from this
     * view's own callbacks.
     */
    private TextView shadowView = null;

    public OutlineTextView(Context context) {
        super(context);
        // Must exist before syncStyle runs; until the setters forward values, it keeps default
        // size, lines and ellipsizing.
        this.shadowView = new TextView(context);
        syncStyle();
    }

    @Override
    public void setGravity(int gravity) {
        if (shadowView != null)
            shadowView.setGravity(gravity);
        super.setGravity(gravity);
    }

    @Override
    public void setTypeface(Typeface tf) {
        if (shadowView != null)
            shadowView.setTypeface(tf);
        super.setTypeface(tf);
    }

    /**
     * Line spacing reaches the copy only through this method; the int arguments widen to floats,
     * so a mult of 1 keeps normal spacing and add is extra pixels.
     */
    public void applyLineSpacing(int add, int mult) {
        if (shadowView != null)
            shadowView.setLineSpacing(add, mult);
        super.setLineSpacing(add, mult);
    }

    @Override
    public void setTextSize(int unit, float size) {
        if (shadowView != null)
            shadowView.setTextSize(unit, size);
        super.setTextSize(unit, size);
    }

    /**
     * Reads this view's gravity at call time; after that, the setGravity override keeps both in
     * step.
     */
    public void syncStyle() {
        if (shadowView != null) {
            shadowView.getPaint().setStrokeWidth(1f);
            shadowView.getPaint().setStyle(Paint.Style.STROKE);
            shadowView.setAlpha(0.5f);
            shadowView.setTextColor(0xff000000);
            shadowView.setGravity(this.getGravity());
        }
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        if (shadowView != null)
            shadowView.setLayoutParams(params);
        super.setLayoutParams(params);
    }

    @Override
    public void setLines(int lines) {
        if (shadowView != null)
            shadowView.setLines(lines);
        super.setLines(lines);
    }

    @Override
    public void setEllipsize(TextUtils.TruncateAt ellipsis) {
        if (shadowView != null)
            shadowView.setEllipsize(ellipsis);
        super.setEllipsize(ellipsis);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Text is synced here rather than in a setText override, so text set through plain setText
        // reaches the copy at the next measure. Example: after setText("Hi"), the copy still holds
        // its old text, the check fails, and the copy gets "Hi" and a redraw is posted.
        if (shadowView != null) {
            CharSequence local = shadowView.getText();
            if (local == null || !local.equals(this.getText())) {
                shadowView.setText(this.getText());
                this.postInvalidate();
            }
            // Same specs as this view, so the copy breaks and ellipsizes its line the same way.
            shadowView.measure(widthMeasureSpec, heightMeasureSpec);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Right minus left and bottom minus top give the copy this view's size, so its gravity
        // puts the text where this view puts its own.
        if (shadowView != null)
            shadowView.layout(left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Painted before super.onDraw, so the stroked outline sits beneath the white fill.
        if (shadowView != null)
            shadowView.draw(canvas);
        super.onDraw(canvas);
    }

    /**
     * Sets both views at once, so the text check in onMeasure finds them already equal.
     */
    public void setSubtitleText(CharSequence text) {
        if (shadowView != null)
            shadowView.setText(text);
        super.setText(text);
    }
}
