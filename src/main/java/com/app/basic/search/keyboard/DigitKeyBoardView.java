/*
 * Builds a 3×4 phone-style digit keypad of DigitKeyBoardItemView children and routes their clicks.
 * initViews fills keyLabels, derives one KeyItem per label with its grid position, then creates
 * and places one child per item, all sharing one click listener. Clicks on 1, 0, clear and delete
 * go straight to the KeySelectedCallback with a code and the label. Letter keys instead position
 * and show the FiveKeyView found under keyBoardRoot. setKeyBoardRoot must be called before letter
 * keys are clicked or setMFocus is used.
 */
package com.app.basic.search.keyboard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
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

/**
 * 数字键盘
 */
public class DigitKeyBoardView extends FocusRelativeLayout {

    /**
     * Parallel lists indexed by key position: keyLabels, keyItems and keyViews all hold element i
     * for the same key.
     */
    private List<KeyItem> keyItems;
    private int keyWidth = ScaleUtil.scale(128);
    private int keyHeight = ScaleUtil.scale(128);
    private int keyMargin = ScaleUtil.scale(8);

    /**
     * Passed to KeySelectedCallback to say which action a selection is.
     */
    private static final int CODE_DIGIT = 1001;//数字
    private static final int CODE_DELETE = 1002;//删除
    private static final int CODE_CLEAR = 1003;//清空

    private KeyBoardView keyBoardRoot;
    private DigitKeyBoardItemView.OnKeyItemClickListener itemClickListener;

    private List<String[]> keyLabels;
    private List<DigitKeyBoardItemView> keyViews;
    private KeyBoardView.KeySelectedCallback keySelectedCallback;

    private static final int INDEX_ONE = 0;
    private static final int INDEX_TWO = 1;
    private static final int INDEX_THREE = 2;

    private static final int INDEX_ZERO = 9;
    private static final int INDEX_CLEAR = 10;
    private static final int INDEX_DELETE = 11;

    private FiveKeyView fiveKeyView;

    /**
     * Recomputed on each letter-key click, from the key's placement plus popupOffsetY and 10 px.
     */
    private int popupLeft = 0;
    private int popupTop = 0;
    private int popupOffsetY = ScaleUtil.scale(217);

    public DigitKeyBoardView(Context context) {
        super(context);
        init(context);
    }

    public DigitKeyBoardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DigitKeyBoardView(Context context, AttributeSet attrs, int styleRes) {
        super(context, attrs, styleRes);
        init(context);
    }

    private void init(Context context) {
        initViews();
    }

