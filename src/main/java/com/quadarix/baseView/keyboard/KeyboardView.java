/*
 * Draws an on-screen search keyboard in one of two layouts: a 3-column T9 pad or a 6-column grid
 * of letters and digits. The choice comes from the static isT9 flag, which every instance shares.
 * buildKeys adds one KeyView per key to keyContainer, so a key's child index is also its focus
 * index and fixes its row and column through calcTop and calcLeft. dispatchKeyEvent moves focus
 * with the D-pad, opens a PopupWindow to pick a letter from a multi-letter T9 key, and reports key
 * choices and focus leaving through KeyboardListener. It returns false when focus leaves the
 * keyboard.
 */
package com.quadarix.baseView.keyboard;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadarix.helper.AppConfig;
import com.quadarix.helper.Logger;
import com.quadarix.helper.ScreenAdapter;
import com.quadarix.kids.R;

import java.util.ArrayList;
import java.util.List;

public class KeyboardView extends RelativeLayout {
    private String[] qwertyKeys;
    private List<String[]>        groups;
    /**
     * Number of children in keyContainer: 12 for T9 (nine groups, delete, zero and the type key)
     * and 38 for the grid (36 characters plus two special keys).
     */
    private int                   keyCount;
    /**
     * Keys per row: index / columns gives the row and index % columns the column.
     */
    private int                   columns;
    private int                   t9KeyWidth = ScreenAdapter.scale(156);
    private int                   t9KeyHeight = ScreenAdapter.scale(104);
    private int                   qwertyKeyWidth = ScreenAdapter.scale(92);
    private int                   qwertyKeyHeight = ScreenAdapter.scale(98);
    private int                   keyGap = ScreenAdapter.scale(8);
    /**
     * Non-null only while a T9 letter popup is open; the D-pad keys then act on the popup instead
     * of the keys.
     */
    private PopupWindow           popup;
    private int                   popupFocus;//弹出的键盘焦点
    private int                   lastPopupFocus;//上一次弹出键盘的焦点
    private int                   focusIndex;//目前的焦点
    /**
     * moveFocus copies this into focusIndex, so it must be set before every moveFocus call.
     */
    private int                   targetIndex;//下一次的焦点
    private KeyboardListener keyListener;
    private boolean               initialFocus;//是否还需设置初始焦点
    private RelativeLayout keyContainer;
    /**
     * Focus index kept for each layout so that a rebuild starts from it. T9 starts at 1, the ABC
     * key.
     */
    private int                   t9FocusIndex;
    private int                   qwertyFocusIndex;
    /**
     * Static, so a change made through one instance changes the layout choice for all of them.
     */
    public static boolean         isT9 = AppConfig.getInstance().isT9Keyboard(); //键盘类型


