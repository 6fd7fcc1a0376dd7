/*
 * A focusable list item that paints a coloured bar behind its content and keeps its focused and
 * selected state as bits in statusFlags. Focus changes and setSelectedStatus both run through
 * updateFocusState, which rebuilds the flags and chooses from the travel direction and last key
 * whether to show the focus effect. It then calls applyFocusAnimation to set the draw mode and bar
 * length, and finally tells the mode listener. During the base class's fade-in and fade-out
 * callbacks the bar grows with step over duration and the draw listener receives the progress.
 * lastKeyCode, recorded in dispatchKeyEvent, and focusDirection, held only during onFocusChanged,
 * are the shared inputs that updateFocusState reads.
 */
package com.lib.baseView.channel.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;

import com.telvino.lib.uisdk.focus.FocusDrawable;
import com.telvino.lib.uisdk.focus.FocusParams;
import com.telvino.lib.uisdk.util.KeyUtils;
import com.telvino.lib.uisdk.util.ScaleUtil;
import com.telvino.lib.uisdk.widget.FocusFrameLayout;

public class ChannelLeftListItemView extends FocusFrameLayout {

    /**
     * Bit values combined in statusFlags, which can therefore be 0, 1, 2 or 3.
     */
    private static final int FLAG_FOCUSED = 1;
    private static final int FLAG_SELECTED = 2;

    private static final int MODE_NORMAL = -2;
    private static final int MODE_HIDDEN = -3;

    /**
     * Set by applyFocusAnimation; onDraw paints the focus bar when this is true, otherwise the
     * selected strip when hasSelectedEffect is true.
     */
    private boolean hasFocusEffect = false;
    private boolean hasSelectedEffect = false;

    private boolean focusFromStart = true;      //动画渐变方向
    private boolean statusDivided = false;    //焦点状态是否细分
    private int dividedStatusIndex = -1;      //细分状态分割线
    /**
     * Base length added to the bar during fades and to the selected strip.
     */
    private int focusOffset = ScaleUtil.scale(10);
    /**
     * Current bar length in pixels, written by applyFocusAnimation and by each fade step.
     */
    private int specialFocusOffsetX;
    private int focusDirection;             //焦点移动方向
    private int lastKeyCode;
    /**
     * Every draw casts the inner drawable to ColorDrawable, so a drawable passed to
     * setFocusDrawable must wrap one. Replacing it there does not update focusParams until
     * applyFocusAnimation sets it again.
     */
    private FocusDrawable focusDrawable;
    /**
     * focusColor paints the focus bar and restingColor paints the resting or
     * selected strip.
     */
    protected int focusColor = Color.parseColor("#0061E9");
    protected int restingColor = Color.parseColor("#FFFFFF");

    /**
     * setFocusPadding(Rect) stores the caller's Rect itself, so later edits to that Rect change
     * the drawn bar.
     */
    private Rect focusPadding;      //焦点推进宽度
    private Rect drawRect;

    private OnItemModeChangeListener modeChangeListener;
    private OnDrawAnimationListener drawAnimationListener;

    /**
     * Resynced from the View's focus and selected state on every updateFocusState call.
     */
    private int statusFlags;    //FOCUSED SELECTED

    public ChannelLeftListItemView(Context context) {
        super(context);
        initView(context);
    }

    public ChannelLeftListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ChannelLeftListItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        setDrawFocusAboveContent(false);

        focusDrawable = new FocusDrawable(new ColorDrawable(focusColor));
        // focusParams is inherited; applyFocusAnimation re-sets its drawable and translateY on
        // every state change.
        focusParams = new FocusParams(1, 1, 0, 1, 15, 200);
        focusParams.setFocusDrawable(focusDrawable);

        drawRect = new Rect();
        focusPadding = new Rect();

