/*
 * Draws one focusable keypad key from a KeyInfo and handles clicks on it. It paints the key's
 * label centered within the key's own dimensions, and on click passes that label to the callback
 * the keyboard view hands down. Focus state chooses the text style at draw time. The focus-layout
 * overrides supply a fixed padding rect, the focus params carrying the focused background
 * drawable, and the drawing rect as the item rect.
 */
package com.lib.baseView.parentLock.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.telvino.lib.uisdk.focus.FocusDrawable;
import com.telvino.lib.uisdk.focus.FocusParams;
import com.telvino.lib.uisdk.util.ScaleUtil;
import com.telvino.lib.uisdk.widget.FocusRelativeLayout;
import com.lib.common.R;
import com.plugin.res.ResManager;

public class ParentLockKeyBoardItemView extends FocusRelativeLayout {
    private KeyInfo key;
    private FocusParams focusParams;
    private FocusDrawable focusBackground;
    private int index = 0;
    private Paint paint;
    private ParentLockView.KeySelectedCallback callback;

    private Rect paddingRect = new Rect(0, 0, 0, 0);

    public ParentLockKeyBoardItemView(Context context, int index, KeyInfo key) {
        super(context);
        initView(index, key);
    }

    public ParentLockKeyBoardItemView(Context context, AttributeSet attrs, int defStyle, int index,
                                      KeyInfo key) {
        super(context, attrs, defStyle);
        initView(index, key);
    }

    public ParentLockKeyBoardItemView(Context context, AttributeSet attrs, int index, KeyInfo key) {
        super(context, attrs);
        initView(index, key);
    }

    public void setKeySelectedCallback(ParentLockView.KeySelectedCallback callback) {
        this.callback = callback;
    }

    private void initView(int index, final KeyInfo key) {
        setClipChildren(false);
        this.index = index;
        this.key = key;
        // Needed so onDraw runs for this layout, which draws the label itself.
        setWillNotDraw(false);

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.CENTER);

        focusParams = new FocusParams(1.1f, 1.1f, 0, 1f);

        focusBackground = new FocusDrawable(ResManager.getInstance().getDrawable(R.drawable.parent_lock_set_number_bg_focused));

        // The click reports the label through the callback, so setKeySelectedCallback must have
        // been called before any click arrives.
        setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                callback.onKeySelected(key.getLabel());
            }
        });

        setDrawFocusAboveContent(false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawKey(canvas, index);
    }

    private void drawKey(Canvas canvas, int index) {
        // Focus is read on each draw: a focused key gets white bold text with a 1-pixel shadow,
        // and other keys get the white_60 color, the regular face and a zero-radius shadow.
        if (this.hasFocus()) {
            paint.setColor(ResManager.getInstance().getColor(R.color.white));
            paint.setTypeface(Typeface.DEFAULT_BOLD);
            paint.setShadowLayer(1, 0, 4, ResManager.getInstance().getColor(R.color.black_10));
        } else {
            paint.setColor(ResManager.getInstance().getColor(R.color.white_60));
            paint.setTypeface(Typeface.DEFAULT);
            paint.setShadowLayer(0, 0, 4, ResManager.getInstance().getColor(R.color.black_10));
        }

        String label = key.getLabel();
        paint.setTextSize(ScaleUtil.scale(36));
        // With center alignment, x is the key's middle shifted one pixel left; the width comes
        // from the key, not from the measured size.
        canvas.drawText(label, key.getWidth() / 2 - 1, baselineOf(key.getHeight()), paint);
    }

    /**
     * Gives the baseline that centers the text box vertically in size pixels: with size 84, top
     * -33 and bottom 9, the box is 42 high, the margin is 21, and the baseline is 84 - 21 - 9 =
     * 54.
     */
    private float baselineOf(int size) {
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        return size - (size - (fontMetrics.bottom - fontMetrics.top)) / 2 - fontMetrics.bottom;
    }

    @Override
    public Rect getPaddingRect() {
        // The same Rect is overwritten on every call, so a caller holding it sees these values
        // rewritten.
        paddingRect.left = 26;
        paddingRect.right = 26;
        paddingRect.top = 16;
        paddingRect.bottom = 48;

        return paddingRect;
    }

    @Override
    public FocusParams getFocusParams() {
        focusParams.setFocusDrawable(focusBackground);
        return focusParams;
    }

    @Override
    public Rect getItemRect() {
        Rect rect = new Rect();
        this.getDrawingRect(rect);
        return rect;
    }

    @Override
    public boolean canInside() {
        return false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Replaces the parent's measurement with the key size plus one pixel in each direction.
        setMeasuredDimension(key.getWidth() + 1, key.getHeight() + 1);
    }


}
