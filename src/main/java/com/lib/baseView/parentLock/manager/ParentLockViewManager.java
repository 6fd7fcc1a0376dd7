/*
 * A page that guards access behind a multiplication challenge shown in a ParentLockView. Showing
 * the view draws two factors whose product has two digits, watches the keyboard's result text and
 * starts a five-minute timer. A matching input reports code 256 to the page listener, while a
 * timeout or the Back key reports 512. Hiding the view removes the watcher, resets the view's text
 * and cancels the timer. bindView must run before setViewVisibility, since it finds the views and
 * creates the timer.
 */
package com.lib.baseView.parentLock.manager;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;

import com.telvino.lib.uisdk.util.KeyUtil;
import com.telvino.lib.uisdk.widget.FocusTextView;
import com.lib.baseView.parentLock.view.ParentLockView;
import com.lib.common.R;
import com.lib.trans.page.bus.BasePage;
import com.lib.util.BaseTimer;

import java.util.Random;

public class ParentLockViewManager extends BasePage {

    private ParentLockView parentLockView;
    private FocusTextView resultText;
    private BaseTimer timer;
    private int answer;

    @Override
    public void bindView(View modelView) {
        super.bindView(modelView);
        parentLockView = (ParentLockView) modelView.findViewById(R.id.parent_lock_manager_view);
        resultText = (FocusTextView) parentLockView.findViewById(R.id.parent_lock_keyboard_single_result);
        timer = new BaseTimer();
    }

    @Override
    public <T> void setData(T data) {

    }


    public void setViewVisibility(boolean isVisibility) {
        if (isVisibility) {
            generateChallenge();
            parentLockView.setVisibility(View.VISIBLE);
            parentLockView.setMFocus();
            resultText.addTextChangedListener(inputWatcher);
            // 5 * 60 * 1000 = 300000 ms; on expiry timeoutCallback reports 512.
            timer.start(5 * 60 * 1000, timeoutCallback);
        } else {
            if (null != resultText && inputWatcher != null) {
                resultText.removeTextChangedListener(inputWatcher);
            }
            parentLockView.setTextResetData();
            parentLockView.setVisibility(View.INVISIBLE);
            if (timer.isRunning()) {
                timer.cancel();
            }

        }
    }

    private void generateChallenge() {
        // randomInRange excludes max, so each factor is 1 to 9.
        int multiplier1 = randomInRange(1, 10);
        int multiplier2 = randomInRange(1, 10);
        answer = multiplier1 * multiplier2;
        // Products of 9 or less are thrown away and a new pair is drawn, so the answer is always
        // 10 to 81: 3 x 2 = 6 retries, 3 x 4 = 12 is kept.
        if (answer > 9) {
            parentLockView.setMultiplierData(multiplier1, multiplier2, "" + (answer));

        } else {
            generateChallenge();
        }
    }

    private int randomInRange(int min, int max) {
        int random = 2;
        if (max > min) {
            // nextInt(max - min) gives 0 to max - min - 1, so (1, 10) yields 1 to 9; when max is
            // not above min the fallback 2 is returned.
            random = new Random().nextInt(max - min) + min;
        }
        return random;
    }


    public boolean hasFocused() {
        return parentLockView.isShown();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the ACTION_UP of Back is handled here; key-down events and other keys go to
        // BasePage.
        boolean consumed = true;
        if (event.getAction() == KeyEvent.ACTION_UP) {
            if (KeyUtil.getKeyCode(event) == KeyEvent.KEYCODE_BACK) {
                timer.cancel();
                // Back cancels the timer and reports 512, the same code as a timeout.
                listener.handleViewManager(getViewManagerId(), 512, null);
            } else {
                consumed = super.dispatchKeyEvent(event);
            }
        } else {
            consumed = super.dispatchKeyEvent(event);
        }
        return consumed;
    }

    private final TextWatcher inputWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            String inputStr = charSequence.toString();
            if (!TextUtils.isEmpty(inputStr)) {
                // The whole input must equal the answer's second character: for 7 x 6 = 42 it must
                // be exactly "2". After generateChallenge the answer is always above 9, so this is
                // never the empty string.
                String answerStr = (answer > 9) ? ("" + answer).substring(1, 2) : "";
                if (inputStr.equals(answerStr)) {
                    timer.cancel();
                    // 256 tells the page listener the answer was right; the timer is cancelled
                    // before reporting.
                    listener.handleViewManager(getViewManagerId(), 256, null);
                }
            }

        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };
    private BaseTimer.TimerCallback timeoutCallback = new BaseTimer.TimerCallback() {
        @Override
        public void callback() {
            // A timeout takes the same path as Back: cancel the timer and report 512.
            timer.cancel();
            listener.handleViewManager(getViewManagerId(), 512, null);
        }
    };
}
