/*
 * Hosts a search keyboard panel that switches between a digit keyboard and a full keyboard and
 * mirrors their key presses into a text view. Both keyboards and the five-key popup report through
 * one shared KeySelectedCallback. That callback appends, deletes or clears text and toggles a
 * placeholder view that shows only while the text is empty. Two tab views switch keyboards through
 * setKeyBoardStatus, which also stores the choice in shared preferences and restyles the tabs.
 * isFullKeyboard records the active keyboard so the tab focus handlers can restore the right
 * highlight, and the back key deletes one character before it is allowed to leave the panel.
 */
package com.app.basic.search.keyboard;

import android.content.Context;
import android.graphics.Color;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;

import com.app.basic.R;
import com.app.basic.search.statistics.ResultCallback;
import com.app.basic.search.statistics.SearchStatistics;
import com.telvino.lib.uisdk.focus.FocusDrawable;
import com.telvino.lib.uisdk.focus.FocusParams;
import com.telvino.lib.uisdk.widget.FocusImageView;
import com.telvino.lib.uisdk.widget.FocusRelativeLayout;
import com.telvino.lib.uisdk.widget.FocusTextView;
import com.lib.core.CoreInitializer;
import com.lib.service.Logger;
import com.plugin.res.ResManager;

public class KeyBoardView extends FocusRelativeLayout {
    /**
     * Key type codes passed to KeySelectedCallback; any other code clears the text and shows the
     * placeholder.
     */
    private static final int KEY_INPUT = 1001;
    private static final int KEY_DELETE = 1002;
    /**
     * True while the full keyboard is visible; written only by initView and setKeyBoardStatus, and
     * read by the tab focus handlers to decide which tab keeps the selected background.
     */
    public boolean isFullKeyboard;
    private FocusTextView searchResultView;
    private FocusTextView normalResultView;
    private DigitKeyBoardView digitKeyBoard;
    private FullKeyBoardView fullKeyBoard;
    private FocusTextView digitTab;
    private FocusTextView fullTab;
    private FocusImageView searchIcon;
    /**
     * Notified with -1 and a tab name whenever either tab gains or loses focus, and handed on to
     * both keyboards; may be null, which every use here checks or tolerates.
     */
    private ResultCallback leaveLeftListener;
    private boolean rightKeyPressed;
    /**
     * Shared by the digit keyboard, the full keyboard and the five-key popup, so every input
     * source edits the same text view.
     */
    private final KeySelectedCallback keySelectedCallback = new KeySelectedCallback() {
        @Override
        public void onKeySelected(int keyType, String keyValue) {
            if (keyType == KEY_INPUT) {
                // Appending always leaves non-empty text, so the placeholder can be hidden without
                // checking the text.
                normalResultView.setVisibility(INVISIBLE);
                searchResultView.append(keyValue);
            } else if (keyType == KEY_DELETE) {
                String text = searchResultView.getText().toString();
                // The guard keeps delete on empty text from calling substring(0, -1); empty text
                // stays empty and the placeholder is shown again.
                if (text.length() > 0) {
                    // Drops the last character, e.g. "abc" becomes "ab"; "a" becomes "", after
                    // which setResultViewStatus shows the placeholder.
                    text = text.substring(0, text.length() - 1);
                }
                setResultViewStatus(text);
            } else {
                normalResultView.setVisibility(VISIBLE);
                searchResultView.setText("");
            }
        }
    };

    public interface KeySelectedCallback {
        void onKeySelected(int key, String value);
    }


    public KeyBoardView(Context context) {
        super(context);
        initView(context);
    }

