/*
 * Builds a horizontal row of function buttons and reports their clicks and focus changes, tagged
 * as the top menu, to listeners set from outside. setData() clears the row and creates one button
 * per entry in titles, filling the buttons array so that getItemView() can hand a button out by
 * index. dispatchKeyEvent() first maps the focused view's rectangle into this row's coordinates,
 * then asks the focus navigator for a neighbour. A left or right key with no neighbour is
 * consumed, so focus does not leave the row sideways; other keys go on to normal dispatch.
 */
package com.app.ucenter.home.view.topUserInfoView;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;

import com.app.ucenter.common.UcenterConstants;
import com.app.ucenter.home.manager.UserCenterViewManager;
import com.app.ucenter.view.item.UCFunctionButtonItemView;
import com.telvino.lib.uisdk.focus.FocusNavigator;
import com.telvino.lib.uisdk.util.KeyUtils;
import com.telvino.lib.uisdk.util.KeyUtil;
import com.telvino.lib.uisdk.util.ScaleUtil;
import com.telvino.lib.uisdk.widget.FocusLinearLayout;
import com.telvino.lib.uisdk.widget.FocusManagerLayout;

public class TopMenuBarListButtonView extends FocusLinearLayout {

    private UserCenterViewManager.OnItemClickListener itemClickListener;
    private UserCenterViewManager.OnItemFocusListener itemFocusChangeListener;

    /**
     * Button size and the gap after each button, passed through ScaleUtil so that they follow the
     * screen scale.
     */
    private int itemWidth = ScaleUtil.scale(246);
    private int itemHeight = ScaleUtil.scale(126);
    private int itemSpacing = ScaleUtil.scale(36);

    /**
     * The length of titles sets how many buttons setData() builds. Only that many leading slots of
     * buttons are filled; the others stay null.
     */
    private String[] titles = new String[]{"", "", ""};
    UCFunctionButtonItemView[] buttons = new UCFunctionButtonItemView[4];

    public TopMenuBarListButtonView(Context context) {
        super(context);
        initView();
    }

    public TopMenuBarListButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public TopMenuBarListButtonView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        this.setClipChildren(false);
        this.setFocusable(false);

        setOrientation(HORIZONTAL);
    }

    /**
     * Rebuilds the row from nothing each time, so repeated calls replace the buttons rather than
     * adding more.
     */
    public void setData() {
        this.removeAllViews();
        int length = titles.length;
        // One LayoutParams instance is shared by every button; each gets the same size and a right
        // margin of itemSpacing.
        LayoutParams params = new LayoutParams(itemWidth, itemHeight);
        params.setMargins(0, 0, itemSpacing, 0);
        for (int i = 0; i < length; i++) {
            // A final copy of the loop index lets each listener report its own position and look
            // up its own button.
            final int index = i;

            buttons[i] = new UCFunctionButtonItemView(getContext());
            buttons[i].setData(titles[i], true);
            buttons[i].setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener fields are read when the event fires, not when the button is
                    // built, so listeners set after setData() still receive events.
                    if (itemClickListener != null) {
                        itemClickListener.onItemClicked(v, index, buttons[index], null, UcenterConstants.TOP_MENU);
                    }
                }
            });
            buttons[i].setOnFocusChangeListener(new OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (itemFocusChangeListener != null) {
                        itemFocusChangeListener.onItemFocused(v, hasFocus, index, buttons[index], 0, UcenterConstants.TOP_MENU);
                    }
                }
            });
            buttons[i].setLayoutParams(params);
            addView(buttons[i]);
        }
    }


    public void setItemClickListener(UserCenterViewManager.OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setItemFocusChangeListener(UserCenterViewManager.OnItemFocusListener itemFocusChangeListener) {
        this.itemFocusChangeListener = itemFocusChangeListener;
    }

    public View getItemView(int index) {
        return buttons[index];
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The key is consumed whenever disParentSearch() says so; because of the short-circuit,
        // super.dispatchKeyEvent() is then not called at all.
        return disParentSearch(getFocusRect(), KeyUtil.getKeyCode(event)) || super.dispatchKeyEvent(event);
    }


    /** Consumes left/right keys when there is no next focus target in that direction. */
    protected boolean disParentSearch(Rect curRect, int direction) {
        // Only horizontal keys are considered. Up, down and other keys, and the case where no
        // focused rectangle could be found, return false and are dispatched normally.
        boolean can = false;
        if (curRect != null && (direction == KeyEvent.KEYCODE_DPAD_RIGHT
                || direction == KeyEvent.KEYCODE_DPAD_LEFT)) {
            // Searches for the next focus target starting from the focused view's rectangle. A
            // null result means the row has nothing further that way, and the key is swallowed.
            android.view.View temp = FocusNavigator.getInstance().findNextFocus(this, curRect, KeyUtils.keyCodeToDirection(direction));
            if (temp == null) {
                can = true;
            }
        }
        return can;
    }

    /**
     * Returns the focused view's drawing rectangle in this row's coordinates, or null when there
     * is no FocusManagerLayout ancestor or no focused view.
     */
    protected Rect getFocusRect() {
        Rect result = null;
        FocusManagerLayout parent = KeyUtils.findFocusManagerLayout(this);
        if (parent != null) {
            View myFocus = parent.getFocusedView();
            if (myFocus != null) {
                try {
                    Rect rect = new Rect();
                    myFocus.getDrawingRect(rect);
                    // Android's offsetDescendantRectToMyCoords throws when the view is not a
                    // descendant of this row. The catch turns that into a null result, so a focus
                    // outside the row leaves keys unhandled here.
                    TopMenuBarListButtonView.this.offsetDescendantRectToMyCoords(myFocus, rect);
                    result = rect;
                } catch (Exception e) {
                }
            }
        }
        return result;
    }
}
