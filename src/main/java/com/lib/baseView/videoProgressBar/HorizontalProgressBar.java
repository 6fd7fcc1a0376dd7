/*
 * Draws a horizontal bar: a full-size background, then a progress rectangle whose width is the
 * progress fraction of the view width. Optional flags inset the progress rectangle by a small
 * margin and round both rectangles' corners. Colours are baked into the paints, so setColor
 * rebuilds them.
 */
package com.lib.baseView.videoProgressBar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.telvino.lib.uisdk.util.ScaleUtil;
import com.lib.common.R;
import com.plugin.res.ResManager;

public class HorizontalProgressBar extends View {

    /**
     * Scaled once when the class loads, so all instances share these pixel sizes.
     */
    private static final float roundRadius = ScaleUtil.scale(8);
    private static final int spaceWidth = ScaleUtil.scale(1);
    private static final int spaceHeight = ScaleUtil.scale(2);

    private Context context;
    private RectF progressRect;
    private RectF backgroundRect;
    private Paint progressPaint;
    private Paint backgroundPaint;
    private float progress;
    /**
     * Default colours are read when the object is created, before initPaints runs in the
     * constructor.
     */
    private int progressColor = ResManager.getInstance().getColor(R.color.color_progress);
    private int backgroundColor = ResManager.getInstance().getColor(R.color.black_85);
    private boolean isNeedSpace = false;
    private  boolean isNeedRound = false;

    public HorizontalProgressBar(Context context) {
        super(context);
        initPaints(context);
    }

    public HorizontalProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints(context);
    }

    public HorizontalProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints(context);
    }

    /**
     * Creates fresh paints from the current colour fields and is reused by setColor to apply new
     * colours.
     */
    private void initPaints(Context context) {
        this.context = context;
        backgroundPaint = new Paint();
        backgroundPaint.setColor(backgroundColor);
        backgroundPaint.setAntiAlias(true);
        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        progressPaint.setColor(progressColor);
    }

    /**
     * The first argument is the progress colour and the second is the background colour. It does
     * not invalidate, so the change appears on the next draw.
     */
    public void setColor(int color, int color1) {
        progressColor = color;
        backgroundColor = color1;
        initPaints(getContext());
    }

    /**
     * Only stores the flags; they take effect when onDraw next runs.
     */
    public void setIsNeedSpaceAndRound(boolean isNeedSpace, boolean isNeedRound) {
        this.isNeedSpace = isNeedSpace;
        this.isNeedRound = isNeedRound;
    }

    /**
     * Values above 1 are clamped to a full bar. The call triggers a redraw.
     */
    public void setProgress(float progress) {
        if (progress > 1.0f) {
            this.progress = 1.0f;
        } else {
            this.progress = progress;
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // A radius of 0 draws square corners.
        float r = 0;
        if (isNeedRound) {
            r = roundRadius;
        }
        int left = 0;
        int top = 0;
        if (isNeedSpace) {
            left = spaceWidth;
            top = spaceHeight;
        }

        // For example, with a width of 200 and progress 0.5, right is 100. Only at progress 1.0
        // does right equal the width. With spacing on, it is then pulled in by spaceWidth so both
        // ends have the same inset, giving 1 to 199.
        float right = getWidth() * progress;
        if (right == getWidth()) {
            right = right - left;
        }
        // The bottom is inset by the same amount as the top, so the progress rectangle is centred
        // vertically.
        int bottom = getHeight() - top;
        progressRect = new RectF(left, top, right, bottom);
        backgroundRect = new RectF(0, 0, getWidth(), getHeight());

        // The background is drawn first so the progress rectangle paints over it.
        canvas.drawRoundRect(backgroundRect, r, r, backgroundPaint);
        canvas.drawRoundRect(progressRect, r, r, progressPaint);
    }
}