    /**
     * buildKeyLabels must run first, because layoutKeyItems reads keyLabels to make one KeyItem
     * per label.
     */
    private void initViews() {
        keyViews = new ArrayList<DigitKeyBoardItemView>();
        keyItems = new ArrayList<KeyItem>();
        keyLabels = new ArrayList<String[]>();
        //初始化键盘按键数据
        buildKeyLabels();
        layoutKeyItems();
        itemClickListener = new DigitKeyBoardItemView.OnKeyItemClickListener() {
            @Override
            public void onItemClick(String[] keyValue, int keyIndex) {
                onKeyClick(keyIndex, keyValue);
            }
        };
        for (int i = 0; i < keyItems.size(); i++) {
            // Each child is positioned absolutely through its left and top margins, taken from its
            // KeyItem.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.width = keyItems.get(i).getWidth();
            params.height = keyItems.get(i).getHeight();
            params.leftMargin = keyItems.get(i).getX();
            params.topMargin = keyItems.get(i).getY();

            DigitKeyBoardItemView childView = new DigitKeyBoardItemView(getContext(), i, keyItems.get(i));
            childView.setBackgroundDrawable(ResManager.getInstance().getDrawable(R.drawable.search_digitkey_normal));
            childView.setFocusable(true);
            childView.setOnKeyItemClickListener(itemClickListener);
            // The top row points "up" at itself, so focus stays put there. The bottom row (0,
            // clear, delete) sends "down" to search_digit_keyboard_layout.
            switch (i) {
                case INDEX_ONE:
                    childView.setId(R.id.keyboard_digitkey_firstkey);
                    childView.setNextFocusUpId(R.id.keyboard_digitkey_firstkey);
                    break;
                case INDEX_TWO:
                    childView.setId(R.id.keyboard_digitkey_secondkey);
                    childView.setNextFocusUpId(R.id.keyboard_digitkey_secondkey);
                    break;
                case INDEX_THREE:
                    childView.setId(R.id.keyboard_digitkey_thirdkey);
                    childView.setNextFocusUpId(R.id.keyboard_digitkey_thirdkey);
                    break;
                case INDEX_ZERO:
                case INDEX_CLEAR:
                case INDEX_DELETE:
                    childView.setNextFocusDownId(R.id.search_digit_keyboard_layout);
                default:
                    break;
            }
            keyViews.add(childView);
            addView(childView, params);
            // Copied into a final local so the listener reports this key's own index.
            final int postion = i;
            childView.setOnFocusChangeListener(new OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // Fires on both gaining and losing focus, and always tags the result
                    // "digitKeyBoardView".
                    if (leaveLeftListener != null) {
                        leaveLeftListener.onResult(postion, "digitKeyBoardView");
                    }
                }
            });
        }
    }

    /**
     * Single-label keys report their one label with a code. Example: index 10 sends CODE_CLEAR
     * with "清空".
     */
    private void onKeyClick(int keyIndex, String[] keyValue) {
        switch (keyIndex) {
            case INDEX_ONE:
            case INDEX_ZERO:
                if (keySelectedCallback != null)
                    keySelectedCallback.onKeySelected(CODE_DIGIT, keyLabels.get(keyIndex)[0]);
                break;
            case INDEX_CLEAR:
                if (keySelectedCallback != null)
                    keySelectedCallback.onKeySelected(CODE_CLEAR, keyLabels.get(keyIndex)[0]);
                break;
            case INDEX_DELETE:
                if (keySelectedCallback != null)
                    keySelectedCallback.onKeySelected(CODE_DELETE, keyLabels.get(keyIndex)[0]);
                break;
            default:
                // The popup is looked up under keyBoardRoot, so that must be set first. A key
                // whose getLeft and getTop are both 136 places the popup at left 137 and top 136 +
                // popupOffsetY + 10.
                fiveKeyView = (FiveKeyView) keyBoardRoot.findViewById(R.id.pop_fivekey_view);
                popupLeft = keyViews.get(keyIndex).getLeft() + 1;
                popupTop = keyViews.get(keyIndex).getTop() + popupOffsetY + 10;
                setFiveKeyViewLayout(fiveKeyView, popupLeft, popupTop);
                fiveKeyView.show(keyValue, keyViews.get(keyIndex));
                break;
        }
    }

    /**
     * The view must already have layout params, since their size is copied. The result is
     * RelativeLayout params with only the left and top margins set.
     */
    public void setFiveKeyViewLayout(View view, int l, int t) {
        ViewGroup.MarginLayoutParams margin = new ViewGroup.MarginLayoutParams(view.getLayoutParams());
        margin.setMargins(l, t, 0, 0);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(margin);
        view.setLayoutParams(layoutParams);
    }

    /**
     * 创建数字键盘数据
     */
    private void buildKeyLabels() {
        String[] keyOne = new String[]{"1"};
        String[] keyTwo = new String[]{"A", "B", "C", "2"};
        String[] keyThree = new String[]{"D", "E", "F", "3"};
        String[] keyFour = new String[]{"G", "H", "I", "4"};
        String[] keyFive = new String[]{"J", "K", "L", "5"};
        String[] keySix = new String[]{"M", "N", "O", "6"};
        String[] keySeven = new String[]{"P", "Q", "R", "S", "7"};
        String[] keyEight = new String[]{"T", "U", "V", "8"};
        String[] keyNigh = new String[]{"W", "X", "Y", "Z", "9"};
        String[] keyZero = new String[]{"0"};
        String[] keyClear = new String[]{"清空"};
        String[] keyDelete = new String[]{"删除"};
        keyLabels.add(keyOne);
        keyLabels.add(keyTwo);
        keyLabels.add(keyThree);
        keyLabels.add(keyFour);
        keyLabels.add(keyFive);
        keyLabels.add(keySix);
        keyLabels.add(keySeven);
        keyLabels.add(keyEight);
        keyLabels.add(keyNigh);
        keyLabels.add(keyZero);
        keyLabels.add(keyClear);
        keyLabels.add(keyDelete);
    }

    /**
     * 构造Keys布局
     */
    private void layoutKeyItems() {
        keyItems.clear();
        for (int i = 0; i < keyLabels.size(); i++) {
            KeyItem key = new KeyItem();
            key.setTexts(keyLabels.get(i));
            key.setWidth(keyWidth);
            key.setHeight(keyHeight);
            switch (i % 3) {
                case 0:
                    key.setX(0);
                    break;
                case 1:
                    key.setX(keyWidth + keyMargin);
                    break;
                case 2:
                    key.setX((keyWidth + keyMargin) * 2);
                    break;
                default:
                    break;
            }
            switch (i / 3) {
                case 0:
                    key.setY(0);
                    break;
                case 1:
                    key.setY(keyHeight + keyMargin);
                    break;
                case 2:
                    key.setY((keyHeight + keyMargin) * 2);
                    break;
                case 3:
                    key.setY((keyHeight + keyMargin) * 3);
                    break;
                default:
                    break;
            }
            keyItems.add(key);
        }
    }

    public void setKeySelectedCallback(KeyBoardView.KeySelectedCallback keySelectedCallback) {
        this.keySelectedCallback = keySelectedCallback;
    }

    public void setKeyBoardRoot(KeyBoardView keyBoardRoot) {
        this.keyBoardRoot = keyBoardRoot;
    }

    /**
     * True if any key holds focus. Focus elsewhere inside this view does not count.
     */
    public boolean hasFocusedKey() {
        if (null != keyViews && keyViews.size() > 0) {
            for (DigitKeyBoardItemView itemView : keyViews) {
                if (itemView.hasFocus()) {
                    return true;
                }
            }
        }
        return false;
    }

    private ResultCallback leaveLeftListener;
    /**
     * Set on every dispatched event, so it shows only whether the latest event, down or up, was
     * D-pad right.
     */
    boolean rightPressed;

    @Override
    public boolean dispatchKeyEvent(KeyEvent ev) {
        if (ev.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
            rightPressed = true;
        } else {
            rightPressed = false;
        }
        return super.dispatchKeyEvent(ev);
    }

    public void setOnLeaveLeftKeyBoardListener(ResultCallback leaveLeftListener) {
        this.leaveLeftListener = leaveLeftListener;
    }

    /**
     * Moves focus to key "1". This needs keyBoardRoot set and a FocusManagerLayout ancestor, or it
     * throws NullPointerException.
     */
    public void setMFocus() {
        findFocusManager().setFocusedView(keyViews.get(0), 0);
    }

    /**
     * Walks up from keyBoardRoot itself, and returns null if keyBoardRoot is unset or no
     * FocusManagerLayout is found.
     */
    public FocusManagerLayout findFocusManager() {
        ViewParent v = keyBoardRoot;
        while (null != v && !(v instanceof FocusManagerLayout)) {
            v = v.getParent();
        }
        if (v instanceof FocusManagerLayout)
            return (FocusManagerLayout) v;
        return null;
    }
}
