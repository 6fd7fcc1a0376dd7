/*
 * Builds a grid keyboard of 38 keys: letters A to Z and digits 1 to 9 fill seven rows of five, and
 * a last row holds 0 and two double-width keys for clearing and deleting. Each constructor scales
 * the key size and gap, then creates a KeyItem per label with its position, wraps it in a
 * FullKeyBoardItemView and adds it with margins equal to that position. Key selection flows from
 * each item straight to the callback set through setKeySelectedCallback, while focus changes on
 * any key go to the leave-left listener with the key's index. The view also tracks whether the
 * last key event was D-pad right and can move focus to the first key through the nearest
 * FocusManagerLayout.
 */
package com.app.basic.search.keyboard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.RelativeLayout;

import com.app.basic.R;
import com.app.basic.search.statistics.ResultCallback;
import com.telvino.lib.uisdk.util.ScaleUtil;
import com.telvino.lib.uisdk.widget.FocusManagerLayout;
import com.telvino.lib.uisdk.widget.FocusRelativeLayout;
import com.plugin.res.ResManager;

import java.util.ArrayList;
import java.util.List;

public class FullKeyBoardView extends FocusRelativeLayout {

    /**
     * True when the most recently dispatched key event, down or up, had the D-pad right key code.
     */
    boolean rightKeyPressed;

    private static final int INDEX_A = 0;
    private static final int INDEX_B = 1;
    private static final int INDEX_C = 2;
    private static final int INDEX_D = 3;
    private static final int INDEX_E = 4;
    /**
     * Positions of the last row; the clear and delete values equal TYPE_CLEAR and TYPE_DELETE in
     * the item view.
     */
    private static final int INDEX_ZERO = 35;
    private static final int INDEX_CLEAR = 36;
    private static final int INDEX_DELETE = 37;

    private int keyHeight;
    private int keyWidth;
    private int keyGap;
    /**
     * Top-left offset of the grid; every constructor sets both to 0.
     */
    private int originX;
    private int originY;
    private String[] keyLabels;
    private List<KeyItem> keyItems;
    private List<FullKeyBoardItemView> itemViews;
    private FullKeyBoardItemView focusedItem;
    /**
     * Called with the key index and the tag "fullKeyBoardView" on every focus gain and loss of any
     * key.
     */
    private ResultCallback leaveLeftListener;

    public FullKeyBoardView(Context context) {
        super(context);
        keyWidth = ScaleUtil.scale(72);
        keyHeight = ScaleUtil.scale(72);
        keyGap = ScaleUtil.scale(10);
        originX = 0;
        originY = 0;
        initItems();
    }

