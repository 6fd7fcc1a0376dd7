/*
 * A tab in the player's navigation menu, showing one centred title whose focus drawable is a
 * coloured bar. onFocusChanged decides whether focus entered or left in an edge direction, using
 * the direction argument and the key code saved by dispatchKeyEvent. In that case highlighted is
 * set, and the fade callbacks grow slideOffset. While highlighted, onDraw paints a bar rising from
 * the bottom whose colour blends from normalColor to highlightColor. setState maps states 0 to 3
 * to bold, shadow, scale and alpha styles, and setSelectStatus gives the chosen tab the full
 * highlighted look.
 */
package com.hm.playsdk.viewModule.menu.universal.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import com.telvino.lib.uisdk.focus.FocusDrawable;
import com.telvino.lib.uisdk.focus.FocusParams;
import com.telvino.lib.uisdk.util.KeyUtil;
import com.telvino.lib.uisdk.util.ScaleUtil;
import com.telvino.lib.uisdk.widget.FocusFrameLayout;
import com.telvino.lib.uisdk.widget.FocusRecyclerView;
import com.telvino.lib.uisdk.widget.FocusTextView;
import com.hm.playsdk.resource.ColorPalette;
import com.hm.playsdk.resource.DrawableUtil;
import com.hm.playsdk.viewModule.menu.model.MenuItem;
import com.nineoldandroids.animation.ArgbEvaluator;

public class NaviMenuItemView extends FocusFrameLayout implements SelectableItem {
    private static final String TAG = "NaviMenuItemView";
    /**
     * Height of the bar before it grows, and the part of the item height the bar never slides
     * over.
     */
    private static final int MARGIN = ScaleUtil.scale(10);

    private MenuItem itemInfo;
    private FocusTextView titleText;

    private FocusDrawable backgroundDrawable;
    private int highlightColor = Color.parseColor("#00c853");
    private int normalColor = ColorPalette.colorWhite;

    private boolean highlighted = false;
    private int position;

    /**
     * Extra bar height above MARGIN, set by the fade callbacks from 0 up to getHeight() - MARGIN
     * while highlighted.
     */
    private int slideOffset;
    /**
     * Saved for every key passing through this view so onFocusChanged can detect up or left moves
     * even when the focus direction argument says otherwise.
     */
    private int lastKeyCode;
    private boolean isEdgeFocus;

    public NaviMenuItemView(Context context) {
        super(context);

        initView(context);
    }

