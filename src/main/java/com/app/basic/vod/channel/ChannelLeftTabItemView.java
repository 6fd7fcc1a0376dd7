/*
 * Focusable left-column tab that restyles its centred title when focus changes, and draws a
 * selected background when it is selected but not focused. dispatchKeyEvent records the last key
 * code. onFocusChanged restyles the title, keeps the focus direction only while updateState runs,
 * then resets it to -1. updateState syncs the bit flags in stateFlags with focus and isSelected().
 * applyStateStyle turns those flags into showSelectedBackground, which dispatchDraw reads together
 * with the focused field. A tab marked as divided stays selected when focus leaves it by the key
 * whose direction equals divisionIndex.
 */
package com.app.basic.vod.channel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.app.basic.R;
import com.telvino.lib.uisdk.focus.FocusDrawable;
import com.telvino.lib.uisdk.focus.FocusParams;
import com.telvino.lib.uisdk.util.KeyUtils;
import com.telvino.lib.uisdk.util.ScaleUtil;
import com.telvino.lib.uisdk.widget.FocusFrameLayout;
import com.telvino.lib.uisdk.widget.FocusTextView;
import com.lib.util.DefaultValues;
import com.plugin.res.ResManager;

public class ChannelLeftTabItemView extends FocusFrameLayout {


    /**
     * Bit flags combined in stateFlags; each mask clears one bit and keeps the other, so
     * stateFlags only ever holds 0, 1, 2 or 3.
     */
    private static final int FLAG_FOCUSED = 1 << 0;
    private static final int CLEAR_FOCUSED_MASK = ~FLAG_FOCUSED;

    private static final int FLAG_SELECTED = 1 << 1;
    private static final int CLEAR_SELECTED_MASK = ~FLAG_SELECTED;

    private int stateFlags;
    /**
     * Holds a real direction only while onFocusChanged runs updateState; -1 marks a state change
     * that did not come from a focus move, such as setSelectedStatus.
     */
    private int focusDirection = -1;
    /**
     * Key code of the latest key event dispatched through this view, read after a focus change to
     * tell which key caused it; it is never cleared.
     */
    private int lastKeyCode;
    /**
     * When true, losing focus through the key whose direction equals divisionIndex leaves the tab
     * selected; see updateState.
     */
    private boolean statusDivided = false;
    private int divisionIndex = -1;



    /**
     * Mirrors the latest gainFocus from onFocusChanged; dispatchDraw uses this rather than
     * isFocused().
     */
    private boolean focused = false;
    private boolean showSelectedBackground = false;

    public FocusTextView titleView;


    /**
     * These paddings feed insets, which widen the selected background beyond the view bounds in
     * dispatchDraw.
     */
    protected int padLeft = ScaleUtil.scale(0);
    protected int padTop = ScaleUtil.scale(0);
    protected int padRight = ScaleUtil.scale(0);
    protected int padBottom = ScaleUtil.scale(0);

    public ChannelLeftTabItemView(Context context) {
        super(context);
        init(context);
    }

    public ChannelLeftTabItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ChannelLeftTabItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init (Context context) {
        setFocusable(true);
        FocusDrawable focusDrawable = new FocusDrawable(ResManager.getInstance().getDrawable(R.drawable.common_normal_focused));
        FocusParams focusParams = new FocusParams(1.1f, 1.1f, 0f, 1f, 15, 200);

        setFocusPadding(new Rect(30, 18, 30, 54));
        focusParams.setFocusDrawable(focusDrawable);
        setFocusParams(focusParams);
        titleView = new FocusTextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScaleUtil.scale(36));
        titleView.setTextColor(Color.parseColor("#ccFFFFFF"));
        titleView.setGravity(Gravity.CENTER);
        FrameLayout.LayoutParams titleViewParams = new FrameLayout.LayoutParams(ScaleUtil.scale(294), ScaleUtil.scale(102));
        titleViewParams.gravity = Gravity.CENTER;
        addView(titleView, titleViewParams);
        // Loaded once here; dispatchDraw paints it as the selected background.
        selectedDrawable = ResManager.getInstance().getDrawable(R.drawable.tab_item_selected);
        // Field initializers run before the constructor body, so the padding values are already
        // set when insets is built here.
        insets = new Rect(padLeft, padTop, padRight, padBottom);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Stored before dispatch, so a focus change caused by this key already sees its code.
        lastKeyCode = event.getKeyCode();
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void setSelected(boolean selected) {
        // Keeps the selected bit in step at once; updateState later re-derives it from
        // isSelected().
        if (selected) {
            stateFlags |= FLAG_SELECTED;
        }else{
            stateFlags &= CLEAR_SELECTED_MASK;
        }
        super.setSelected(selected);
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        this.focused = gainFocus;
        if(gainFocus) {
            applyTabBackground();
            titleView.setShadowLayer(1f, 0.0f, ScaleUtil.scale(4), ResManager.getInstance().getColor(R.color.black_10));
            titleView.setTextColor(Color.WHITE);
            titleView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        }else{
            titleView.setTextColor(Color.parseColor("#ccFFFFFF"));
            titleView.setBackgroundDrawable(null);
            titleView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            titleView.setShadowLayer(0.0f, 0.0f, ScaleUtil.scale(4), ResManager.getInstance().getColor(R.color.black_10));
        }

        // updateState reads this direction, and it is reset to -1 afterwards so later
        // setSelectedStatus calls are not treated as focus moves.
        this.focusDirection = direction;
        if (gainFocus) {
            // A tab that gains focus drops its selected state, and the focus styling replaces the
            // selected background.
            setSelected(false);
        }
        updateState(gainFocus);
        this.focusDirection = -1;
    }



