/*
 * Shows a vertical menu of four inflated rows with an image highlight that slides between them.
 * The constructor's initViews must run before setItems, because setItems calls reset, which reads
 * the four rows and the highlight image. setItems then fills the rows from parallel lists, and
 * dispatchKeyEvent moves selectedIndex on up/down within the filled rows and animates the
 * highlight. setFocus switches between showing the sliding highlight and marking the chosen row
 * with a fixed background.
 */
package com.quadarix.baseCtrl;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

import com.quadarix.helper.ScreenAdapter;
import com.quadarix.kids.R;

import java.util.ArrayList;

/**
 * Vertical menu of up to 4 fixed items, with a highlight image that slides between rows on
 * up/down.
 */
public class SettingLeft extends AbsoluteLayout {
    private Context context;
    private ImageView focusMove = null;

    /**
     * Stays -1 until setItems runs, so before then the down key cannot move the selection (0 < -2
     * is false).
     */
    private int itemCount = -1;
    private View rootView = null;
    ArrayList items = new ArrayList();
    int selectedIndex = -1;
    int lastIndex = -1;
    OperateVisibilityListener operateListener;

    public SettingLeft(Context _context) {
        super(_context);
        this.context = _context;
        initViews();
    }

    public SettingLeft(Context _context, AttributeSet attrs) {
        super(_context, attrs);
        this.context = _context;
        initViews();
    }

    public SettingLeft(Context _context, AttributeSet attrs, int defStyle) {
        super(_context, attrs, defStyle);
        this.context = _context;
        initViews();
    }

    /**
     * Needs selectedIndex to be a valid index. Item 3 stays hidden unless setItems gets exactly 4
     * titles.
     */
    private void reset() {
        itemCount = -1;
        // The highlight goes back to row 0 and is hidden; the old row's background is cleared
        // before selectedIndex becomes 0, so it removes any chosen background that setFocus(false)
        // left on that row.
        AbsoluteLayout.LayoutParams lp = (LayoutParams) focusMove.getLayoutParams();
        lp.x = 0;
        lp.y = 0;
        focusMove.setLayoutParams(lp);
        focusMove.setVisibility(View.INVISIBLE);
        ((SettingLeftItem) items.get(selectedIndex)).setBackgroundDrawable(null);
        selectedIndex = 0;
        lastIndex = selectedIndex;
        // 默认隐藏第四项
        ((SettingLeftItem)items.get(3)).setVisibility(View.INVISIBLE);
    }

    com.quadarix.model.ChosenListener keyListener = new SettingLeftListener(this);
    com.quadarix.model.ChosenHolder model;
    /**
     * The layout position is moved to the end row first, then the animation starts at the opposite
     * offset and ends at 0, so the image appears to slide. With a row step of 73, moving from row
     * 1 to row 2 adds 73 to lp.y and animates from -73 to 0.
     */
    private void animateFocusMove(int fromIndex, int toIndex) {
        // Cancels a slide still running, so a quick second key press starts from the already
        // updated layout position.
        focusMove.clearAnimation();
        AbsoluteLayout.LayoutParams lp = (LayoutParams) focusMove.getLayoutParams();
        // 设置終點位置
        lp.y += ScreenAdapter.scaleSize(73) * (toIndex - fromIndex);
        focusMove.setLayoutParams(lp);

        // 设置動畫過程
        TranslateAnimation moveFocus = new TranslateAnimation(0, 0, ScreenAdapter.scaleSize(73) * (fromIndex - toIndex), 0);
        // 30 ms makes the move nearly instant.
        moveFocus.setDuration(30);
        // Keeps the final zero offset once the animation ends, so the image rests exactly at the
        // new lp.y.
        moveFocus.setFillAfter(true);
        moveFocus.setInterpolator(new LinearInterpolator());
        // 設置結束監聽
        moveFocus.setAnimationListener(new FocusMoveAnimListener(this));
        focusMove.startAnimation(moveFocus);
    }

