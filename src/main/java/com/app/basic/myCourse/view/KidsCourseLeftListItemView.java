/*
 * A left-hand list row: a focusable inner layout with a title and an icon, whose look follows
 * focus and selection. The inner layout's focus callback records the focus direction, restyles the
 * row, then clears the direction. dispatchKeyEvent records the last key code, which the same
 * restyling reads. A focused row gets white bold text with a shadow and the focused icon; an
 * unfocused row gets dimmed text and the normal icon. A selected row also gets a selected
 * background.
 */
package com.app.basic.myCourse.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;

import com.app.basic.R;
import com.telvino.lib.uisdk.focus.FocusDrawable;
import com.telvino.lib.uisdk.focus.FocusParams;
import com.telvino.lib.uisdk.util.KeyUtils;
import com.telvino.lib.uisdk.util.ScaleUtil;
import com.telvino.lib.uisdk.widget.FocusFrameLayout;
import com.telvino.lib.uisdk.widget.FocusImageView;
import com.telvino.lib.uisdk.widget.FocusTextView;
import com.lib.baseView.widget.FocusDrawRelativeLayout;
import com.plugin.res.ResManager;

/**
 * desc：左侧列表item view
 */
public class KidsCourseLeftListItemView extends FocusFrameLayout {
    private static final int STATE_NORMAL = 0x01;
    private static final int STATE_FOCUSED = 0x02;
    private static final int STATE_DISABLED = -0x3;
    private static final int STATE_INVALID = -0x02;

    private FocusDrawRelativeLayout itemLayout;
    private FocusTextView titleView;
    private FocusImageView iconView;
    protected FocusDrawable normalFocusDrawable;
    protected FocusDrawable focusedDrawable;
    private FocusParams focusParams;
    /**
     * Key code of the last key dispatched through this row; it keeps that value after the event
     * ends and is read during restyling.
     */
    private int keyCode;
    private boolean mLeftAligned = true;
    /**
     * Holds a real focus direction only while the focus callback runs, and -1 at other times.
     */
    private int focusDirection;
    /**
     * When auto-select is on, a restyle marks the row selected if the direction of the last key
     * equals mPendingKeyCode; it starts off and -1.
     */
    private boolean mAutoSelect = false;
    private int mPendingKeyCode = -1;

    public KidsCourseLeftListItemView(Context context) {
        super(context);
        init(context);
    }

    public KidsCourseLeftListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public KidsCourseLeftListItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public FocusDrawRelativeLayout getFocusView() {
        return itemLayout;
    }


    protected void init(Context context) {
        // The outer frame takes no focus; itemLayout below is the focus target.
        setFocusable(false);
        setClipChildren(false);
        ResManager.getInstance().inflate(R.layout.view_kids_course_left_item, this, true);
        itemLayout = (FocusDrawRelativeLayout) findViewById(R.id.kids_course_left_item_layout);
        titleView = (FocusTextView) findViewById(R.id.kids_course_left_item_title);
        iconView = (FocusImageView)findViewById(R.id.kids_course_left_item_img);
        // Draws the focus frame beneath the row's content instead of over it.
        itemLayout.setDrawFocusAboveContent(false);
        itemLayout.setFocusable(true);
        itemLayout.setClipChildren(false);
        itemLayout.setOnFocusChangedListener(new FocusDrawRelativeLayout.FocusChangedListener() {
            @Override
            public void onFocusChanged(boolean hasFocus, int direction, Rect position) {
                // The direction is set only for the duration of updateFocusState, then reset, so a
                // later restyle from setSelectedStatus does not see a stale direction.
                focusDirection = direction;
                updateFocusState(hasFocus);
                focusDirection = -1;
            }
        });
        focusParams = new FocusParams(1f, 1f, 0, 1f, 15, 200);
        FocusDrawable focusDrawable = new FocusDrawable(ResManager.getInstance().getDrawable(R.drawable.nav_item_focused));
        focusParams.setFocusDrawable(focusDrawable);
        setOverlayRoundedConnerRadius(4);
        itemLayout.setFocusPadding(new Rect(24, 12, 24, 48));
        itemLayout.setFocusParams(focusParams);
        // The row starts with the normal icon, matching the unfocused style.
        setIcon(R.drawable.ic_kids_filter_normal);
    }

