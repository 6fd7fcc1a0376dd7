/*
 * Renders one entry of a side navigation list whose look depends on two bits in stateFlags: 0x01
 * for focus and 0x02 for selection. Focus changes restyle the text and give it a green rounded
 * background. updateState then recomputes the bits from focus, selection and the last D-pad key
 * seen in dispatchKeyEvent. When only the selected bit is set, updateTextStyle marks the item
 * highlighted and dispatchDraw paints the tab_item_selected drawable behind the children. After
 * setStatusDivided, leaving the item with a key in the divided direction keeps it selected.
 */
package com.app.kids.history.view;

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
import android.view.KeyEvent;
import android.view.View;

import com.app.kids.R;
import com.telvino.lib.uisdk.focus.FocusDrawable;
import com.telvino.lib.uisdk.focus.FocusParams;
import com.telvino.lib.uisdk.util.KeyUtils;
import com.telvino.lib.uisdk.util.ScaleUtil;
import com.telvino.lib.uisdk.widget.FocusImageView;
import com.telvino.lib.uisdk.widget.FocusRelativeLayout;
import com.telvino.lib.uisdk.widget.FocusTextView;
import com.lib.util.DefaultValues;
import com.plugin.res.ResManager;

/**
 * Describe：左侧的导航菜单
 */

public class HistoryLeftItemView extends FocusRelativeLayout {

    private final int leftOffset = 1;
    private final int topOffset = -2;
    private final int rightOffset = 2;
    private final int bottomOffset = -3;

    /**
     * Reused by dispatchDraw so that no rect is allocated on each draw.
     */
    private Rect tempRect = new Rect();
    protected Drawable focusDrawable;
    protected int paddingLeft = ScaleUtil.scale(0);
    protected int paddingTop = ScaleUtil.scale(0);
    protected int paddingRight = ScaleUtil.scale(0);
    protected int paddingBottom = ScaleUtil.scale(0);
    private boolean divided = false;
    /**
     * Compared against KeyUtils.keyCodeToDirection of the last key pressed; it stays -1 until
     * setStatusDivided is called.
     */
    private int dividedPosition = -1;
    private boolean focused = false;
    private boolean highlighted = false;

    private FocusTextView contentView;
    private FocusImageView updateIcon;
    private Rect shadowPadding;
    /**
     * The last key code seen on ACTION_DOWN. It is never cleared, so when onFocusChanged runs it
     * still holds the key that moved focus.
     */
    private int keyCode;
    /**
     * The direction passed to onFocusChanged, held only while updateState runs and then reset to
     * -1.
     */
    private int focusDirection;
    /**
     * Bit 0x01 means focused and 0x02 means selected; updateTextStyle treats only the exact values
     * 0x01 and 0x02 specially.
     */
    private int stateFlags;

    public HistoryLeftItemView(Context context) {
        super(context);
        initView(context);
    }

    public HistoryLeftItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public HistoryLeftItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        ResManager.getInstance().inflate(R.layout.view_history_left_item, this,true);
        contentView = (FocusTextView) findViewById(R.id.history_left_content_view);
        updateIcon = (FocusImageView) findViewById(R.id.history_left_update_icon_view);
        setFocusable(true);
        setClipChildren(false);
        FocusDrawable drawable = new FocusDrawable(ResManager.getInstance().getDrawable(
                R.drawable.common_normal_focused));
        FocusParams params = new FocusParams(1.1f, 1.1f, 0, 1, 15, 200);
        setFocusPadding(new Rect(30, 18, 30, 54));
        params.setFocusDrawable(drawable);
        setFocusParams(params);