        setFocusable(true);
    }


    @Override
    public void setSelected(boolean selected) {
        if (selected) {
            statusFlags |= FLAG_SELECTED;
        } else {
            statusFlags &= (~FLAG_SELECTED);
        }
        super.setSelected(selected);
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);

        // The direction is valid only for this call. Resetting it to -1 afterwards stops later
        // updateFocusState calls from setSelectedStatus seeing a stale direction.
        focusDirection = direction;
        if (gainFocus) {
            //改变焦点状态，非选择状态
            setSelected(false);
        }
        updateFocusState(gainFocus);

        focusDirection = -1;
    }

    @Override
    public void setFocusPadding(int left, int top, int right, int bottom) {
        super.setFocusPadding(left, top, right, bottom);
        focusPadding.left = left;
        focusPadding.top = top;
        focusPadding.right = right;
        focusPadding.bottom = bottom;
    }

    @Override
    public void setFocusPadding(Rect rect) {
        super.setFocusPadding(rect);
        focusPadding = rect;
    }

    @Override
    public void onDrawFadeInAnimation(int step, int duration) {
        super.onDrawFadeInAnimation(step, duration);
        // Bar length is (int)(ratio * width) + focusOffset. For a 300 px wide item at step 50 of
        // 200, that is 75 + focusOffset.
        float ratio = (float) step / duration;
        float viewWidth = getWidth();
        if (drawAnimationListener != null) {
            drawAnimationListener.onFadeProgress(true, step, duration);
        }
        if (hasFocusEffect) {
            setSpecialFocusOffsetX((int) (ratio * viewWidth) + focusOffset);
        }
    }

    @Override
    public void onDrawFadeOutAnimation(int step, int duration) {
        super.onDrawFadeOutAnimation(step, duration);
        float ratio = (float) step / duration;
        float viewWidth = getWidth();
        // Fade-out progress is withheld from a selected item, so its listener keeps the faded-in
        // state.
        if (!isSelected() && drawAnimationListener != null) {
            drawAnimationListener.onFadeProgress(false, step, duration);
        }
        if (hasFocusEffect) {
            setSpecialFocusOffsetX((int) (ratio * viewWidth) + focusOffset);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Recorded for every key event, down or up, before the base class handles it;
        // updateFocusState uses it to recognise left, right and divided-direction moves.
        lastKeyCode = event.getKeyCode();
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The background goes down first so super.onDraw paints over it.
        if (hasFocusEffect) {
            drawFocusBackground(canvas);
        } else if (hasSelectedEffect) {
            drawSelectedBackground(canvas);
        }
        ((ColorDrawable) focusDrawable.drawable).setColor(focusColor);
        super.onDraw(canvas);
    }

    public void setFocusDrawable(FocusDrawable drawable) {
        focusDrawable = drawable;
    }

    /**
     * 是否开启焦点状态细分
     */
    public void setStatusDivided(boolean isOpen, int index) {
        statusDivided = isOpen;
        dividedStatusIndex = index;
    }

    public void setOnItemModeChangeListener(OnItemModeChangeListener listener) {
        modeChangeListener = listener;
    }

    public void setOnDrawAnimationListener(OnDrawAnimationListener listener) {
        drawAnimationListener = listener;
    }

    public void setFocusAnimationDirection(boolean startFromLeft) {
        focusFromStart = startFromLeft;
    }

    /**
     * 设置为已选择状态
     */
    public void setSelectedStatus(boolean selected) {
        // Sets the flag, reapplies state with the current focus, then jumps the draw listener to
        // the end of its animation: (true, 1, 1) or (false, 0, 1).
        setSelected(selected);
        updateFocusState(isFocused());
        if (drawAnimationListener != null) {
            drawAnimationListener.onFadeProgress(selected, selected ? 1 : 0, 1);
        }
    }

    /**
     * 检测是否选中
     */
    public boolean isSelectedStatus() {
        return (statusFlags & FLAG_SELECTED) != 0;
    }

    /**
     * 检测是否有焦点
     */
    public boolean isFocusedStatus() {
        return (statusFlags & FLAG_FOCUSED) != 0;
    }

    private void drawSelectedBackground(Canvas canvas) {
        // Selected strip: from the start side it begins focusPadding.left before the item and
        // spans focusPadding.right + focusOffset. With padding right 4 and offset 10 it is 14 px
        // wide. From the end side it spans focusPadding.left + focusPadding.right at the right
        // edge.
        Rect r = getItemRect();
        //左往右、右往左绘制、矩形形状底图
        if (focusFromStart) {
            drawRect.left = r.left - focusPadding.left;  //边界往左推宽度
            drawRect.right = drawRect.left + focusPadding.right + focusOffset;  //边界向右推宽度
        } else {
            drawRect.right = r.right + focusPadding.right;
            drawRect.left = r.right - focusPadding.left;
        }
        drawRect.top = r.top - focusPadding.top; //顶部往上推宽度
        drawRect.bottom = r.bottom + focusPadding.bottom;
        ((ColorDrawable) focusDrawable.drawable).setColor(restingColor);
        focusDrawable.setBounds(drawRect);
        focusDrawable.setAlpha(255);
        focusDrawable.draw(canvas);
    }

    private void drawFocusBackground(Canvas canvas) {
        // The bar spans specialFocusOffsetX + focusPadding.right from the start side, or
        // specialFocusOffsetX plus both side paddings from the end side. At ratio 0 the length
        // equals focusOffset, so the bar is painted in restingColor; any other length uses
        // focusColor.
        Rect r = getItemRect();
        //左往右、右往左绘制、矩形形状底图
        if (focusFromStart) {
            drawRect.left = r.left - focusPadding.left;  //边界往左推宽度
            drawRect.right = drawRect.left + specialFocusOffsetX + focusPadding.right;  //边界向右推宽度
        } else {
            drawRect.right = r.right + focusPadding.right;
            drawRect.left = r.right - specialFocusOffsetX - focusPadding.left;
        }
        drawRect.top = r.top - focusPadding.top; //顶部往上推宽度
        drawRect.bottom = r.bottom + focusPadding.bottom;
        if (specialFocusOffsetX == focusOffset) {
            ((ColorDrawable) focusDrawable.drawable).setColor(restingColor);
        } else {
            ((ColorDrawable) focusDrawable.drawable).setColor(focusColor);
        }
        focusDrawable.setAlpha(255);
        focusDrawable.setBounds(drawRect);
        focusDrawable.draw(canvas);
    }

    /**
     * 设置特殊的获得焦点后的偏移
     */
    private void setSpecialFocusOffsetX(int specialFocusOffset) {
        specialFocusOffsetX = specialFocusOffset;
    }

    /**
     * 判断item获焦
     */
    private void updateFocusState(boolean gainFocus) {
        // When the last key maps to dividedStatusIndex and focus is leaving, the item is marked
        // selected, so leaving in that direction keeps it selected.
        if (statusDivided && KeyUtils.keyCodeToDirection(lastKeyCode) == dividedStatusIndex) {
            if (!gainFocus) {
                setSelected(true);
            }
        }
        if (gainFocus) {
            statusFlags |= FLAG_FOCUSED;
        } else {
            statusFlags &= (~FLAG_FOCUSED);
        }
        // Reads the View's selected state, which the branch above may just have set.
        if (isSelected()) {
            statusFlags |= FLAG_SELECTED;
        } else {
            statusFlags &= (~FLAG_SELECTED);
        }
        // The effect shows when focus arrives from the start side, when the last key was d-pad
        // left or right, or when it matches the divided direction; otherwise it is hidden.
        if ((focusFromStart && View.FOCUS_LEFT == focusDirection)
                || (!focusFromStart && View.FOCUS_RIGHT == focusDirection)
                || lastKeyCode == KeyEvent.KEYCODE_DPAD_LEFT
                || lastKeyCode == KeyEvent.KEYCODE_DPAD_RIGHT
                || (statusDivided && KeyUtils.keyCodeToDirection(lastKeyCode) == dividedStatusIndex)) {
            applyFocusAnimation(true);    //显示焦点
        } else {
            applyFocusAnimation(false);
        }
        if (modeChangeListener != null) {
            // The listener receives the View's isFocused and isSelected, not the bits in
            // statusFlags.
            modeChangeListener.onItemFocusChanged(this, isFocused(), isSelected());
        }
    }

    //重置焦点状态
    public void resetFocusState() {
        // Clears the remembered key, the direction and both draw modes without invalidating, so
        // the change shows on the next draw.
        focusDirection = -1;
        lastKeyCode = -1;
        hasSelectedEffect = false;
        hasFocusEffect = false;
    }


    /**
     * 使用动画切换焦点状态
     */
    private void applyFocusAnimation(boolean show) {
        // The switch matches exact values: 2 is selected only and 1 is focused only, while 0 and 3
        // fall to default. Selected shows a full-width bar or none. Focused starts at 0 when shown
        // and at full width when hidden.
        switch (statusFlags) {
            case FLAG_SELECTED:
                if (show) {
                    focusParams.setFocusDrawable(focusDrawable);
                    focusParams.setTranslateY(0);
                    setSpecialFocusOffsetX(getWidth());
                } else {
                    setSpecialFocusOffsetX(0);
                }
                hasSelectedEffect = true;
                break;
            case FLAG_FOCUSED:
                if (show) {
                    focusParams.setFocusDrawable(focusDrawable);
                    focusParams.setTranslateY(0);
                    setSpecialFocusOffsetX(0);
                } else {
                    focusParams.setFocusDrawable(focusDrawable);
                    focusParams.setTranslateY(1);
                    setSpecialFocusOffsetX(getWidth());
                }
                hasSelectedEffect = false;
                break;
            default:
                if (show) {
                    focusParams.setFocusDrawable(focusDrawable);
                    focusParams.setTranslateY(0);
                } else {
                    focusParams.setFocusDrawable(focusDrawable);
                    focusParams.setTranslateY(1);
                }
                hasSelectedEffect = false;
        }
        // Records the mode that onDraw reads and schedules a redraw.
        hasFocusEffect = show;
        invalidate();
    }

    /**
     * 焦点修改监听
     */
    public interface OnItemModeChangeListener {
        /**
         * Called at the end of every updateFocusState run.
         */
        void onItemFocusChanged(View item, boolean gainFocus, boolean isSelected);
    }

    /**
     * 绘制动画监听
     */
    public interface OnDrawAnimationListener {
        //获得焦点时需要调整子view大小;fadeIn代表焦点变化方向，进or出
        void onFadeProgress(boolean fadeIn, int step, int duration);
    }

}