    public KeyBoardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public KeyBoardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Inflates the layout into this view first, because every findViewById below depends on the
     * children it creates.
     */
    private void initView(Context context) {
        ResManager.getInstance().inflate(R.layout.search_keyboard_view, this, true);
        String background = "";
        if (!TextUtils.isEmpty(background)) this.setBackgroundColor(Color.parseColor(background));
        normalResultView = (FocusTextView) findViewById(R.id.search_keyboard_normal_result);
        searchResultView = (FocusTextView) findViewById(R.id.search_keyboard_searchresult);
        searchResultView.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Consumes every key event on the text view and sets TYPE_NULL on it, so text
                // changes come only through keySelectedCallback.
                searchResultView.setInputType(InputType.TYPE_NULL);
                return true;
            }
        });
        searchIcon = (FocusImageView) findViewById(R.id.search_keyboard_icon);
        searchIcon.setImageDrawable(ResManager.getInstance().getDrawable(R.drawable.search_icon_bar));

        digitKeyBoard = (DigitKeyBoardView) findViewById(R.id.search_digit_keyboard_view);
        digitKeyBoard.setKeySelectedCallback(keySelectedCallback);
        // leaveLeftListener is still null during construction; setOnLeaveLeftKeyBoardListener
        // passes the real listener to both keyboards later.
        digitKeyBoard.setOnLeaveLeftKeyBoardListener(leaveLeftListener);
        digitKeyBoard.setKeyBoardRoot(this);

        ((FiveKeyView) findViewById(R.id.pop_fivekey_view)).setKeySelectedCallback(keySelectedCallback);

        ((FiveKeyView) findViewById(R.id.pop_fivekey_view)).setKeyBoardRoot(this);

        fullKeyBoard = (FullKeyBoardView) findViewById(R.id.search_full_keyboard_view);
        fullKeyBoard.setKeySelectedCallback(keySelectedCallback);
        // The digit keyboard is the starting state; no preference is read here, and both tabs keep
        // the default background until setKeyBoardStatus runs.
        isFullKeyboard = false;

        digitTab = (FocusTextView) findViewById(R.id.search_digit_keyboard_layout);
        digitTab.setFocusPadding(25, 13, 25, 49);
        // Both tabs get the same focus scale and focus drawable, each through its own FocusParams
        // object.
        FocusParams focusParams = new FocusParams(1.1f, 1.1f, 0f, 1.0f);
        focusParams.setFocusDrawable(new FocusDrawable(ResManager.getInstance().getDrawable(R.drawable.search_keyboard_button_focused)));
        digitTab.setFocusParams(focusParams);
        digitTab.setBackgroundDrawable(ResManager.getInstance().getDrawable(R.drawable.search_keyboard_tab_bg_default));
        digitTab.setDrawFocusAboveContent(false);
        digitTab.setTextColor(ResManager.getInstance().getColor(R.color.white_60));
        // Pointing down-focus at the tab itself keeps DPAD_DOWN from moving focus off it.
        digitTab.setNextFocusDownId(R.id.search_digit_keyboard_layout);
        digitTab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches keyboards first and brightens this tab's text afterwards, because
                // setKeyBoardStatus resets both tabs to the dimmer colour.
                setKeyBoardStatus(false);
                digitTab.setTextColor(ResManager.getInstance().getColor(R.color.white));
                SearchStatistics.reportSwitchInputMethod("");
            }
        });
        digitTab.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // On focus loss the tab falls back to dim text, and keeps the selected background
                // only if it belongs to the active keyboard, which for this tab means
                // isFullKeyboard is false.
                if (hasFocus) {
                    digitTab.setTextColor(ResManager.getInstance().getColor(R.color.white));
                } else {
                    if (isFullKeyboard) {
                        digitTab.setTextColor(ResManager.getInstance().getColor(R.color.white_60));
                        digitTab.setBackgroundDrawable(ResManager.getInstance().getDrawable(R.drawable.search_keyboard_tab_bg_default));
                    } else {
                        digitTab.setTextColor(ResManager.getInstance().getColor(R.color.white_60));
                        digitTab.setBackgroundDrawable(ResManager.getInstance().getDrawable(R.drawable.search_keyboard_tab_bg_selected));
                    }
                }
                // Runs on focus gain and loss alike.
                if (leaveLeftListener != null) {
                    leaveLeftListener.onResult(-1, "digitKeyButton");
                }
            }
        });

        fullTab = (FocusTextView) findViewById(R.id.search_full_keyboard_layout);
        fullTab.setFocusPadding(25, 13, 25, 49);
        FocusParams focusParams2 = new FocusParams(1.1f, 1.1f, 0f, 1.0f);
        focusParams2.setFocusDrawable(new FocusDrawable(ResManager.getInstance().getDrawable(R.drawable.search_keyboard_button_focused)));
        fullTab.setFocusParams(focusParams2);
        fullTab.setBackgroundDrawable(ResManager.getInstance().getDrawable(R.drawable.search_keyboard_tab_bg_default));
        fullTab.setDrawFocusAboveContent(false);
        fullTab.setTextColor(ResManager.getInstance().getColor(R.color.white_60));
        fullTab.setNextFocusDownId(R.id.search_full_keyboard_layout);
        fullTab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setKeyBoardStatus(true);
                fullTab.setTextColor(ResManager.getInstance().getColor(R.color.white));
                SearchStatistics.reportSwitchInputMethod("");
            }
        });
        fullTab.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    fullTab.setTextColor(ResManager.getInstance().getColor(R.color.white));
                } else {
                    // Mirror of the digit tab: the full tab keeps the selected background only
                    // when isFullKeyboard is true.
                    if (isFullKeyboard) {
                        fullTab.setTextColor(ResManager.getInstance().getColor(R.color.white_60));
                        fullTab.setBackgroundDrawable(ResManager.getInstance().getDrawable(R.drawable.search_keyboard_tab_bg_selected));
                    } else {
                        fullTab.setTextColor(ResManager.getInstance().getColor(R.color.white_60));
                        fullTab.setBackgroundDrawable(ResManager.getInstance().getDrawable(R.drawable.search_keyboard_tab_bg_default));
                    }
                }
                if (leaveLeftListener != null) {
                    leaveLeftListener.onResult(-1, "fullKeyButton");
                }
            }
        });
    }

    /**
     * Persists the choice, shows one keyboard and hides the other, and gives the selected
     * background to the matching tab with both tabs dimmed; e.g. true shows fullKeyBoard and
     * highlights fullTab.
     */
    public void setKeyBoardStatus(boolean isFull) {
        setSaveKeyBoardStatus(isFull);
        if (isFull) {
            digitKeyBoard.setVisibility(GONE);
            fullKeyBoard.setVisibility(VISIBLE);
            digitTab.setTextColor(ResManager.getInstance().getColor(R.color.white_60));
            digitTab.setBackgroundDrawable(ResManager.getInstance().getDrawable(R.drawable.search_keyboard_tab_bg_default));
            fullTab.setTextColor(ResManager.getInstance().getColor(R.color.white_60));
            fullTab.setBackgroundDrawable(ResManager.getInstance().getDrawable(R.drawable.search_keyboard_tab_bg_selected));
            isFullKeyboard = true;
        } else {
            digitKeyBoard.setVisibility(VISIBLE);
            fullKeyBoard.setVisibility(GONE);
            digitTab.setTextColor(ResManager.getInstance().getColor(R.color.white_60));
            digitTab.setBackgroundDrawable(ResManager.getInstance().getDrawable(R.drawable.search_keyboard_tab_bg_selected));
            fullTab.setTextColor(ResManager.getInstance().getColor(R.color.white_60));
            fullTab.setBackgroundDrawable(ResManager.getInstance().getDrawable(R.drawable.search_keyboard_tab_bg_default));
            isFullKeyboard = false;
        }
    }

    public void setSaveKeyBoardStatus(boolean isFull) {
        int viewType = 0;
        if (isFull) {
            viewType = 1;
        }
        // Stores 0 for the digit keyboard and 1 for the full keyboard under the key "viewType".
        CoreInitializer.getStorageManager().saveSharedPreferenceData("viewType", viewType, 2);
    }

    //设置文字View状态
    public void setResultViewStatus(String value) {
        // The placeholder is visible only for null or empty text, so it never overlaps typed text.
        if (TextUtils.isEmpty(value)) {
            normalResultView.setVisibility(View.VISIBLE);
        } else {
            normalResultView.setVisibility(View.INVISIBLE);
        }
        searchResultView.setText(value);
    }

    public boolean hasKeyBoardFocus() {
        boolean hasFocus = false;
        // Only the keyboard that is currently shown is asked; when the digit keyboard is not
        // shown, the full keyboard's item focus decides.
        if (digitKeyBoard.isShown()) hasFocus = digitKeyBoard.hasFocusedKey();
        else hasFocus = fullKeyBoard.hasItemFocus();
        Logger.getInstance().log("keyboardfocus", "Keyboard hasFocus is " + hasFocus);
        // Focus on either tab also counts as keyboard focus.
        return (hasFocus || digitTab.hasFocus() || fullTab.hasFocus());
    }

    public void setOnLeaveLeftKeyBoardListener(ResultCallback listener) {
        leaveLeftListener = listener;
        // Forwards the listener so both keyboards report leaving to the same callback the tabs
        // use.
        if (fullKeyBoard != null) fullKeyBoard.setOnLeaveLeftKeyBoardListener(leaveLeftListener);
        if (digitKeyBoard != null) digitKeyBoard.setOnLeaveLeftKeyBoardListener(leaveLeftListener);
    }

    /**
     * 重载当前类的dispatchKeyEvent方法，监听返回键，如搜索框存在值时，优先消除搜索框值
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only key-down events are inspected; key-up events always go straight to super.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
                rightKeyPressed = true;
            } else {
                rightKeyPressed = false;
            }
            // Back with non-empty text and the five-key popup hidden deletes one character and
            // consumes the event, e.g. "ab" becomes "a"; with empty text, or while the popup is
            // shown, back falls through to super.
            if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK)) {
                boolean isEmpty = TextUtils.isEmpty(searchResultView.getText());
                View fivekeyView = findViewById(R.id.pop_fivekey_view);
                if (!isEmpty && !fivekeyView.isShown()) {
                    keySelectedCallback.onKeySelected(KEY_DELETE, "");
                    return true;
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Hands focus to whichever keyboard is currently shown.
     */
    public void setMFocus() {
        if (digitKeyBoard.isShown()) {
            digitKeyBoard.setMFocus();
        } else {
            fullKeyBoard.setMFocus();
        }
    }
}