        focusDrawable = ResManager.getInstance().getDrawable(R.drawable.tab_item_selected);
        // Sets how far the selected-state drawable reaches beyond the view bounds in dispatchDraw,
        // built from the padding fields as they stand at this point of construction.
        shadowPadding = new Rect(paddingLeft, paddingTop, paddingRight,paddingBottom);
    }

    public void setIconStatus(boolean hasUpdate) {
        if (hasUpdate) {
            updateIcon.setVisibility(View.INVISIBLE);
        } else {
            updateIcon.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Keeps bit 0x02 in step with the platform selected state, so the flags agree with isSelected.
     */
    @Override
    public void setSelected(boolean selected) {
        if (selected) {
            stateFlags |= 0x02;
        } else {
            stateFlags &= ~(0x02);
        }
        super.setSelected(selected);
    }

    public void setStatusDivided(boolean divided, int divideposition) {
        this.divided = divided;
        this.dividedPosition = divideposition;
    }

    /**
     * Applies the selection, then recomputes the flags and text style with the current focus, so
     * the highlight drawn in dispatchDraw follows at once.
     */
    public void setSelectedStatus(boolean selected) {
        setSelected(selected);
        updateState(isFocused());
    }

    public void setData(String title) {
        contentView.setText(title);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only key-down events are recorded, so the key-up of the same press does not overwrite
        // the stored code.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            keyCode = event.getKeyCode();
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        focused = gainFocus;
        if (gainFocus) {
            applyFocusBackground();
            contentView.setShadowLayer(0, 0, ScaleUtil.scale(4), Color.parseColor("#33000000"));
            contentView.setTextColor(ResManager.getInstance().getColor(R.color.white));
            contentView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        } else {
            contentView.setTextColor(ResManager.getInstance().getColor(R.color.white_80));
            contentView.setBackgroundDrawable(null);
            contentView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        }
        // Gaining focus clears selection first, so a focused item reads 0x01 rather than 0x03. The
        // direction is visible to updateState only during this call.
        this.focusDirection = direction;
        if (gainFocus)
            setSelected(false);
        updateState(gainFocus);
        this.focusDirection = -1;
    }


    /**
     * Green rounded fill with radius DefaultValues.CORNER_RADIUS on all corners. The inner rect is
     * empty, so the shape is solid.
     */
    private void applyFocusBackground(){
        int radius = DefaultValues.CORNER_RADIUS;
        float[] outerRadii = {radius, radius, radius, radius, radius, radius, radius, radius};
        RectF innerRectF = new RectF(0,0,0,0);
        float[] innerRadii = {0, 0, 0, 0, 0, 0, 0, 0};
        RoundRectShape roundRectShape = new RoundRectShape(outerRadii, innerRectF, innerRadii);
        ShapeDrawable shapeDrawable = new ShapeDrawable(roundRectShape);
        shapeDrawable.getPaint().setColor(Color.parseColor("#00c853"));
        shapeDrawable.getPaint().setAntiAlias(true);
        shapeDrawable.getPaint().setStyle(Paint.Style.FILL);
        contentView.setBackgroundDrawable(shapeDrawable);
    }

    private void updateState(boolean focused) {
        // Example: the item is divided with dividedPosition equal to the right direction, and the
        // user presses D-pad right so focus leaves. The item becomes selected and the flags become
        // 0x02, so the highlight stays drawn while another item has focus.
        if (divided && KeyUtils.keyCodeToDirection(keyCode) == dividedPosition && !focused) {
            setSelected(true);
        }

        if (focused) {
            stateFlags |= 0x01;
        } else {
            stateFlags &= ~(0x01);
        }

        if (isSelected()) {
            stateFlags |= 0x02;
        } else {
            stateFlags &= ~(0x02);
        }

        // Chooses the argument for updateTextStyle: true for a horizontal focus direction, a left
        // or right key, or a key in the divided direction; false otherwise.
        if (View.FOCUS_LEFT == focusDirection || View.FOCUS_RIGHT == focusDirection
                || keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
                || (divided && KeyUtils.keyCodeToDirection(keyCode) == dividedPosition)) {
            updateTextStyle(true);
        } else {
            updateTextStyle(false);
        }
    }

    private void updateTextStyle(boolean withAnim) {
        // Worked cases: focused and unselected is 0x01, with no highlight. Selected and unfocused
        // is 0x02, which sets highlighted, turns the text white and drops the green background. 0
        // and 0x03 clear highlighted. invalidate makes dispatchDraw pick up the change.
        switch (stateFlags) {
            case 0x01: {
                highlighted = false;

            }
            break;
            case 0x02: {
                highlighted = true;
                contentView.setTextColor(Color.WHITE);
                contentView.setBackgroundDrawable(null);
            }
            break;
            default:
                highlighted = false;
                break;
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Only an unfocused, highlighted item gets the drawable. It is painted before the children
        // so it sits behind the text, expanded on each side by shadowPadding.
        if (!focused && highlighted) {
            tempRect.left = 0 - shadowPadding.left;
            tempRect.right = getWidth() + shadowPadding.right;
            tempRect.top = 0 - shadowPadding.top;
            tempRect.bottom = getHeight() + shadowPadding.bottom;
            focusDrawable.setBounds(tempRect);
            focusDrawable.draw(canvas);
        }
        super.dispatchDraw(canvas);
    }

}
