/*
 * A drawable element that paints a string with its own anti-aliased Paint, vertically centred on
 * its y. When the string is wider than maxWidth it is broken into lines, and the first lineCount
 * of them are drawn. Callers set up the paint through preparePaint and set the line fields, then
 * call updateBaseline, which fixes the centring and recomputes the lines; setText alone does not
 * rewrap.
 */
package com.hm.playsdk.viewModule.tips.practice.option;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.lib.anim.Element;

import java.util.ArrayList;
import java.util.List;

public class TextSprite extends Element {
    private List<String> lines = new ArrayList<>();
    private float lineSpacing;
    private int lineCount;
    private float lineOffset;

    private String text;
    private Paint paint;
    private float baseline;
    private int maxWidth;

    public TextSprite(int start, int duration, int x, int y, String text, int width) {
        super(start, duration, x, y);
        this.text = text;
        paint = new Paint();
        paint.setAntiAlias(true);
        maxWidth = width;
    }

    public void updateBaseline() {
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        // Half the sum of top and bottom is the midpoint of the glyph box relative to the
        // baseline; negating it puts that midpoint on y.
        baseline = -(fm.top + fm.bottom) / 2.0F;
        wrapText();
    }

    @Override
    public Paint preparePaint(Paint defPaint) {
        return paint;
    }

    public void setText(String txt) {
        this.text = txt;
    }

    public void setLineSpacing(float lineSpacing) {
        this.lineSpacing = lineSpacing;
    }

    /**
     * set how many line in text
     */
    public void setLineCount(int count) {
        lineCount = count;
    }

    public void setLineOffset(float offset) {
        lineOffset = offset;
    }

    @Override
    protected void onDraw(Canvas canvas, Paint p, int frame) {
        // A single line draws the whole text. Otherwise each of the lineCount lines sits
        // lineSpacing lower than the one before, and all are shifted by lineOffset.
        if (1 == lines.size()) {
            canvas.drawText(text, x, y + baseline, p);
        } else {
            for (int index = 0; index < lineCount; index++) {
                canvas.drawText(lines.get(index), x, y + baseline + lineSpacing * index + lineOffset, p);
            }
        }
    }

    /**
     * Greedy per-character wrapping: when the running width passes maxWidth, the characters before
     * i form a line and character i starts the next. With every glyph 50 wide and maxWidth 420,
     * the ninth character pushes the width to 450, so the first eight characters (400) form the
     * first line.
     */
    private void wrapText() {
        lines.clear();

        int len = text.length();
        float[] widths = new float[len];
        paint.getTextWidths(text, widths);
        float w = 0;
        int s = 0;
        for (int i = 0; i < len; ++i) {
            w += widths[i];
            if (maxWidth < w) {
                lines.add(text.substring(s, i));
                s = i;
                w = widths[i];
            }
        }

        // The remainder is always added, so even empty text yields one empty line.
        lines.add(text.substring(s, len));
    }
}
