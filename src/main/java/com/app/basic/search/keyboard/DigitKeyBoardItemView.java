/*
 * One key of the digit keypad, drawn on its own canvas from a KeyItem that supplies its labels and
 * size. init builds the paint and focus look and a click handler that reports the labels and
 * index. onDraw lays out the labels according to the key index. Single-label keys draw one
 * centered or fixed-baseline label. Other keys draw the letters above the digit. onMeasure forces
 * the KeyItem size, and onFocusChanged repaints letter keys so their text color follows focus.
 */
package com.app.basic.search.keyboard;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.app.basic.R;
import com.telvino.lib.uisdk.focus.FocusDrawable;
import com.telvino.lib.uisdk.focus.FocusParams;
import com.telvino.lib.uisdk.util.ScaleUtil;
import com.telvino.lib.uisdk.widget.FocusRelativeLayout;
import com.plugin.res.ResManager;

public class DigitKeyBoardItemView extends FocusRelativeLayout {

    /**
     * Supplies the labels drawn and reported on click, and the width and height used to measure
     * and center text.
     */
    private KeyItem keyData;
    private int keyIndex;//记录自身所代表的key值

    private Paint paint;

    private FocusParams focusParams;//焦点状态参数
    private FocusDrawable focusDrawable;

    /**
     * Index constants match the order of keys in DigitKeyBoardView: key "1" first, then "0", clear
     * and delete as the last three.
     */
    private static final int INDEX_ONE = 0;
    private static final int INDEX_ZERO = 9;
    private static final int INDEX_CLEAR = 10;
    private static final int INDEX_DELETE = 11;

    /**
     * 事件接口
     */
    private OnKeyItemClickListener keyListener;

    public DigitKeyBoardItemView(Context context, int keyIndex, KeyItem KeyItem) {
        super(context);
        init(keyIndex, KeyItem);
    }

    public DigitKeyBoardItemView(Context context, AttributeSet attrs, int styleRes, int keyIndex, KeyItem keyItem) {
        super(context, attrs, styleRes);
        init(keyIndex, keyItem);
    }

    public DigitKeyBoardItemView(Context context, AttributeSet attrs, int keyIndex, KeyItem keyItem) {
        super(context, attrs);
        init(keyIndex, keyItem);
    }

    /**
     * All constructors end here, so keyData is set before any measure or draw reads it.
     */
    private void init(int keyIndex, KeyItem KeyItem) {
        this.keyIndex = keyIndex;
        this.keyData = KeyItem;

        // A layout skips onDraw by default, so without this call no label would be drawn.
        setWillNotDraw(false);

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.CENTER);

        focusParams = new FocusParams(1.1f, 1.1f, 0, 1);
        focusParams.setInterpolatorX(new AccelerateDecelerateInterpolator());
        focusDrawable = new FocusDrawable(ResManager.getInstance().getDrawable(R.drawable.search_keyboard_button_focused));

        setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Reports the whole label array, letters and digit alike, with this key's index.
                if (keyListener != null)
                    keyListener.onItemClick(keyData.getTexts(), keyIndex);
            }
        });

        setDrawFocusAboveContent(false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawKeyText(canvas, keyIndex);
    }

    //绘制key上文本
    private void drawKeyText(Canvas canvas, int keyIndex) {
        // The paint is shared across draws, so its color is reset on every pass.
        if (hasFocus()) {
            paint.setColor(ResManager.getInstance().getColor(R.color.white));
        } else {
            paint.setColor(ResManager.getInstance().getColor(R.color.white_40));
        }
        if (keyData.getTexts() != null) {
            String[] txts = keyData.getTexts();
            // Joins every label except the last: {"A","B","C","2"} gives "ABC". Single-label keys
            // give "", which only the default branch uses.
            StringBuilder stringBuilder = new StringBuilder();
            for (int i = 0; i < txts.length - 1; i++) {
                stringBuilder.append(txts[i]);
            }
            paint.setTextSize(ScaleUtil.scale(32));
            switch (keyIndex) {
                case INDEX_ONE:
                    // Key "1" draws its only label at the same fixed baseline that letter keys use
                    // for their digit, nudged 2 px right.
                    canvas.drawText(txts[0], keyData.getWidth() / 2 + 2, ScaleUtil.scale(106), paint);
                    break;
                case INDEX_ZERO:
                    canvas.drawText(txts[0], keyData.getWidth() / 2, getTextBaseline(keyData.getHeight()), paint);
                    break;
                case INDEX_CLEAR:
                case INDEX_DELETE:
                    // Clear and delete use a smaller size and white_60 when unfocused.
                    paint.setTextSize(ScaleUtil.scale(30));
                    if (hasFocus()) {
                        paint.setColor(ResManager.getInstance().getColor(R.color.white));
                    } else {
                        paint.setColor(ResManager.getInstance().getColor(R.color.white_60));
                    }
                    canvas.drawText(txts[0], keyData.getWidth() / 2, getTextBaseline(keyData.getHeight()), paint);
                    break;
                // Letter keys draw the digit, which is the last label, low at scale(106), and the
                // joined letters higher at scale(56).
                default:
                    if (hasFocus()) {
                        paint.setColor(ResManager.getInstance().getColor(R.color.white));
                    } else {
                        paint.setColor(ResManager.getInstance().getColor(R.color.white_40));
                    }
                    canvas.drawText(txts[txts.length - 1], keyData.getWidth() / 2, ScaleUtil.scale(106), paint);
                    if (hasFocus()) {
                        paint.setColor(ResManager.getInstance().getColor(R.color.white));
                    } else {
                        paint.setColor(ResManager.getInstance().getColor(R.color.white_60));
                    }
                    canvas.drawText(stringBuilder.toString(), keyData.getWidth() / 2, ScaleUtil.scale(56), paint);
                    break;
            }
        }
    }

    /**
     * Centers the text's full height within clipRangeMax. For a height of 128 with font top -30
     * and bottom 8, the text is 38 tall, the gap is 45, and the baseline is 128-45-8 = 75.
     */
    private float getTextBaseline(int clipRangeMax) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        return clipRangeMax - (clipRangeMax - (fm.bottom - fm.top)) / 2 - fm.bottom;
    }

    /**
     * 设置按键点击监听
     */
    public void setOnKeyItemClickListener(OnKeyItemClickListener keyItemClickListener) {
        this.keyListener = keyItemClickListener;
    }

    @Override
    public boolean canInside() {
        return false;
    }

    public interface OnKeyItemClickListener {
        void onItemClick(String[] keyValue, int keyIndex);
    }

    protected final Rect paddingRect = new Rect(0, 0, 0, 0);

    /**
     * One Rect is reused and refilled with fixed values on every call, so callers must not keep or
     * change it.
     */
    @Override
    public Rect getPaddingRect() {
        paddingRect.left = 25;
        paddingRect.right = 25;
        paddingRect.top = 13;
        paddingRect.bottom = 49;
        return paddingRect;
    }

    @Override
    public FocusParams getFocusParams() {
        focusParams.setFocusDrawable(focusDrawable);
        return focusParams;
    }

    /**
     * Unlike getPaddingRect, this returns a new Rect each call.
     */
    @Override
    public Rect getItemRect() {
        Rect rect = new Rect();
        getDrawingRect(rect);
        return rect;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Replaces the size super measured with the KeyItem size, whatever the parent's measure
        // specs.
        setMeasuredDimension(keyData.getWidth(), keyData.getHeight());
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        // Only letter keys are invalidated here, which is how their two-tone text follows focus.
        if (keyIndex == INDEX_ONE
                || keyIndex == INDEX_CLEAR
                || keyIndex == INDEX_ZERO
                || keyIndex == INDEX_DELETE) {
            //这四个键焦点变化时不主动重绘
        } else {
            invalidate();
        }
    }
}