    /**
     * Only icon visibility differs between head and other rows; both use text size 36 after
     * scaling, in pixels, since unit 0 is TypedValue.COMPLEX_UNIT_PX.
     */
    public void setHeadItem(boolean headItem){
        if (headItem) {
            iconView.setVisibility(View.VISIBLE);
            titleView.setTextSize(0,ScaleUtil.scale(36));
        } else {
            iconView.setVisibility(View.GONE);
            titleView.setTextSize(0,ScaleUtil.scale(36));
        }
    }

    public void setIcon(int resId){
        iconView.setImageDrawable(ResManager.getInstance().getDrawable(resId));
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        keyCode = event.getKeyCode();
        return super.dispatchKeyEvent(event);
    }

    /**
     * applyFocusAnimation(false) copies this field into focusParams, so a drawable set here
     * replaces the one installed in init on the next restyle.
     */
    public void setFocusDrawable(FocusDrawable drawable) {
        normalFocusDrawable = drawable;
    }

    /**
     * Applies the selection and restyles at once, using the current focus, so the background
     * changes without waiting for a focus change.
     */
    public void setSelectedStatus(boolean isSelected) {
        setSelected(isSelected);
        updateFocusState(itemLayout.isFocused());
    }

    /**
     * Example: a row gains focus and isSelected() is true, so it shows white bold text, the
     * focused icon and the selected background; when it loses focus the text dims and the icon
     * reverts, but the background stays until the selection is cleared.
     */
    private void updateFocusState(boolean hasFocus) {
        if (mAutoSelect) {
            if (KeyUtils.keyCodeToDirection(keyCode) == mPendingKeyCode) {
                setSelected(true);
            }
        }
        if (hasFocus) {
            titleView.setTextColor(ResManager.getInstance().getColor(R.color.white));
            titleView.getPaint().setFakeBoldText(true);
            titleView.setShadowLayer(2, 0, 4, ResManager.getInstance().getColor(R.color.black_10));
            setIcon(R.drawable.ic_kids_filter_focused);
        } else {
            titleView.setTextColor(ResManager.getInstance().getColor(R.color.white_80));
            titleView.getPaint().setFakeBoldText(false);
            titleView.setShadowLayer(0, 0, 4, ResManager.getInstance().getColor(R.color.black_10));
            setIcon(R.drawable.ic_kids_filter_normal);
        }
        // The background follows only the selection state, not focus.
        if(isSelected()){
            setBackgroundDrawable(ResManager.getInstance().getDrawable(R.drawable.nav_item_selected));
        } else {
            setBackgroundDrawable(null);
        }
        if ((mLeftAligned && View.FOCUS_LEFT == focusDirection) || (!mLeftAligned && View.FOCUS_RIGHT == focusDirection)
                || keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            applyFocusAnimation(false);
        } else if (mAutoSelect && KeyUtils.keyCodeToDirection(keyCode) == mPendingKeyCode) {
            applyFocusAnimation(false);
        } else {
            applyFocusAnimation(false);
        }
    }

    /**
     * true puts focusedDrawable into focusParams with no vertical shift; false puts
     * normalFocusDrawable with translateY 1. Either way it changes the focusParams object that was
     * given to itemLayout in init.
     */
    private void applyFocusAnimation(boolean isAutoFocus) {
        if (isAutoFocus) {
            focusParams.setFocusDrawable(focusedDrawable);
            focusParams.setTranslateY(0);
        } else {
            focusParams.setFocusDrawable(normalFocusDrawable);
            focusParams.setTranslateY(1f);
        }
    }

}