    /**
     * Each constructor sets the same starting state before initView builds the keys; buildKeys
     * replaces columns 3 with 6 for the grid.
     */
    public KeyboardView(Context context) {
        super(context);
        columns = 3;
        t9FocusIndex = 1;
        qwertyFocusIndex = 0;
        initialFocus = true;
        initView();
    }
    public KeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        columns = 3;
        t9FocusIndex = 1;
        qwertyFocusIndex = 0;
        initialFocus = true;
        initView();
    }

    public KeyboardView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        columns = 3;
        t9FocusIndex = 1;
        qwertyFocusIndex = 0;
        initialFocus = true;
        initView();
    }

    /**
     * Places the grid's delete key (num 0) and its second special key (num 1) on one row below the
     * characters, at left scale(257*num - 17) and top scale(350).
     */
    private RelativeLayout.LayoutParams createSpecialParams(int num){
        RelativeLayout.LayoutParams params =new RelativeLayout.LayoutParams(ScreenAdapter.scale(1119-963),ScreenAdapter.scale(98));
        params.setMargins(ScreenAdapter.scale(257*num-17),ScreenAdapter.scale(350),0,0);
        Log.d("keyboard", "position ----" + params.topMargin);
        return params;
    }

    private RelativeLayout.LayoutParams createKeyParams(int index, int keyWidth, int keyHeight){
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(keyWidth, keyHeight);
        params.setMargins(calcLeft(index,keyWidth), calcTop(index,keyHeight), 0, 0);
        Log.d("keyboard","position ----"+params.topMargin);
        return params;
    }
    /**
     * Rows overlap by scale(37) and are shifted up by scale(21). With the same keyHeight, two
     * indices give the same result only when they share a row, and the D-pad code relies on this.
     * For example, grid index 13 is in row 2.
     */
    private int calcTop(int index,int keyHeight){
        return (index/columns)*(keyHeight-ScreenAdapter.scale(37))-ScreenAdapter.scale(21);
    }

    public void initView (){
        this.setClipChildren(false);
        buildKeys();
    }

    /**
     * Moves the highlight from oldIndex to newIndex, then sets focusIndex from targetIndex rather
     * than newIndex; every caller passes targetIndex as newIndex.
     */
    public void moveFocus(int oldIndex, int newIndex){
        KeyView oldView = (KeyView)keyContainer.getChildAt(oldIndex);
        KeyView keyView = (KeyView)keyContainer.getChildAt(newIndex);
        String[] oldValue = oldView.values;
        String[] newValue = keyView.values;
        //当前焦点隐藏，新焦点显示
        oldView.setFocused(false);
        keyView.setFocused(true);
        focusIndex = targetIndex;
    }

    /**
     * 计算按键的左边距
     */
    public int calcLeft(int targetIndex, int keyWidth){
        // Columns step by keyWidth - scale(28), so neighbouring keys overlap, and the first column
        // starts at -scale(17). For example, grid index 8 is column 2.
        return (targetIndex % columns)*(keyWidth-ScreenAdapter.scale(28))-ScreenAdapter.scale(17);
    }

    public void buildKeys(){

        keyContainer = new RelativeLayout(getContext());

        // The container is tall enough for seven grid rows, whichever layout is built.
        RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,(qwertyKeyHeight+keyGap)*7);

        keyContainer.setLayoutParams(containerParams);

        keyContainer.setId(6401);
        if(isT9){
            initT9Groups();
            // T9 children: the groups at 0..8, delete at 9, zero at 10 and the type key at 11,
            // giving three rows of three keys plus one bottom row.
            keyCount = groups.size() + 3;
            for(int i = 0; i < groups.size(); i++){
                // focusIndex is reset to the saved T9 index on each pass. Only while initialFocus
                // is still true, which is the first build, is that key created highlighted.
                focusIndex = t9FocusIndex;
                KeyView keyView;
                if(initialFocus && i == focusIndex){
                    initialFocus = false;
                    keyView = new KeyView(getContext(),
                            groups.get(i), true, R.drawable.search_page_keypad_t9_focus, R.drawable.search_page_keypad_t9_normal, 0,true);
                    keyView.setFocused(true);
                }else{
                    keyView = new KeyView(getContext(),
                            groups.get(i), false,R.drawable.search_page_keypad_t9_focus, R.drawable.search_page_keypad_t9_normal, 0,true);
                }
                keyContainer.addView(keyView, createKeyParams(i, t9KeyWidth, t9KeyHeight));
            }

            // Null values with type 1 mark the delete key; ENTER on a key with null values sends
            // only its type.
            KeyView delView = new KeyView(getContext(),
                    null, false, R.drawable.search_page_keypad_t9_focus, R.drawable.search_page_keypad_t9_normal, 1,true);
            keyContainer.addView(delView, createKeyParams(groups.size(), t9KeyWidth, t9KeyHeight));

            String[] zero = {"0"};
            KeyView zeroView = new KeyView(getContext(),zero,false,
                    R.drawable.search_page_keypad_t9_focus, R.drawable.search_page_keypad_t9_normal,0,true);
            keyContainer.addView(zeroView, createKeyParams(groups.size() + 1, t9KeyWidth, t9KeyHeight));

            KeyView keypadTypeView = new KeyView(getContext(),
                    null,false,R.drawable.search_page_keypad_t9_focus,R.drawable.search_page_keypad_t9_normal,2,true);
            keyContainer.addView(keypadTypeView, createKeyParams(groups.size() + 2, t9KeyWidth, t9KeyHeight));
        }else{
            // The grid uses six columns, overriding the constructor's 3.
            columns=6;
            initQwertyKeys();
            // Grid children: the characters at 0..35 (six rows of six), delete at 36 and the
            // type-2 key at 37, both on the row set by createSpecialParams.
            keyCount = qwertyKeys.length + 2;
            for(int i=0;i<qwertyKeys.length;i++) {
                focusIndex = qwertyFocusIndex;
                KeyView qwertyView;
                if(initialFocus && i == focusIndex){
                    initialFocus = false;
                    qwertyView = new KeyView(getContext(),
                            new String[]{qwertyKeys[i]}, true, R.drawable.qwerty_keyitem_focus, R.drawable.qwerty_keyitem_normal, 0,false);
                    qwertyView.setFocused(true);
                }else{
                    qwertyView = new KeyView(getContext(),
                            new String[]{qwertyKeys[i]}, false,R.drawable.qwerty_keyitem_focus, R.drawable.qwerty_keyitem_normal, 0,false);
                }
                keyContainer.addView(qwertyView, createKeyParams(i, qwertyKeyWidth, qwertyKeyHeight));
            }

            //删除
            KeyView delView = new KeyView(getContext(),
                    null, false, R.drawable.search_page_keypad_t9_focus, R.drawable.search_pager_qwerty_del_normal, 1,true);
            keyContainer.addView(delView, createSpecialParams(0));
            KeyView aView = new KeyView(getContext(),
                   null, false, R.drawable.search_page_keypad_t9_focus, R.drawable.search_pager_qwerty_del_normal, 2,true);
            keyContainer.addView(aView, createSpecialParams(1));

        }

        addView(keyContainer);
    }

    /**
     * One group per key 1–9. A group with more than one value opens the letter popup on ENTER,
     * while key 1 sends its digit directly.
     */
    public void initT9Groups(){
        groups = new ArrayList<String[]>();
        String[] key1 = {"1"};
        String[] key2 = {"A","B","C", "2"};
        String[] key3 = {"D","E","F","3"};
        String[] key4 = {"G","H","I","4"};
        String[] key5 = {"J", "K", "L", "5"};
        String[] key6 = {"M", "N", "O", "6"};
        String[] key7 = {"P", "Q", "R", "S", "7"};
        String[] key8 = {"T", "U", "V", "8"};
        String[] key9 = {"W", "X", "Y", "Z", "9"};

        groups.add(key1);
        groups.add(key2);
        groups.add(key3);
        groups.add(key4);
        groups.add(key5);
        groups.add(key6);
        groups.add(key7);
        groups.add(key8);
        groups.add(key9);
    }

    public void initQwertyKeys(){
        qwertyKeys = new String[]{"A", "B", "C", "D", "E", "F","G", "H", "I", "J", "K", "L",
                "M","N","O","P","Q","R","S","T","U","V","W","X","Y","Z",
                 "1","2","3","4","5","6","7","8","9","0"};
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent keyEvent) {
        // Only key-down events act; key-up is consumed with no effect.
        if (keyEvent.getAction() == KeyEvent.ACTION_UP) {
            return true;
        }
        int eventCode = keyEvent.getKeyCode();
        switch (eventCode){
            case KeyEvent.KEYCODE_DPAD_UP:{
                // With a popup open, UP or DOWN only closes it and resets the popup focus.
                if(popup != null){
                    popup.dismiss();
                    popup = null;
                    popupFocus = 0;
                    lastPopupFocus = 0;
                    return true;
                }
                // Moving up from the top row wraps to the bottom row. T9 focus 1 goes to 1 + 9 =
                // 10, the zero key; grid focus 2 goes to 2 + 30 = 32.
                targetIndex = focusIndex - columns;
                if(targetIndex < 0){
                    //第一行向上时跳到最后一行
                    if(isT9){
                        targetIndex = focusIndex + columns * 3;
                    }else{
                        targetIndex = focusIndex + columns * 5;
                    }
                }else if(!isT9){
                    if(focusIndex == qwertyKeys.length){
                        targetIndex = qwertyKeys.length - 6;
                    }
                    if(focusIndex == qwertyKeys.length + 1){
                        targetIndex = qwertyKeys.length - 3;
                    }
                }
                moveFocus(focusIndex, targetIndex);
                return true;
            }
            case KeyEvent.KEYCODE_DPAD_DOWN:{
                if(popup != null){
                    popup.dismiss();
                    popupFocus = 0;
                    lastPopupFocus = 0;
                    popup = null;
                    return true;
                }
                targetIndex = focusIndex + columns;
                if(!isT9){
                    // The bottom character row maps down onto the special row: indices 30–32 go to
                    // delete (36) and 33–35 go to key 37.
                    if(focusIndex >= qwertyKeys.length - 6 && focusIndex < qwertyKeys.length){
                        if(focusIndex < qwertyKeys.length - 3)
                        targetIndex = qwertyKeys.length;
                        else targetIndex = qwertyKeys.length+1;

                    }
                    // DOWN from the special row leaves the keyboard: the listener is told, the key
                    // loses its highlight, and the index is saved in qwertyFocusIndex.
                    if(focusIndex == qwertyKeys.length||focusIndex==qwertyKeys.length+1){
                        if(keyListener != null){
                            keyListener.onFocusLeave(FocusDirection.DOWN);
                        }
                        ((KeyView)keyContainer.getChildAt(focusIndex)).setFocused(false);
                        qwertyFocusIndex = focusIndex;
                        return false;
                    }

                }
                // A target past the last child leaves the keyboard downward. In T9 this is any
                // DOWN from the bottom row, since 9–11 give 12–14.
                if(targetIndex < keyCount){
                    moveFocus(focusIndex, targetIndex);
                    return true;
                }else{
                    if(keyListener != null){
                        keyListener.onFocusLeave(FocusDirection.DOWN);
                    }
                    t9FocusIndex = focusIndex;
                    setFocus(false);
                    Logger.log("KeyboardView", "下边失去焦点", 1);
                    return false;
                }
            }
            case KeyEvent.KEYCODE_DPAD_LEFT:{
                // Left in an open popup steps back one letter, wrapping from the first value to
                // the last.
                if(popup != null){
                    KeyPopupView popupView = (KeyPopupView)popup.getContentView();
                    popupFocus = lastPopupFocus - 1;
                    if(popupFocus < 0){
                        popupFocus = popupView.values.length -1;
                    }
                    popupView.setFocusPosition(popupFocus);
                    popup.setContentView(popupView);
                    lastPopupFocus = popupFocus;
                    return true;
                }else{
                    targetIndex = focusIndex - 1;
                    // Left from index 0 wraps to the end of the first row, columns - 1.
                    if(targetIndex < 0){
                        targetIndex = columns - 1;
                    }else{
                        // In the grid, delete (36) wraps left to key 37.
                        if(!isT9 && focusIndex == qwertyKeys.length)
                            targetIndex = qwertyKeys.length + 1;
                        else if(calcTop(focusIndex,qwertyKeyHeight)>calcTop(targetIndex, qwertyKeyHeight)){
                            targetIndex = focusIndex + columns - 1;
                        }
                    }
                    moveFocus(focusIndex, targetIndex);
                    return true;
                }
            }
            case KeyEvent.KEYCODE_DPAD_RIGHT:{
                if(popup != null){
                    KeyPopupView popupView = (KeyPopupView)popup.getContentView();
                    popupFocus = lastPopupFocus + 1;
                    // Right in an open popup steps forward one letter, wrapping from the last
                    // value to the first.
                    if(popupFocus > popupView.values.length-1 ){
                        popupFocus = 0;
                    }
                    popupView.setFocusPosition(popupFocus);
                    popup.setContentView(popupView);
                    lastPopupFocus = popupFocus;
                    return true;
                }else{
                    targetIndex = focusIndex + 1;
                    if(isT9){
                        // Right only moves within a row. From a row's last key, focus leaves the
                        // keyboard and the listener is told, with DOWN as the direction.
                        if(calcTop(targetIndex, t9KeyHeight) == calcTop(focusIndex, t9KeyHeight)){
                            moveFocus(focusIndex, targetIndex);
                            return true;
                        }else{
                            if(keyListener != null){
                                keyListener.onFocusLeave(FocusDirection.DOWN);
                            }
                            Logger.log("KeyboardView", "右边失去焦点", 1);
                            return false;
                        }
                    }else{
                        // Key 37 ends the special row, so right leaves the keyboard from there;
                        // delete (36) moves right to 37 because they share a row.
                        if(focusIndex == qwertyKeys.length+1){
                            if(keyListener != null){
                                keyListener.onFocusLeave(FocusDirection.DOWN);
                            }
                            Logger.log("KeyboardView", "右边失去焦点", 1);
                            return false;
                        }
                        if(calcTop(targetIndex,qwertyKeyHeight)==calcTop(focusIndex,qwertyKeyHeight)){
                            moveFocus(focusIndex,targetIndex);
                            return true;
                        }else {
                            if(keyListener != null){
                                keyListener.onFocusLeave(FocusDirection.DOWN);
                            }
                            Logger.log("KeyboardView", "右边失去焦点", 1);
                            return false;
                        }
                    }
                }
            }
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:{
                // Zero width means the keyboard is not laid out yet, so the key is not handled.
                if(getWidth() == 0) return false;
                KeyView keyView = (KeyView) keyContainer.getChildAt(focusIndex);
                String[] values = keyView.values;
                int type = keyView.type;
                if(values != null){
                    if(isT9){
                        // A single-value T9 key (1 or 0) sends its value at once.
                        if(values.length == 1){
                            Logger.log("KeyboardView", "keyValue:" + values[0], 1);
                            if(keyListener != null){
                                keyListener.onKey(values[0],type);
                            }
                        }else{
                            // The first ENTER on a letter group opens the popup; the next ENTER
                            // sends the letter at popupFocus and closes it.
                            if(popup == null){
                                KeyPopupView popView = new KeyPopupView(getContext(), values);
                                popup = new PopupWindow(popView, popView.popupWidth, popView.popupHeight);
                                // Centres the popup horizontally over the key. The y offset lifts
                                // it from below the anchor by the key height plus half the height
                                // difference, which centres it vertically on the key. The key at
                                // index 6 (PQRS7) is nudged right by scale(25).
                                int xOff = -((popView.popupWidth - t9KeyWidth) / 2);
                                if(focusIndex == 6){
                                    xOff += ScreenAdapter.scale(25);
                                }
                                popup.showAsDropDown(keyView, xOff, -((popView.popupHeight - t9KeyHeight) / 2 + t9KeyHeight));
                            }else{
                                KeyPopupView popView = (KeyPopupView)popup.getContentView();
                                // popupFocus is a child index in the popup; it returns to 0 each
                                // time the popup closes.
                                TextView popView1 = (TextView) popView.getChildAt(popupFocus);
                                String keyValue = (String) popView1.getText();
                                Logger.log("KeyboardView", "keyValue:" + keyValue, 1);
                                if(keyListener != null){
                                    keyListener.onKey(keyValue, type);
                                }
                                popup.dismiss();
                                popup = null;
                                popupFocus = 0;
                                lastPopupFocus = 0;
                            }
                        }
                    }else{
                        // Grid keys always hold one value and send it directly.
                        Logger.log("KeyboardView", "keyValue:" + values[0], 1);
                        if(keyListener != null){
                            keyListener.onKey(values[0],type);
                        }
                    }
                }else{
                    // The special keys have null values, so only their type is sent: 1 for delete,
                    // 2 for the other key.
                    Logger.log("KeyboardView", "type:" + type, 1);
                    if(keyListener != null){
                        keyListener.onKey(null, type);
                    }

                }
                return true;
            }
            case KeyEvent.KEYCODE_BACK: {
                // BACK closes an open popup; otherwise the key is left for the caller.
                if (popup != null) {
                    popup.dismiss();
                    popup = null;
                    popupFocus = 0;
                    lastPopupFocus = 0;
                    return true;
                }
                return false;
            }
            default:
                break;
        }
        return false;
    }

    public boolean getKeyPadTypeIsT9() {
        return isT9;
    }

    public void setFocus(boolean hasFocus){
        if(hasFocus){
            // Focus index 0 is first moved to the last character key, index 35 in the grid, before
            // the key is highlighted.
            if(focusIndex==0) focusIndex=qwertyKeys.length-1;
            ((KeyView)keyContainer.getChildAt(focusIndex)).setFocused(true);
        }else{
            ((KeyView)keyContainer.getChildAt(focusIndex)).setFocused(false);
        }
    }

    public void setKeyBoardViewListener(KeyboardListener keyListener) {
        this.keyListener = keyListener;
    }

    public void setKeyboardType(boolean isT9) {
        // Sets the shared static flag, resets columns and rebuilds the keys. initialFocus is
        // already false after the first build, so the rebuilt keys are not created highlighted,
        // though focusIndex is still restored from the saved index for that layout.
        KeyboardView.isT9 = isT9;
        if(isT9){
            columns = 3;
        }else{
            columns = 6;
        }
        removeAllViews();
        initView();
    }
}
