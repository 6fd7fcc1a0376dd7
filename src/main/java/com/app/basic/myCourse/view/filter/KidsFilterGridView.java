/*
 * A filter grid whose scrolling is coordinated with a KidsFilterHeadWidget child.
 * requestChildFocus records whether focus sits in the header, scrolls so the header or the focused
 * row is in view, and reports the change through HeadVisibleListener. A BACK key released while
 * focus is in the list clears focus, scrolls back to the top, and then, after the animation,
 * restores the header's alpha, selects position 0 and notifies the listener. setDisableKeyEvent
 * can swallow all keys, and a right press on the last child of the focused row's parent is left
 * unhandled.
 */
package com.app.basic.myCourse.view.filter;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.telvino.lib.uisdk.widget.FocusGridView;
import com.telvino.lib.uisdk.widget.FocusManagerLayout;

/**
 * 所有儿童筛选列表内容容器view
 */
public class KidsFilterGridView extends FocusGridView {


    /**
     * Scroll animation time in milliseconds. The delayed step in scrollToTop waits this plus 16.
     */
    private static final int ANIMATION_DURATION = 400;
    /**
     * 头部控件
     */
    private KidsFilterHeadWidget headWidget;

    /**
     * 是否有头部焦点的标志
     */
    private boolean headFocused = false;

    /**
     * 头部控件的高度
     */
    private int headHeight = 0;
    /**
     * 按键是否空闲
     */
    private boolean keyIdle = true;

    /**
     * 列数
     */
    private int columnCount;
    /**
     * True while a non-right key's repeat count is above 1. It is cleared on key up.
     */
    private boolean repeatingKey;
    /**
     * 禁止按键事件
     */
    private boolean keyEventDisabled;
    /**
     * Optional listener that is told when the header becomes current or the list does.
     */
    private KidsFilterGridView.HeadVisibleListener headVisibleListener;


    public KidsFilterGridView(Context context) {
        super(context);
    }

