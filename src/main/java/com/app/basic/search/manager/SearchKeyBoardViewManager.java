/*
 * Turns key presses on an on-screen keyboard into associate-word requests. A text watcher on the
 * result field debounces changes by 500 ms before sending a request. The keyboard reports which
 * key and which layout it left from. dispatchKeyEvent uses that report to decide whether a right
 * press moves focus to the next panel or stays in the keyboard. The typed keyword is saved to a
 * Bundle; it is written back into the field on the next setData, without starting a new search.
 */
package com.app.basic.search.manager;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;

import com.app.basic.R;
import com.app.basic.search.keyboard.KeyBoardView;
import com.app.basic.search.request.SearchRequests;
import com.app.basic.search.statistics.ResultCallback;
import com.telvino.lib.uisdk.widget.FocusTextView;
import com.lib.core.CoreInitializer;
import com.lib.trans.event.EventParams;
import com.lib.trans.page.bus.BasePage;
import com.lib.util.DeviceInfo;

public class SearchKeyBoardViewManager extends BasePage {
    public final static String WORDS_KEY = "search_key_board_words";
    public static final String VIEW_TYPE_KEY = "viewType";
    // UI对象
    private KeyBoardView keyBoardView;
    private FocusTextView resultView;
    //其他标志
    private boolean suppressTextChange;
    private boolean fullKeyboard;
    /**
     * Set by onRevertBundle so the next setData writes the saved keyword back into the field.
     */
    private boolean pendingRestore;
    private Handler handler;
    private String currentKeyWord;
    private int viewType;
    private String inputData;
    /**
     * Index and layout name of the key last left, as reported through leaveLeftListener.
     */
    private int keyIndex = 0;
    private String keyBoardStatus = "digitKeyBoardView";
    //跳转属性
    private boolean keyBoardRightMove = false;

    public void setRouteSearchKeyword(String searchKeyword) {
        if (!TextUtils.isEmpty(searchKeyword)) {
            // The keyword is upper-cased before it is shown. The suppress flag is not set here, so
            // a text change raised by this call is searched like typed input.
            keyBoardView.setResultViewStatus(searchKeyword.toUpperCase());
        }
    }

    public String getCurrentKeyWord() {
        return currentKeyWord;
    }

