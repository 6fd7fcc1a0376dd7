/*
 * Clips the drawing of its children to a rounded rectangle that is rebuilt from the current width
 * and height on every dispatchDraw.
 */
package com.lib.baseView.videoProgressBar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Layout whose children are clipped to a rounded rectangle with half-height ends.
 */
public class RoundLayoutView extends RelativeLayout {

    private final Path clipPath = new Path();

    public RoundLayoutView(Context context) {
        super(context);
    }

    public RoundLayoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundLayoutView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The radius is half the height, so a 300 by 40 view gets radius 20 and fully round ends.
        float radius = getHeight() / 2f;
        clipPath.reset();
        clipPath.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), radius, radius, Path.Direction.CW);
        // save and restore bracket the clip so it does not carry over to whatever is drawn after
        // the children.
        canvas.save();
        canvas.clipPath(clipPath);
        super.dispatchDraw(canvas);
        canvas.restore();
    }
}