    public KidsFilterGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KidsFilterGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void requestChildFocus(View child, View focused) {
        super.requestChildFocus(child, focused);
        // Whenever the header gains focus, its height and reference are cached for getScrollOffset
        // and for the alpha resets.
        if (child instanceof KidsFilterHeadWidget) {
            headHeight = child.getHeight();
            headWidget = (KidsFilterHeadWidget) child;
        }
        // Runs only when focus enters the header from elsewhere. It scrolls by the header's top so
        // the header returns to the top edge.
        if (child != null && child instanceof KidsFilterHeadWidget && !headFocused) {
            headFocused = true;
            if (child.getTop() != 0) {
                smoothScrollByDistance(child.getTop(), ANIMATION_DURATION);
            }

            if (headVisibleListener != null) {
                // The header taking focus is reported as false with keycode 0, and focus moving
                // into the list is reported as true.
                headVisibleListener.onHeadVisibleChanged(false, 0);
            }
            // During a held key, the header's alpha is set straight back to 1.
            if (repeatingKey) {
                resetHeadAlpha();
            }

        } else {
            // Focus is moving from the header into the list. For example, with a child top of 500
            // and a preview top length of 200, the grid scrolls by 300. If topPos is not positive,
            // headFocused stays true, so the next list focus checks again.
            if (child != null && headFocused && !(child instanceof KidsFilterHeadWidget)) {
                //对焦到列表区域

                int topPos = child.getTop() - getPreviewTopLength();
                if (topPos > 0) {
                    smoothScrollByDistance(topPos, ANIMATION_DURATION);

                    if (headVisibleListener != null) {
                        headVisibleListener.onHeadVisibleChanged(true, 0);
                    }
                    headFocused = false;
                }
            }
        }

    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // While disabled, every key is reported as consumed and never reaches the grid.
        if (keyEventDisabled) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean interceptKeyEvent(int position, KeyEvent keyEvent) {
        return false;
    }

    @Override
    public boolean handleMoveKeyEvent(int position, KeyEvent keyEvent) {

        // When the focus manager's focused view is the last child of its parent and the key is
        // DPAD_RIGHT, this returns false without asking the grid.
        if (hasFocusedViewInManagerLayout()) {
            View selectedView = peekFocusedViewFromFocusManagerLayout();
            ViewParent parent = selectedView.getParent();

            if (parent != null) {
                ViewGroup linearLayout = (ViewGroup) parent;
                if (linearLayout.indexOfChild(selectedView) == linearLayout.getChildCount() - 1 && keyEvent.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    return false;
                }
            }
        }
        return super.handleMoveKeyEvent(position, keyEvent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isSuccessful = true;
        keyIdle = false;
        // For DPAD_RIGHT the result from super is ignored and true is returned. Only a repeat
        // count above 1 marks a held key, so the first auto-repeat, with count 1, does not.
        if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
            super.onKeyDown(keyCode, event);
        } else {
            if (event.getRepeatCount() > 1) {
                //重复按键状态
                repeatingKey = true;
            } else {
                repeatingKey = false;
            }
            isSuccessful = super.onKeyDown(keyCode, event);
        }
        return isSuccessful;

    }


    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean isSuccessfull = true;
        if (repeatingKey) {
            repeatingKey = false;
        }
        keyIdle = true;

        // BACK while focus is in the list scrolls to the top and is reported as consumed. A
        // DPAD_RIGHT release is always reported as consumed.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && !headFocused) {
            scrollToTop(KeyEvent.KEYCODE_BACK);
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
            super.onKeyUp(keyCode, event);
        } else {
            isSuccessfull = super.onKeyUp(keyCode, event);
        }
        return isSuccessfull;
    }

    public boolean isKeyEventDisabled() {
        return keyEventDisabled;
    }

    public void setDisableKeyEvent(boolean keyEventDisabled) {
        this.keyEventDisabled = keyEventDisabled;
    }

    public boolean isKeyIdle() {
        return keyIdle;
    }

    public void resetHeadAlpha() {
        // A zero-length animator sets the header alpha to 1 at once.
        ObjectAnimator.ofFloat(headWidget, "alpha", 0, 1).setDuration(0).start();

        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            getChildAt(i);
        }
    }

    /**
     * Clears focus and starts the scroll back right away, but runs the header restore, the
     * selection reset and the listener call only after the animation time. headFocused is cleared
     * at once, not after the delay.
     */
    private void scrollToTop(final int keycode) {

        FocusManagerLayout managerLayout = findFocusManagerLayout();
        if (managerLayout != null) {
            managerLayout.clearFocus();
        }
        smoothScrollByDistance(-getScrollOffset(), ANIMATION_DURATION);//滚动动画

        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (headWidget != null) {
                    //头部控件恢复显示
                    ObjectAnimator.ofFloat(headWidget, "alpha", 0, 1).setDuration(0).start();
                }
                setSelectionFromTop(0, 0);

                if (headVisibleListener != null) {
                    headVisibleListener.onHeadVisibleChanged(false, keycode);
                }
            }
        }, ANIMATION_DURATION + 16);
        headFocused = false;
    }


    /**
     * 计算列表当前的偏移位置
     */
    private int getScrollOffset() {
        // Estimates how far the grid has scrolled: rows above the selected item times the row
        // height, plus the header height, plus the item's top. For example, with 4 columns, 1
        // header view, position 9, spacing 20 and an item height of 300: index 8 gives row 2, so 2
        // × 320 + 200 (header) + 100 (top) = 940. columnCount must be set through setNumColumns
        // before this runs.
        View selectedView = getSelectedView();
        if (selectedView == null) {
            return 0;
        }
        int rowHeight = getVerticalSpacing() + selectedView.getHeight();

        int position = getSelectedItemPosition();
        int index = position - getHeaderViewsCount();
        int row = index / columnCount;
        int itemOffset = selectedView.getTop();
        int rowOffet = row * rowHeight + headHeight;

        return itemOffset + rowOffet;

    }

    /**
     * 查找焦点child
     */
    public View findChildView(View focus) {
        return findFocusedChild(focus);
    }

    /**
     * 查找FocusManagerLayout
     */
    FocusManagerLayout findFocusManagerLayout() {
        // Walks up the parents until it meets a FocusManagerLayout. It returns null if none is
        // found before the top of the hierarchy.
        FocusManagerLayout focusManagerLayout = null;
        ViewParent parent = getParent();
        while (!(parent instanceof FocusManagerLayout)) {

            if (parent == null) {
                break;
            }
            parent = parent.getParent();
        }
        if (parent instanceof FocusManagerLayout) {
            focusManagerLayout = (FocusManagerLayout) parent;
        }
        return focusManagerLayout;

    }

    @Override
    public void setNumColumns(int numColumns) {
        super.setNumColumns(numColumns);
        // Keeps the column count, because getScrollOffset uses it to work out row numbers.
        columnCount = numColumns;
    }


    /**
     * Replaces any previously set listener. Null turns the callbacks off.
     */
    public void setOnHeadVisibleChangedListener(KidsFilterGridView.HeadVisibleListener listener) {
        headVisibleListener = listener;
    }

    /**
     * 回调，用于列表AbsListView是否滚动出现头部状态的监听
     */
    public interface HeadVisibleListener {

        /**
         * 头部控件出现状态改变回调
         *
         * @param keycode 触发改变的按键
         */
        public void onHeadVisibleChanged(boolean visible, int keycode);

    }
}