    private void applyTabBackground() {
        int radious = DefaultValues.CORNER_RADIUS;
        // Eight values, an x and a y radius for each corner, all set to the same corner radius.
        float[] outerR = new float[]{radious, radious, radious, radious, radious, radious, radious, radious}; // 左上、右上、右下、左下
        RectF inset = new RectF(0, 0, 0, 0);
        float[] innerR = new float[]{0, 0, 0,0, 0,0,0,0};
        RoundRectShape rr = new RoundRectShape(outerR, inset, innerR);
        ShapeDrawable drawable = new ShapeDrawable(rr);
        drawable.getPaint().setColor(Color.parseColor("#00c853"));
        // 设置画笔抗锯齿
        drawable.getPaint().setAntiAlias(true);
        // 设置画笔风格
        drawable.getPaint().setStyle(Paint.Style.FILL);
        // Set only on focus gain; losing focus clears the title background with null.
        titleView.setBackgroundDrawable(drawable);
    }

    /**
     * Called by the view holder on every bind; divisionIndex is compared with
     * KeyUtils.keyCodeToDirection of the last key code.
     */
    public void setStatusDivided(boolean statusDivided, int divisionIndex){
        this.statusDivided = statusDivided;
        this.divisionIndex = divisionIndex;
    }

    /**
     * Entry point for selection changes from outside. focusDirection is -1 here, so the divided
     * rule in updateState cannot fire and only the flags and style are refreshed.
     */
    public void setSelectedStatus(boolean selected){
        setSelected(selected);
        updateState(isFocused());
    }

    private void updateState(boolean gainFocus) {
        // Example: the first tab is bound with divisionIndex View.FOCUS_UP. When the last key maps
        // to FOCUS_UP and focus is leaving, the tab marks itself selected, so its selected
        // background stays visible while focus is above it.
        if (statusDivided && focusDirection != -1 && KeyUtils.keyCodeToDirection(lastKeyCode) == divisionIndex && !gainFocus) {
            setSelected(true);
        }

        if (gainFocus) {
            stateFlags |= FLAG_FOCUSED;
        } else {
            stateFlags &= CLEAR_FOCUSED_MASK;
        }

        // Re-read from isSelected() because the divided rule above, or a caller, may have just
        // changed the selection.
        if (isSelected()) {
            stateFlags |= FLAG_SELECTED;
        } else {
            stateFlags &= CLEAR_SELECTED_MASK;
        }

        if(View.FOCUS_LEFT == focusDirection ||
                View.FOCUS_RIGHT == focusDirection ||
                KeyEvent.KEYCODE_DPAD_LEFT == lastKeyCode ||
                KeyEvent.KEYCODE_DPAD_RIGHT == lastKeyCode||
                (statusDivided&&KeyUtils.keyCodeToDirection(lastKeyCode) == divisionIndex)
                ) {
            applyStateStyle(true);
        }else{
            applyStateStyle(false);
        }

    }

    /**
     * Only stateFlags decides the result. Focused, with or without selection, hides the selected
     * background. Selected alone shows it, with white text and no title background. No flags hides
     * it.
     */
    private void applyStateStyle(boolean change) {
        switch (stateFlags) {
            case FLAG_FOCUSED:
            case FLAG_FOCUSED | FLAG_SELECTED:
                showSelectedBackground = false;

                break;
            case FLAG_SELECTED:
                titleView.setTextColor(Color.WHITE);
                titleView.setBackgroundDrawable((Drawable) null);
                showSelectedBackground = true;

                break;
            default:
                showSelectedBackground = false;
                break;
        }
        // Redraws so dispatchDraw picks up the new showSelectedBackground.
        invalidate();
    }


    protected Drawable selectedDrawable;
    private Rect drawBounds = new Rect();
    private Rect insets;
    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Painted before the children so the title stays on top; the bounds are the view size
        // widened by insets on each side.
        if (!focused && showSelectedBackground) {
            drawBounds.left = 0 - insets.left;
            drawBounds.right = getWidth() + insets.right;
            drawBounds.top = 0 - insets.top;
            drawBounds.bottom = getHeight() + insets.bottom;
            selectedDrawable.setBounds(drawBounds);
            selectedDrawable.draw(canvas);
        }
        super.dispatchDraw(canvas);
    }



    @Override
    public void onDrawFadeOutAnimation(int backGroundColor, int duration) {
        super.onDrawFadeOutAnimation(backGroundColor, duration);
    }

    @Override
    public void onDrawFadeInAnimation(int backGroundColor, int duration) {
        super.onDrawFadeInAnimation(backGroundColor, duration);
    }



}