    public FullKeyBoardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        keyWidth = ScaleUtil.scale(72);
        keyHeight = ScaleUtil.scale(72);
        keyGap = ScaleUtil.scale(10);
        originX = 0;
        originY = 0;
        initItems();
    }

    public FullKeyBoardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        keyWidth = ScaleUtil.scale(72);
        keyHeight = ScaleUtil.scale(72);
        keyGap = ScaleUtil.scale(10);
        originX = 0;
        originY = 0;
        initItems();
    }

    /**
     * Order matters: the labels must exist before layoutKeys runs, and item views are built from
     * keyItems in index order, so view position i always matches label i and the item's key type.
     */
    private void initItems() {
        itemViews = new ArrayList<FullKeyBoardItemView>();
        keyItems = new ArrayList<KeyItem>();
        initLabels();
        layoutKeys();

        for (int i = 0; i < keyItems.size(); i++) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.width = keyItems.get(i).getWidth();
            params.height = keyItems.get(i).getHeight();
            params.leftMargin = keyItems.get(i).getX();
            params.topMargin = keyItems.get(i).getY();

            FullKeyBoardItemView itemView = new FullKeyBoardItemView(getContext(), i, keyItems.get(i));

            // Clear and delete use a separate default background, matching the separate focus
            // background in the item view.
            if (i == INDEX_CLEAR || i == INDEX_DELETE) {
                itemView.setBackgroundDrawable(ResManager.getInstance().getDrawable(R.drawable.search_keyboard_fullkey_clearitem_default_bg));
            } else {
                itemView.setBackgroundDrawable(ResManager.getInstance().getDrawable(R.drawable.search_keyboard_fullkey_item_default_bg));
            }

            itemView.setFocusable(true);
            // Top-row keys A to E point their up focus at themselves, so up does not leave the
            // keyboard from there; the last-row keys point down focus at the
            // search_full_keyboard_layout id.
            switch (i) {
                case INDEX_A:
                    itemView.setId(R.id.keyboard_fullkey_Akey);
                    itemView.setNextFocusUpId(R.id.keyboard_fullkey_Akey);
                    break;
                case INDEX_B:
                    itemView.setId(R.id.keyboard_fullkey_Bkey);
                    itemView.setNextFocusUpId(R.id.keyboard_fullkey_Bkey);
                    break;
                case INDEX_C:
                    itemView.setId(R.id.keyboard_fullkey_Ckey);
                    itemView.setNextFocusUpId(R.id.keyboard_fullkey_Ckey);
                    break;
                case INDEX_D:
                    itemView.setId(R.id.keyboard_fullkey_Dkey);
                    itemView.setNextFocusUpId(R.id.keyboard_fullkey_Dkey);
                    break;
                case INDEX_E:
                    itemView.setId(R.id.keyboard_fullkey_Ekey);
                    itemView.setNextFocusUpId(R.id.keyboard_fullkey_Ekey);
                    break;
                case INDEX_ZERO:
                case INDEX_CLEAR:
                case INDEX_DELETE:
                    itemView.setNextFocusDownId(R.id.search_full_keyboard_layout);
                    break;
            }

            itemViews.add(itemView);
            addView(itemView, params);

            // Copied into a final local so the anonymous listener captures this key's index.
            final int keyIndex = i;
            itemView.setOnFocusChangeListener(new OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (leaveLeftListener != null) {
                        leaveLeftListener.onResult(keyIndex, "fullKeyBoardView");
                    }
                }
            });
        }
    }

    private void initLabels() {
        keyLabels = new String[]{"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N",
                "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "1", "2", "3", "4", "5", "6", "7", "8", "9", "0", "清空", "删除"};
    }

    // Places the keys in a grid of five columns; "0", clear and delete form the last row
    private void layoutKeys() {
        keyItems.clear();
        for (int i = 0; i < keyLabels.length - 3; i++) {
            KeyItem item = new KeyItem();
            item.setText(keyLabels[i]);
            item.setWidth(keyWidth);
            item.setHeight(keyHeight);

            // The column is i % 5 and the row is i / 5. For example, M at i = 12 lands in column
            // 2, row 2; if scaling leaves 72 and 10 unchanged, it sits at x = y = 2 * 82 = 164.
            switch (i % 5) {
                case 0:
                    item.setX(originX);
                    break;
                case 1:
                    item.setX(originX + keyWidth + keyGap);
                    break;
                case 2:
                    item.setX(originX + (keyWidth + keyGap) * 2);
                    break;
                case 3:
                    item.setX(originX + (keyWidth + keyGap) * 3);
                    break;
                case 4:
                    item.setX(originX + (keyWidth + keyGap) * 4);
                    break;
            }

            // The 35 grid keys fill rows 0 to 6, which these cases cover.
            switch (i / 5) {
                case 0:
                    item.setY(originY);
                    break;
                case 1:
                    item.setY(originY + keyHeight + keyGap);
                    break;
                case 2:
                    item.setY(originY + (keyHeight + keyGap) * 2);
                    break;
                case 3:
                    item.setY(originY + (keyHeight + keyGap) * 3);
                    break;
                case 4:
                    item.setY(originY + (keyHeight + keyGap) * 4);
                    break;
                case 5:
                    item.setY(originY + (keyHeight + keyGap) * 5);
                    break;
                case 6:
                    item.setY(originY + (keyHeight + keyGap) * 6);
                    break;
            }
            keyItems.add(item);
        }

        // The last row is row 7: 0 sits in column 0, clear starts at column 1 and delete at column
        // 3. Unscaled, the width 154 equals two keys plus one gap (72 + 10 + 72), so each of these
        // keys spans two columns.
        KeyItem zeroItem = new KeyItem(keyLabels[keyLabels.length - 3], originX,
                originY + (keyHeight + keyGap) * 7, keyWidth, keyHeight);
        keyItems.add(zeroItem);

        KeyItem clearItem = new KeyItem(keyLabels[keyLabels.length - 2], originX + (keyWidth + keyGap),
                originY + (keyHeight + keyGap) * 7, ScaleUtil.scale(154), keyHeight);
        keyItems.add(clearItem);

        KeyItem deleteItem = new KeyItem(keyLabels[keyLabels.length - 1], originX + (keyWidth + keyGap) * 3,
                originY + (keyHeight + keyGap) * 7, ScaleUtil.scale(154), keyHeight);
        keyItems.add(deleteItem);
    }

    /**
     * Forwards the callback to every item view; the items exist from construction, so this can be
     * called any time afterwards.
     */
    public void setKeySelectedCallback(final KeyBoardView.KeySelectedCallback callback) {
        for (int i = 0; i < itemViews.size(); i++) {
            itemViews.get(i).setKeySelectedCallback(callback);
        }
    }

    /**
     * Returns false when there are no item views, and otherwise true if any single key holds
     * focus.
     */
    public boolean hasItemFocus() {
        if (itemViews == null || itemViews.size() <= 0) {
            return false;
        }
        for (FullKeyBoardItemView item : itemViews) {
            if (item.hasFocus()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only records the key; the event is always passed on to normal dispatch.
        if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
            rightKeyPressed = true;
        } else {
            rightKeyPressed = false;
        }
        return super.dispatchKeyEvent(event);
    }

    public void setOnLeaveLeftKeyBoardListener(ResultCallback callback) {
        leaveLeftListener = callback;
    }

    /**
     * Moves focus to the A key; needs a FocusManagerLayout ancestor, because findFocusManager
     * returns null when there is none.
     */
    public void setMFocus() {
        findFocusManager().setFocusedView(itemViews.get(0), 0);
    }

    // Returns the nearest FocusManagerLayout ancestor, or null if there is none
    public FocusManagerLayout findFocusManager() {
        FocusManagerLayout focusManagerLayout = null;
        ViewParent viewGroup = getParent();

        // Checks the current parent, stops at the top of the chain, then checks the next parent
        // up; the test after the loop repeats the check on wherever the loop stopped.
        while (true) {
            if (viewGroup instanceof FocusManagerLayout) {
                focusManagerLayout = (FocusManagerLayout) viewGroup;
                break;
            }
            if (viewGroup == null) {
                break;
            }
            viewGroup = viewGroup.getParent();
            if (viewGroup instanceof FocusManagerLayout) {
                focusManagerLayout = (FocusManagerLayout) viewGroup;
                break;
            }
        }

        if (viewGroup instanceof FocusManagerLayout) {
            focusManagerLayout = (FocusManagerLayout) viewGroup;
        }

        return focusManagerLayout;
    }
}
