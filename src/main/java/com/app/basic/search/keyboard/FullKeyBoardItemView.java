/*
 * Draws one key of the full keyboard. The key sizes itself to its KeyItem, paints the item's text
 * centered in a color that depends on focus, and on click reports the text to the callback with a
 * result code chosen by its position. Positions 36 and 37 are the clear and delete keys; they get
 * a different focus background, a smaller label and their own result codes, while every other
 * position reports RESULT_NORMAL. Focus decoration comes from the fixed padding rect and the
 * FocusParams handed to the focus framework.
 */
package com.app.basic.search.keyboard;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.app.basic.R;
import com.telvino.lib.uisdk.focus.FocusDrawable;
import com.telvino.lib.uisdk.focus.FocusParams;
import com.telvino.lib.uisdk.util.ScaleUtil;
import com.telvino.lib.uisdk.widget.FocusRelativeLayout;
import com.plugin.res.ResManager;

public class FullKeyBoardItemView extends FocusRelativeLayout {

    private static final int RESULT_NORMAL = 1001;
    private static final int RESULT_DELETE = 1002;
    private static final int RESULT_CLEAR = 1003;
    /**
     * Positions in the full keyboard's key list that mark the clear and delete keys.
     */
    private static final int TYPE_CLEAR = 36;
    private static final int TYPE_DELETE = 37;

    private KeyItem keyItem;
    /**
     * Total key count; positions keyCount - 1 and keyCount - 2 (37 and 36) draw with the smaller
     * text size.
     */
    private int keyCount = 38;
    private int keyType;
    private Paint textPaint;
    private FocusDrawable focusDrawable;
    private FocusParams focusParams;
    private final Rect paddingRect = new Rect(0, 0, 0, 0);
    private KeyBoardView.KeySelectedCallback selectedCallback;

    public void setKeySelectedCallback(final KeyBoardView.KeySelectedCallback callback) {
        selectedCallback = callback;
    }

    public FullKeyBoardItemView(Context context, int index, KeyItem item) {
        super(context);
        init(index, item);
    }

    public FullKeyBoardItemView(Context context, AttributeSet attrs, int defStyle, int index, KeyItem item) {
        super(context, attrs, defStyle);
        init(index, item);
    }

    public FullKeyBoardItemView(Context context, AttributeSet attrs, int index, KeyItem item) {
        super(context, attrs);
        init(index, item);
    }

    private void init(int index, KeyItem item) {
        keyType = index;
        keyItem = item;
        // A ViewGroup skips onDraw by default; this lets drawLabel paint the text.
        setWillNotDraw(false);
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.CENTER);

        focusParams = new FocusParams(1.2f, 1.2f, 0, 1.0f);
        if (index == TYPE_DELETE || index == TYPE_CLEAR) {
            focusDrawable = new FocusDrawable(ResManager.getInstance().getDrawable(R.drawable.search_keyboard_fullkey_clearitem_focused_bg));
        } else {
            focusDrawable = new FocusDrawable(ResManager.getInstance().getDrawable(R.drawable.search_keyboard_fullkey_item_focused_bg));
        }

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks are ignored until a callback is set.
                if (selectedCallback != null) {
                    if (keyType == TYPE_DELETE) {
                        selectedCallback.onKeySelected(RESULT_DELETE, keyItem.getText());
                    } else if (keyType == TYPE_CLEAR) {
                        selectedCallback.onKeySelected(RESULT_CLEAR, keyItem.getText());
                    } else {
                        selectedCallback.onKeySelected(RESULT_NORMAL, keyItem.getText());
                    }
                }
            }
        });

        setDrawFocusAboveContent(false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawLabel(canvas, keyType);
    }

    private void drawLabel(Canvas canvas, int index) {
        // The color is read from hasFocus at each draw.
        if (hasFocus()) {
            textPaint.setColor(ResManager.getInstance().getColor(R.color.white));
        } else {
            textPaint.setColor(ResManager.getInstance().getColor(R.color.white_60));
        }
        String text = keyItem.getText();
        // The last two keys (clear and delete) use a smaller text size
        if (index != keyCount - 1 && index != keyCount - 2) {
            textPaint.setTextSize(ScaleUtil.scale(36));
            // The text is centered horizontally at half the key width, using the center alignment
            // set in init.
            canvas.drawText(text, keyItem.getWidth() / 2, baselineY(keyItem.getHeight()), textPaint);
        } else {
            textPaint.setTextSize(ScaleUtil.scale(30));
            canvas.drawText(text, keyItem.getWidth() / 2, baselineY(keyItem.getHeight()), textPaint);
        }
    }

    // Baseline that centers the text vertically within the given height
    private float baselineY(final int height) {
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        // For example, with height 72, top -30 and bottom 8 the text height is 38, the spare space
        // is (72 - 38) / 2 = 17, and the baseline is 72 - 17 - 8 = 47.
        return height - ((height - (metrics.bottom - metrics.top)) / 2.0f) - metrics.bottom;
    }

    @Override
    public Rect getPaddingRect() {
        // The same rect object is refilled and returned on each call, and the values do not depend
        // on the key size.
        paddingRect.left = 20;
        paddingRect.right = 20;
        paddingRect.top = 9;
        paddingRect.bottom = 38;
        return paddingRect;
    }

    @Override
    public FocusParams getFocusParams() {
        // Reattaches the position-specific focus drawable each time the params are requested.
        focusParams.setFocusDrawable(focusDrawable);
        return focusParams;
    }

    @Override
    public Rect getItemRect() {
        final Rect rect = new Rect();
        getDrawingRect(rect);
        return rect;
    }

    @Override
    public boolean canInside() {
        return false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Replaces the measured size with the KeyItem's width and height, whatever the parent's
        // measure specs are.
        setMeasuredDimension(keyItem.getWidth(), keyItem.getHeight());
    }
}