    /**
     * Only DPAD up and down count as navigation; every other key is left to the default result of
     * false.
     */
    private boolean isNavigationKey(int keyCode) {
        boolean flag = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN:
                flag = true;
                break;
            default:
                break;
        }
        return flag;
    }

    private void initViews() {
        model = new com.quadarix.model.ChosenHolder();
        // Inflating with attachToRoot true makes rootView this view. The order of the adds below
        // fixes the indexes 0 to 3 that every other method uses.
        rootView = LayoutInflater.from(context).inflate(R.layout.paul_setting_left_layout, this, true);
        items.add((SettingLeftItem) rootView.findViewById(R.id.paul_setting_left_item0));
        items.add((SettingLeftItem) rootView.findViewById(R.id.paul_setting_left_item1));
        items.add((SettingLeftItem) rootView.findViewById(R.id.paul_setting_left_item2));
        items.add((SettingLeftItem) rootView.findViewById(R.id.paul_setting_left_item3));
        focusMove = (ImageView) rootView.findViewById(R.id.paul_setting_left_focus_move);
        selectedIndex = 0;
        lastIndex = selectedIndex;
    }

    public void setSelectedText(String value) {
        ((SettingLeftItem)items.get(selectedIndex)).setSelectedText(value);
    }

    /*iconArray 中偶数位为获得焦点时的图标，奇数位为失去焦点时的图标*/
    public void setItems(ArrayList iconArray, ArrayList titleArray, ArrayList selectedArray
            , int arrowFocus, int arrowUnfocus) {
        // Resetting first clears the old highlight and background and hides row 3, so a list of
        // three titles never shows a stale fourth row.
        reset();
        itemCount = titleArray.size();
        if (titleArray.size() == 4) {
            ((SettingLeftItem)items.get(3)).setVisibility(View.VISIBLE);
        }
        // iconArray needs two entries per title and selectedArray one. More than four titles fails
        // on items.get(4), because only four rows exist.
        for (int i = 0; i < titleArray.size(); i++) {
            ((SettingLeftItem)items.get(i)).setResources(
                    (Integer)iconArray.get(i*2),
                    (Integer)iconArray.get(i*2+1),
                    (String)titleArray.get(i),
                    (String) selectedArray.get(i),
                    arrowFocus,
                    arrowUnfocus);
        }
        ((SettingLeftItem)items.get(0)).updateState(true, false);
        ((SettingLeftItem)items.get(1)).updateState(false, false);
        ((SettingLeftItem)items.get(2)).updateState(false, false);
        // Row 3 gets a state only when it was made visible above.
        if (titleArray.size() == 4) {
            ((SettingLeftItem)items.get(3)).updateState(false, false);
        }
    }
    // 左侧焦点高亮动画
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean result = false;
        int keyCode = event.getKeyCode();
        // Up and down are consumed even at the edges, so focus cannot leave this view by them.
        // Other keys return false without reaching children.
        if (isNavigationKey(keyCode)) {
            // Keeps the old index so animateFocusMove can compute the offset after selectedIndex
            // changes.
            int _selectedIndex = selectedIndex;
            // 下
            if (KeyEvent.KEYCODE_DPAD_DOWN == keyCode && event.getAction() == KeyEvent.ACTION_DOWN) {
                // 不超过边界
                if (selectedIndex < itemCount - 1) {
                    // With 3 titles itemCount is 3, so the selection stops at index 2. Only
                    // key-down actions move it; key-up events fall through and are still reported
                    // as consumed.
                    selectedIndex++;
                    animateFocusMove(_selectedIndex, selectedIndex);
                }
                // 上
            } else if (KeyEvent.KEYCODE_DPAD_UP == keyCode && event.getAction() == KeyEvent.ACTION_DOWN) {
                // 不超过边界
                if (selectedIndex > 0) {
                    selectedIndex--;
                    animateFocusMove(_selectedIndex, selectedIndex);
                }
            }

            result = true;
        }

        return result;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * On focus the row shows its focused state without the fixed background, and the sliding image
     * shows. On blur the image hides and the row keeps the chosen-unfocus background, so the
     * chosen row stays marked.
     */
    public void setFocus(boolean value) {
        if (value) {
            ((SettingLeftItem)items.get(selectedIndex)).updateState(value, false);
            ((SettingLeftItem)items.get(selectedIndex)).setBackgroundDrawable(null);
            focusMove.clearAnimation();
            focusMove.setVisibility(View.VISIBLE);
        } else {
            focusMove.clearAnimation();
            focusMove.setVisibility(View.INVISIBLE);
            ((SettingLeftItem)items.get(selectedIndex)).updateState(value?false:true, true);
            ((SettingLeftItem)items.get(selectedIndex)).setBackgroundResource(R.drawable.paul_play_set_left_chosen_unfocus);
        }
    }

    /**
     * Only stores the listener; no shown method calls it.
     */
    public void setOperateVisibility(OperateVisibilityListener listener) {
        operateListener = listener;
    }
}
