/*
 * Builds a fixed numeric keypad: layoutKeys computes a KeyInfo for each digit, and initKeyboard
 * turns each into an item view placed by left and top margins in this relative layout. Digits 1 to
 * 9 fill a three-by-three grid, and 0 sits alone in a fourth row. The key view list keeps the same
 * order as the keys, which setMFocus relies on to focus the 1 key, and setKeySelectedCallback
 * forwards one callback to all of them.
 */
package com.lib.baseView.parentLock.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewParent;
import android.widget.RelativeLayout;

import com.telvino.lib.uisdk.util.ScaleUtil;
import com.telvino.lib.uisdk.widget.FocusManagerLayout;
import com.telvino.lib.uisdk.widget.FocusRelativeLayout;
import com.lib.common.R;
import com.plugin.res.ResManager;

import java.util.ArrayList;
import java.util.List;

public class ParentLockKeyBoardView extends FocusRelativeLayout {
    /**
     * Sizes and gaps pass through ScaleUtil.scale so the spacing follows screen scaling; columnGap
     * is the horizontal space between keys and rowGap the vertical space.
     */
    private int keyWidth = ScaleUtil.scale(84);
    private int keyHeight = ScaleUtil.scale(84);
    private int rowGap = ScaleUtil.scale(60);
    private int columnGap = ScaleUtil.scale(138);

    private int originX = 0;
    private int originY = 0;

    private String[] digits = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "0"};

    private List<KeyInfo> keys;
    private List<ParentLockKeyBoardItemView> keyViews;

    public ParentLockKeyBoardView(Context context) {
        super(context);
        initKeyboard();
    }

    public ParentLockKeyBoardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initKeyboard();
    }

    public ParentLockKeyBoardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initKeyboard();
    }

    private void initKeyboard() {
        setClipChildren(false);

        keyViews = new ArrayList<ParentLockKeyBoardItemView>();
        keys = new ArrayList<KeyInfo>();
        layoutKeys();

        // Each key's position becomes margins from this layout's top left corner, and the index i
        // is passed on so that item views match keys one to one.
        for (int i = 0; i < keys.size(); i++) {

            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp.width = keys.get(i).getWidth();
            lp.height = keys.get(i).getHeight();
            lp.leftMargin = keys.get(i).getX();
            lp.topMargin = keys.get(i).getY();
            ParentLockKeyBoardItemView keyView = new ParentLockKeyBoardItemView(getContext(), i, keys.get(i));
            keyView.setBackgroundDrawable(ResManager.getInstance().getDrawable(R.drawable.parent_lock_set_number_bg_normal));
            keyView.setFocusable(true);
            keyViews.add(keyView);
            addView(keyView, lp);
        }
    }

    private void layoutKeys() {
        keys.clear();

        // The loop stops one short so the last digit, 0, is placed separately. Here i % 3 is the
        // column and i / 3 the row, so i = 4 (the 5) lands at x = keyWidth + columnGap, y =
        // keyHeight + rowGap. The default cases are never reached because i stays below 9.
        for (int i = 0; i < digits.length-1; i++) {
            KeyInfo key = new KeyInfo();
            key.setLabel(digits[i]);
            key.setWidth(keyWidth);
            key.setHeight(keyHeight);

            switch (i % 3) {
                case 0:
                    key.setX(originX);
                    break;
                case 1:
                    key.setX(originX + keyWidth + columnGap);
                    break;
                case 2:
                    key.setX(originX + (keyWidth + columnGap) * 2);
                    break;
                default:
                    break;
            }

            switch (i / 3) {
                case 0:
                    key.setY(originY);
                    break;
                case 1:
                    key.setY(originY + keyHeight + rowGap);
                    break;
                case 2:
                    key.setY(originY + (keyHeight + rowGap) * 2);
                    break;
                default:
                    break;
            }

            keys.add(key);
        }
        // This puts 0 in the middle column of a fourth row; keyHeight in the x term equals
        // keyWidth, since both are scale(84).
        KeyInfo zero = new KeyInfo(digits[digits.length-1], originX + (keyHeight + columnGap), originY + (keyHeight + rowGap) * 3,
                keyWidth, keyHeight);
        keys.add(zero);
    }

    /**
     * Requires the keyboard to be attached under a FocusManagerLayout, because getFocusManager
     * returns null otherwise.
     */
    public void setMFocus(){
        //初始化默认焦点
        getFocusManager().setFocusedView(keyViews.get(0), 0);
        getFocusManager().setFocusSearchPreFocusFirst(false);
    }

    public FocusManagerLayout getFocusManager() {
        FocusManagerLayout managerLayout = null;
        ViewParent parent = getParent();
        // Walks parent links upward and returns null once the chain ends without a
        // FocusManagerLayout. The check after the loop covers a direct parent that is already a
        // FocusManagerLayout, in which case the loop never runs.
        while (!(parent instanceof FocusManagerLayout)) {
            if (parent == null) {
                managerLayout = null;
                break;
            }
            parent = parent.getParent();
            if (parent instanceof FocusManagerLayout) {
                managerLayout = (FocusManagerLayout) parent;
                break;
            }
        }
        if (parent instanceof FocusManagerLayout) {
            managerLayout = (FocusManagerLayout) parent;
        }
        return managerLayout;
    }

    public void setKeySelectedCallback(ParentLockView.KeySelectedCallback callback) {
        for (int i = 0; i < keyViews.size(); i++) {
            keyViews.get(i).setKeySelectedCallback(callback);
        }
    }
}
