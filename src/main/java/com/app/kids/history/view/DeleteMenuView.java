/*
 * Builds a two-button confirm bar. The constructor inflates the layout and wires both buttons to
 * shared click and focus listeners. Clicks are forwarded by button id to a single
 * MenuClickListener, and focus changes restyle the button text and swap the background of the
 * matching shadow layout. Key handling keeps D-pad focus inside the bar, moving only between the
 * two buttons. focusLeftButton also reports the new focus to the nearest FocusManagerLayout
 * ancestor.
 */
package com.app.kids.history.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewParent;

import com.app.kids.R;
import com.telvino.lib.uisdk.widget.FocusManagerLayout;
import com.telvino.lib.uisdk.widget.FocusRelativeLayout;
import com.telvino.lib.uisdk.widget.FocusTextView;
import com.plugin.res.ResManager;

/**
 * Describe：清空按钮view
 */

public class DeleteMenuView extends FocusRelativeLayout {

    /**
     * Callback for the two buttons, set through setMenuClickListener; clicks that happen before it
     * is set are dropped.
     */
    public static interface MenuClickListener {
        public void onLeftClick();

        public void onRightClick();
    }

    private FocusTextView leftButton;

    private FocusTextView rightButton;

    private FocusRelativeLayout leftShadow;

    private FocusRelativeLayout rightShadow;

    private MenuClickListener menuClickListener;

    /**
     * Both buttons share this listener, so it dispatches by view id; a view with any other id does
     * nothing.
     */
    private OnClickListener clickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.ucenter_delete_left_btn_view) {
                if (menuClickListener != null) {
                    menuClickListener.onLeftClick();
                }
            } else if (v.getId() == R.id.ucenter_delete_right_btn_view) {
                if (menuClickListener != null) {
                    menuClickListener.onRightClick();
                }
            }
        }
    };

    /**
     * Only FocusTextView sources are handled. Gaining focus makes the text fake-bold and white,
     * and losing it restores normal weight and white_60. Then the shadow layout paired with that
     * button's id gets the focused or normal drawable, so the shadow follows the focused button.
     */
    private OnFocusChangeListener focusChangeListener = new OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (v instanceof FocusTextView) {
                FocusTextView tv = (FocusTextView) v;
                if (hasFocus) {
                    tv.getPaint().setFakeBoldText(true);
                    tv.setTextColor(ResManager.getInstance().getColor(R.color.white));
                } else {
                    tv.getPaint().setFakeBoldText(false);
                    tv.setTextColor(ResManager.getInstance().getColor(R.color.white_60));
                }
                if (v.getId() == R.id.ucenter_delete_left_btn_view) {
                    if (hasFocus) {
                        leftShadow.setBackgroundDrawable(ResManager.getInstance().getDrawable(
                                R.drawable.btn_video_detial_focused));
                    } else {
                        leftShadow.setBackgroundDrawable(ResManager.getInstance().getDrawable(
                                R.drawable.btn_video_detial_normal));
                    }
                } else if (v.getId() == R.id.ucenter_delete_right_btn_view) {
                    if (hasFocus) {
                        rightShadow.setBackgroundDrawable(ResManager.getInstance()
                                .getDrawable(R.drawable.btn_video_detial_focused));
                    } else {
                        rightShadow.setBackgroundDrawable(ResManager.getInstance().getDrawable(
                                R.drawable.btn_video_detial_normal));
                    }
                }
            }
        }
    };

    public DeleteMenuView(Context context) {
        super(context);
        initView();
    }

    public DeleteMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public DeleteMenuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // Attaches the layout to this view; this must happen before the findViewById lookups
        // below, or they would find nothing.
        ResManager.getInstance().inflate(R.layout.view_user_center_delete_menu, this, true);
        leftButton = (FocusTextView) findViewById(R.id.ucenter_delete_left_btn_view);
        leftButton.setOnClickListener(clickListener);
        leftButton.setOnFocusChangeListener(focusChangeListener);
        rightButton = (FocusTextView) findViewById(R.id.ucenter_delete_right_btn_view);
        rightButton.setOnClickListener(clickListener);
        rightButton.setOnFocusChangeListener(focusChangeListener);
        leftShadow=(FocusRelativeLayout)findViewById(R.id.ucenter_delete_left_shadow_view);
        rightShadow=(FocusRelativeLayout)findViewById(R.id.ucenter_delete_right_shadow_view);
        // The left shadow starts in the focused style and the right in the normal style, so the
        // left button looks highlighted until a focus change restyles them.
        leftShadow.setBackgroundDrawable(ResManager.getInstance().getDrawable(
                R.drawable.btn_video_detial_focused));
        rightShadow.setBackgroundDrawable(ResManager.getInstance().getDrawable(
                R.drawable.btn_video_detial_normal));
        setFocusable(true);
    }

    /**
     * Relies on the constructor having run initView; both names go straight to setText.
     */
    public void setData(String leftBtnName, String rightBtnName) {
        leftButton.setText(leftBtnName);
        rightButton.setText(rightBtnName);
    }

    public void setMenuClickListener(MenuClickListener listener) {
        menuClickListener = listener;
    }

    /**
     * Requests focus with FOCUS_DOWN. When a FocusManagerLayout ancestor exists, it is also told
     * that the left button is focused, so its own focus tracking agrees; without one, only the
     * plain request happens.
     */
    public void focusLeftButton() {
        leftButton.requestFocus(View.FOCUS_DOWN);
        FocusManagerLayout focusManagerLayout = getFocusManagerLayout();
        if (focusManagerLayout != null) {
            focusManagerLayout.setFocusedView(leftButton, View.FOCUS_DOWN);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Up and down are always consumed, so focus cannot leave the bar vertically. Left moves
        // focus from the right button to the left one, and is consumed when the left button
        // already has focus, so focus stops at the edge; if neither button has focus, the event
        // goes to normal dispatch. Right works the mirror way, and every other key goes to normal
        // dispatch.
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_DPAD_UP: {
                break;
            }
            case KeyEvent.KEYCODE_DPAD_LEFT: {
                if (!leftButton.hasFocus()) {
                    if (rightButton.hasFocus()) {
                        leftButton.requestFocus();
                    } else {
                        return super.dispatchKeyEvent(event);
                    }
                }
                break;
            }
            case KeyEvent.KEYCODE_DPAD_RIGHT: {
                if (!rightButton.hasFocus()) {
                    if (leftButton.hasFocus()) {
                        rightButton.requestFocus();
                    } else {
                        return super.dispatchKeyEvent(event);
                    }
                }
                break;
            }
            default: {
                return super.dispatchKeyEvent(event);
            }
        }
        return true;
    }

    /**
     * Walks up the parent chain and returns the first FocusManagerLayout, or null when the chain
     * ends without one.
     */
    private FocusManagerLayout getFocusManagerLayout() {
        FocusManagerLayout focusManagerLayout = null;
        ViewParent parentView = getParent();
        while (!(parentView instanceof FocusManagerLayout)) {
            if (parentView == null) {
                return focusManagerLayout;
            }
            parentView = parentView.getParent();
        }

        if (parentView instanceof FocusManagerLayout) {
            focusManagerLayout = (FocusManagerLayout) parentView;
        }

        return focusManagerLayout;
    }

}