    public NaviMenuItemView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView(context);
    }

    public NaviMenuItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView(context);
    }

    private void initView(Context context) {
        setDrawFocusAboveContent(false);
        setClipChildren(false);

        // Wraps a ColorDrawable on purpose: onDraw and drawHighlight cast
        // backgroundDrawable.drawable to ColorDrawable to recolour it.
        backgroundDrawable = new FocusDrawable(new ColorDrawable(highlightColor));
        focusParams = new FocusParams(1.0f, 1.0f, 0f, 1f, 15, 250);
        focusParams.setFocusDrawable(backgroundDrawable);

        setFocusable(true);

        // Width follows the title, height is fixed at a scaled 100, and the params type is the one
        // FocusRecyclerView expects from its children.
        setLayoutParams(new FocusRecyclerView.LayoutParams(LayoutParams.WRAP_CONTENT, ScaleUtil.scale(100)));

        titleText = DrawableUtil.createTextView(context, ColorPalette.colorWhite, "", ScaleUtil.scale(30));
        titleText.setFocusable(false);
        titleText.setGravity(Gravity.CENTER);
        titleText.setAlpha(0.4f);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                ScaleUtil.scale(90));
        params.leftMargin = ScaleUtil.scale(44);
        params.rightMargin = ScaleUtil.scale(44);
        titleText.setPadding(0, ScaleUtil.scale(12), 0, 0);
        this.addView(titleText, params);
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        // Edge cases are: gaining focus moving down; gaining focus moving right onto position 0;
        // losing focus upward (by direction or last key); and losing focus leftward from position
        // 0. It is computed before super so the flag is ready for the fade callbacks that follow.
        isEdgeFocus = (gainFocus && direction == View.FOCUS_DOWN)
                || (gainFocus && position == 0 && direction == View.FOCUS_RIGHT)
                || (!gainFocus && (direction == View.FOCUS_UP || lastKeyCode == KeyEvent.KEYCODE_DPAD_UP))
                || (!gainFocus && position == 0 && (direction == View.FOCUS_LEFT || lastKeyCode == KeyEvent.KEYCODE_DPAD_LEFT));
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        // Both branches reuse the same drawable and differ only in translateY and in whether the
        // rising bar is drawn.
        if (isEdgeFocus) {
            focusParams.setFocusDrawable(backgroundDrawable);
            focusParams.setTranslateY(0f);
            highlighted = true;
        } else {
            focusParams.setFocusDrawable(backgroundDrawable);
            focusParams.setTranslateY(1f);
            highlighted = false;
        }
        setState(gainFocus ? 1 : 0);
    }

    @Override
    public void onDrawFadeInAnimation(int fadeTime, int duration) {
        super.onDrawFadeInAnimation(fadeTime, duration);
        // Example: height 100, MARGIN 10, half-way through the fade gives slideOffset (int)(0.5 *
        // 90) = 45.
        if (highlighted)
            slideOffset = (int) (((float) fadeTime / duration) * (getHeight() - MARGIN));
        float factor = fadeTime / (duration * 1.0f);
        // Unselected text goes from alpha 0.4 and scale 1.0 to 1.0 and 1.1. Selected text starts
        // at 0.8 instead, and a highlighted tab is pinned at 1 and 1.1 throughout.
        float textAlpha = 0.4f + 0.6f * factor;
        float textScale = 1.0f + 0.1f * factor;
        if (isSelected())
            textAlpha = 0.8f + 0.2f * factor;

        if (highlighted) {
            textAlpha = 1f;
            textScale = 1.1f;
        }
        titleText.setAlpha(textAlpha);
        titleText.setScaleX(textScale);
        titleText.setScaleY(textScale);
    }

    @Override
    public void onDrawFadeOutAnimation(int fadeTime, int duration) {
        super.onDrawFadeOutAnimation(fadeTime, duration);
        // Mirrors the fade-in code, so the bar height follows fadeTime in both directions.
        if (highlighted)
            slideOffset = (int) (((float) fadeTime / duration) * (getHeight() - MARGIN));
        float factor = fadeTime / (duration * 1.0f);
        float textAlpha = 0.4f + 0.6f * factor;
        float textScale = 1.0f + 0.1f * factor;
        if (isSelected())
            textAlpha = 0.8f + 0.2f * factor;

        if (highlighted) {
            textAlpha = 1f;
            textScale = 1.1f;
        }
        titleText.setAlpha(textAlpha);
        titleText.setScaleX(textScale);
        titleText.setScaleY(textScale);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Stored before dispatching, so a focus change caused by this same key already sees its
        // code.
        lastKeyCode = KeyUtil.getKeyCode(event);

        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // Outside the highlight the ColorDrawable is reset to solid highlightColor, undoing the
        // blended colour drawHighlight last set.
        if (highlighted) {
            drawHighlight(canvas);
        } else {
            ((ColorDrawable) backgroundDrawable.drawable).setColor(highlightColor);
        }

        super.onDraw(canvas);
    }

    // Draws a bar growing upward from the bottom, blending from normalColor to highlightColor
    private void drawHighlight(Canvas canvas) {
        Rect drawingRect = getItemRect();
        Rect focusRect = new Rect();
        focusRect.left = drawingRect.left;
        // The top edge sits MARGIN plus slideOffset above the bottom, so the bar is always at
        // least MARGIN tall.
        focusRect.top = drawingRect.bottom - MARGIN - slideOffset;
        focusRect.right = drawingRect.right;
        focusRect.bottom = drawingRect.bottom;

        // Equal to slideOffset divided by view height. Example: slideOffset 45 in a 100 tall view
        // gives 0.45. DecelerateInterpolator(5) maps this to 1 - 0.55^10 ≈ 0.997, so the colour
        // reaches highlightColor almost at once.
        float factor = (focusRect.height() - MARGIN) / (float) this.getHeight();
        DecelerateInterpolator decelerateInterpolator = new DecelerateInterpolator(5);
        float interpolatedRatio = decelerateInterpolator.getInterpolation(factor);
        int evaluate = (Integer) new ArgbEvaluator().evaluate(interpolatedRatio, normalColor, highlightColor);
        ((ColorDrawable) backgroundDrawable.drawable).setColor(evaluate);
        backgroundDrawable.setBounds(focusRect);
        backgroundDrawable.draw(canvas);
    }

    @Override
    public void setSelectStatus() {
        highlighted = true;
        // Resetting the offset makes the bar start at MARGIN height until the next fade grows it.
        slideOffset = 0;
        this.setSelected(true);
        this.postInvalidate();
        setBoldText(true);
        setTextShadow(true);
        titleText.setScaleX(1.1f);
        titleText.setScaleY(1.1f);
        titleText.setAlpha(1f);
    }

    @Override
    public void setDeselected() {
        highlighted = false;
        setState(3);
    }

    private void setBoldText(boolean isBold) {
        TextPaint tp = titleText.getPaint();
        if (tp != null) {
            // Uses the paint's fake bold rather than a bold typeface, so no font change is needed.
            if (isBold)
                tp.setFakeBoldText(true);
            else
                tp.setFakeBoldText(false);
        }
    }

    private void setTextShadow(boolean isShadow) {
        if (isShadow)
            titleText.setShadowLayer(ScaleUtil.scale(1), 0, ScaleUtil.scale(4), ColorPalette.colorBlack8);
        else
            titleText.setShadowLayer(0, 0, 0, 0);
    }

    @Override
    public void setState(int state) {
        // 0 is resting, 1 is focused, 2 is chosen and 3 is not chosen. 2 and 3 also reset the
        // title's scale and alpha, while 0 and 1 leave those to the fade callbacks.
        switch (state) {
            case 0: // FOCUS_DEFAULT
                // A highlighted tab regains its selected flag when focus leaves, which state 1
                // cleared while it was focused.
                if (highlighted)
                    setSelected(true);
                setBoldText(highlighted);
                setTextShadow(highlighted);
                this.postInvalidate();
                titleText.postInvalidate();
                break;

            case 1: // FOCUS_INSIDE
                // Clearing selection while focused keeps the fade callbacks on the 0.4 to 1 alpha
                // range instead of the selected range.
                if (isSelected())
                    setSelected(false);
                this.postInvalidate();
                setBoldText(true);
                setTextShadow(true);
                titleText.postInvalidate();
                break;

            case 2: // FOCUS_SELECTED
                this.setSelected(true);
                this.postInvalidate();
                setBoldText(false);
                setTextShadow(false);
                titleText.setScaleX(1.0f);
                titleText.setScaleY(1.0f);
                titleText.setAlpha(0.8f);
                break;

            case 3: // FOCUS_DESELECTED
                this.setSelected(false);
                this.postInvalidate();
                setBoldText(false);
                setTextShadow(false);
                titleText.setScaleX(1.0f);
                titleText.setScaleY(1.0f);
                titleText.setAlpha(0.4f);
                break;
        }
    }

    @Override
    public void setData(Object data, int position) {
        if (data instanceof MenuItem) {
            // Stored for the position-0 checks in onFocusChanged.
            this.position = position;
            itemInfo = (MenuItem) data;
            titleText.setText(itemInfo.getTitle());
        }
    }

    @Override
    public void setContentListener(ContentListener listener) {
        this.setOnClickListener(listener);
        this.setOnFocusChangeListener(listener);
    }

    @Override
    public MenuItem getItemInfo() {
        return itemInfo;
    }
}