    public void setViewVisibility(boolean show) {
        if (show) {
            keyBoardView.setVisibility(View.VISIBLE);
        } else if (!show) {
            keyBoardView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 接口请求回调
     */
    private EventParams.Feedback requestCallback = new EventParams.Feedback() {
        @Override
        public <T> void processFeedback(int requestId, String tag, boolean requested, T param) {
            if (requested) {
                // Every completed request is forwarded with code 512, whether or not the payload
                // is null.
                listener.handleViewManager(getViewManagerId(), 512, param);
            }
        }
    };
    /**
     * 输入框Text改变回调
     */
    private final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The keyword is recorded even when the change is skipped, so getCurrentKeyWord always
            // matches the field.
            currentKeyWord = s.toString();
            if (suppressTextChange) {
                suppressTextChange = false; // 忽略此次变更
                return;
            }
            // Typing turns off leaving the keyboard with right, until setIsKeyBoardRightMove
            // allows it again.
            setIsKeyBoardRightMove(false);
            handler.removeCallbacks(searchRunnable);
            // Any pending search is removed first, so only the last change within 500 ms sends a
            // request.
            handler.postDelayed(searchRunnable, 500L);
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };
    /**
     * 接口请求
     */
    private Runnable searchRunnable = new Runnable() {
        @Override
        public void run() {
            // Code 768 with the keyword is sent every time. An empty keyword sends code 256 and no
            // request.
            listener.handleViewManager(getViewManagerId(), 768, currentKeyWord);
            if (currentKeyWord.length() > 0) {
                SearchRequests.requestAssociate(currentKeyWord, inputData, requestCallback);
            } else {
                listener.handleViewManager(getViewManagerId(), 256, null);
            }
        }
    };

    @Override
    public void bindView(View view) {
        keyBoardView = (KeyBoardView) view;
        resultView = (FocusTextView) view.findViewById(R.id.search_keyboard_searchresult);
        resultView.addTextChangedListener(textWatcher);
        keyBoardView.setOnLeaveLeftKeyBoardListener(leaveLeftListener);
        // A stored viewType of 0 picks the small keyboard in setData; any other value picks the
        // full one.
        viewType = (int) CoreInitializer.getStorageManager().getSharedPreferenceData(VIEW_TYPE_KEY, 0, 2);
        // Uses the shared main handler, so the debounced search runs on the main thread.
        handler = DeviceInfo.getMainHandler();
    }

    @Override
    public <T> void setData(T data) {
        // The data is cast to String and sent with every associate request.
        inputData = (String) data;

        if (pendingRestore) {
            pendingRestore = false;
            // If this write raises onTextChanged, the flag makes the watcher skip it, so the
            // restored keyword does not start a new search.
            suppressTextChange = true;
            keyBoardView.setResultViewStatus(currentKeyWord);
            suppressTextChange = false;
        }
        //根据viewType切换键盘类型
        if (viewType == 0) {
            fullKeyboard = false;
        } else {
            fullKeyboard = true;
        }
        keyBoardView.setKeyBoardStatus(fullKeyboard);
    }

    public void setHotTextInfo(String text) {
        // Empty text is ignored. Otherwise the next text change, the one caused by this write, is
        // skipped, so hot text does not start an associate search.
        if (!TextUtils.isEmpty(text)) {
            suppressTextChange = true;
            keyBoardView.setResultViewStatus(text);
        }
    }

    //拥有焦点
    public boolean hasMFocus() {
        return keyBoardView.hasKeyBoardFocus();
    }

    //是否全键盘
    public boolean isFullKeyboard() {
        return keyBoardView.isFullKeyboard;
    }

    //初始获取焦点
    public void setMFocus() {
        keyBoardView.setMFocus();
    }

    public String getKeyBoardStatus() {
        return keyBoardStatus;
    }

    /**
     * 离开键盘时记录按键位置与键盘状态
     */
    ResultCallback leaveLeftListener = new ResultCallback() {
        @Override
        public void onResult(int index, String message) {
            keyIndex = index;
            keyBoardStatus = message;
        }
    };
    //界面跳转保存恢复

    @Override
    public <T> void onSaveBundle(T saveData) {
        super.onSaveBundle(saveData);
        ((Bundle) saveData).putString(WORDS_KEY, currentKeyWord);
    }

    @Override
    public <T> void onRevertBundle(T saveData) {
        super.onRevertBundle(saveData);
        // This only marks a pending restore; the keyword is written into the field in the next
        // setData, once the view is ready.
        pendingRestore = true;
        Bundle bundle = (Bundle) saveData;
        viewType = (int) CoreInitializer.getStorageManager().getSharedPreferenceData(VIEW_TYPE_KEY, 0, 2);
        currentKeyWord = bundle.getString(WORDS_KEY);
    }

    boolean allHotViewShown;

    public void setAllHotViewShow(boolean isShow) {
        allHotViewShown = isShow;
    }
    //按键事件

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean intercept = false;
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
                // After the all-hot view has been shown, the first right press only clears that
                // state. If the keyboard was left from "fullKeyButton" it also moves focus, and it
                // returns false without passing the key to the keyboard.
                if (allHotViewShown) {
                    allHotViewShown = false;
                    if ("fullKeyButton".equals(keyBoardStatus)) {
                        listener.handleViewManager(SearchPageManager.ACTION_FOCUS, 256, "fullKeyButton");
                    }
                    return intercept;
                }
                if (keyBoardRightMove) {
                    if ("digitKeyBoardView".equals(keyBoardStatus)) {
                        // In the digit layout, focus leaves only from keys whose index plus one is
                        // a multiple of 3. Index 5, for example, gives 6 % 3 == 0 and leaves;
                        // index 4 does not.
                        if ((keyIndex + 1) % 3 == 0) {
                            listener.handleViewManager(SearchPageManager.ACTION_FOCUS, 256, null);
                            return true;
                        }
                    } else if ("fullKeyBoardView".equals(keyBoardStatus)) {
                        // In the full layout, focus leaves from indices below 35 where index plus
                        // one is a multiple of 5 (4, 9, … 34), and also from index 37.
                        if (keyIndex < 35 && (keyIndex + 1) % 5 == 0) {
                            listener.handleViewManager(SearchPageManager.ACTION_FOCUS, 256, null);
                            return true;
                        } else if (keyIndex == 37) {
                            listener.handleViewManager(SearchPageManager.ACTION_FOCUS, 256, null);
                            return true;
                        }
                    } else if ("fullKeyButton".equals(keyBoardStatus)) {
                        listener.handleViewManager(SearchPageManager.ACTION_FOCUS, 256, "fullKeyButton");
                        return true;
                    }
                }
            }
        }
        // All other keys, and right presses that do not leave the keyboard, are handled by the
        // keyboard view itself.
        return keyBoardView.dispatchKeyEvent(event);
    }

    public void setIsKeyBoardRightMove(boolean canMove) {
        this.keyBoardRightMove = canMove;
    }
}
