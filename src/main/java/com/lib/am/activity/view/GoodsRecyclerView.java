/*
 * Widens the drawing clip of a focus-aware recycler list by a scaled 50 on the left and right,
 * keeping its own top and bottom, so children drawn past either side edge stay visible.
 */
package com.lib.am.activity.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.telvino.lib.uisdk.util.ScaleUtil;
import com.telvino.lib.uisdk.widget.FocusRecyclerView;

public class GoodsRecyclerView extends FocusRecyclerView {
    public GoodsRecyclerView(Context context) {
        super(context);
    }

    public GoodsRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GoodsRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Restoring to this saved count keeps the wider clip from applying to anything drawn after
        // the children.
        final int saved = canvas.save();
        canvas.clipRect(-ScaleUtil.scale(50), 0, getRight() - getLeft() + ScaleUtil.scale(50), getBottom() - getTop());
        super.dispatchDraw(canvas);
        canvas.restoreToCount(saved);
    }
}
