/*
 * Shows a multiplication question and checks the two-digit answer typed on the embedded keypad.
 * setMultiplierData sets the question and the expected tens and units digits, then starts a
 * blinking cursor under the tens box. The first key press fills the tens box and moves the cursor
 * to the units box, and the second press checks both digits together. A correct answer fills the
 * units box; a wrong one clears both boxes, returns the cursor to the tens box and shakes the
 * error view.
 */
package com.lib.baseView.parentLock.view;

import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;

import com.telvino.lib.uisdk.widget.FocusLinearLayout;
import com.telvino.lib.uisdk.widget.FocusRelativeLayout;
import com.telvino.lib.uisdk.widget.FocusTextView;
import com.lib.common.R;
import com.lib.service.Logger;
import com.plugin.res.ResManager;

/**
 * 家长锁屏幕
 */
public class ParentLockView extends FocusRelativeLayout {

    /**
     * Expected answer digits, taken from the result string by setMultiplierData.
     */
    private String tenDigit, singleDigit;
    private ParentLockKeyBoardView keyBoard;
    private FocusTextView tenResultText, singleResultText, questionText;
    private FocusLinearLayout errorView, tenResultLayout;
    private FocusRelativeLayout singleResultLayout;
    /**
     * The tens digit actually pressed; it is compared only when the units digit arrives.
     */
    private String currentTenDigits;
    private View tenLineView, singleLineView;
    private AlphaAnimation tenAnimation;
    private AlphaAnimation singleAnimation;

    public ParentLockView(Context context) {
        super(context);
        initViews();
    }

    public ParentLockView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    public ParentLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        setClipChildren(false);
        setFocusable(false);
        ResManager.getInstance().inflate(R.layout.view_parent_lock_view, this, true);

        questionText = (FocusTextView) findViewById(R.id.parent_lock_keyboard_questions);
        singleResultLayout = (FocusRelativeLayout) findViewById(R.id.parent_lock_result_single_layout);
        tenResultLayout = (FocusLinearLayout) findViewById(R.id.parent_lock_ten_lin_layout);
        tenResultLayout.setVisibility(VISIBLE);

        tenResultText = (FocusTextView) findViewById(R.id.parent_lock_keyboard_ten_result);
        singleResultText = (FocusTextView)findViewById(R.id.parent_lock_keyboard_single_result);

        tenLineView = findViewById(R.id.parent_lock_ten_line_view);
        singleLineView = findViewById(R.id.parent_lock_single_line_view);
        tenLineView.setVisibility(VISIBLE);
        singleLineView.setVisibility(INVISIBLE);

        errorView = (FocusLinearLayout) findViewById(R.id.parent_lock_error_view);
        keyBoard = (ParentLockKeyBoardView) findViewById(R.id.parent_lock_keyboard_view);
        keyBoard.setKeySelectedCallback(keySelectedListener);

        // Consumes every key event on the units text, so none pass on to other listeners, and sets
        // its input type to TYPE_NULL each time.
        singleResultText.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                singleResultText.setInputType(InputType.TYPE_NULL);
                return true;
            }
        });
    }

    private void showErrorAnimation() {
        errorView.setVisibility(VISIBLE);
        // Scales from 0.9 to 1.1 over 1000 ms while swinging from -10 to 10 degrees about the
        // view's center in 100 ms steps. The swing reverses and repeats 3 times, giving four
        // swings and about 400 ms of shaking; AnimationSet(false) lets each animation keep its own
        // interpolator.
        Animation scaleAnimation = new ScaleAnimation(0.9f, 1.1f, 0.9f, 1.1f);
        Animation rotateAnimation = new RotateAnimation(-10f, 10f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

        scaleAnimation.setDuration(1000);
        rotateAnimation.setDuration(100);
        rotateAnimation.setRepeatMode(Animation.REVERSE);
        rotateAnimation.setRepeatCount(3);
        AnimationSet aset = new AnimationSet(false);
        aset.addAnimation(scaleAnimation);
        aset.addAnimation(rotateAnimation);
        errorView.startAnimation(aset);
    }

    public void setMultiplierData(int multiplierData1,int multiplierData2,String result){

        // result needs at least two characters, or substring throws. For "56" the tens digit is
        // "5" and the units digit is "6"; any characters after the second are ignored.
        tenDigit = result.substring(0, 1);
        singleDigit = result.substring(1, 2);

        questionText.setText(multiplierData1 + " x " + multiplierData2 + " = ");
        errorView.setVisibility(View.INVISIBLE);
        singleResultLayout.setVisibility(View.INVISIBLE);
        singleLineView.setVisibility(INVISIBLE);

        setTenViewAnimation();
    }

    public void setMFocus(){
        keyBoard.setMFocus();
    }

    /**
     * Cancels both cursor blinks, hides the units box and empties both texts, but leaves the tens
     * box and its line view visible.
     */
    public void setTextResetData(){

        if (tenAnimation != null){
            tenAnimation.cancel();
        }
        if (singleAnimation != null){
            singleAnimation.cancel();
        }
        singleResultLayout.setVisibility(View.INVISIBLE);
        clearResults();
    }

    private void clearResults() {
        // Empty tens text makes the next key press count as a tens digit, so both texts are
        // cleared for a fresh attempt.
        if (tenResultText != null && !TextUtils.isEmpty(tenResultText.getText())) {
            tenResultText.setText("");
        }
        if (singleResultText != null && !TextUtils.isEmpty(singleResultText.getText())) {
            singleResultText.setText("");
        }
    }

    private KeySelectedCallback keySelectedListener = new KeySelectedCallback() {

        @Override
        public void onKeySelected(String key) {

            // Empty tens text marks the first key of an answer: it is stored without checking, and
            // the cursor moves to the units box.
            if (TextUtils.isEmpty(tenResultText.getText())) {
                errorView.setVisibility(View.INVISIBLE);
                if (tenAnimation != null){
                    tenAnimation.cancel();
                }
                tenLineView.setVisibility(INVISIBLE);
                tenResultLayout.setVisibility(View.INVISIBLE);
                setSingleViewAnimation();

                currentTenDigits = key;
                tenResultText.setText(key);
                Logger.getInstance().log("parentLockView","TenDigits_Text: mCurrentTenDigitsData:"+currentTenDigits +" / "+key);

            } else if (!TextUtils.isEmpty(tenResultText.getText())) {

                Logger.getInstance().log("parentLockView","SingleDigit_Text: mSingleDigit:"+singleDigit + " / "+key);

                // Both digits are checked only now, so a wrong tens digit is reported after the
                // second key. For 56, pressing 5 then 6 fills the units box, while 4 then 6, or 5
                // then 7, resets.
                if (currentTenDigits.equals(tenDigit) && key.equals(singleDigit)) {
                    errorView.setVisibility(View.INVISIBLE);
                    try {
                        singleResultText.setText(key);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Returns without clearing, so the tens text stays filled and any later key
                    // press is checked again as a units digit.
                    return;
                }
                Logger.getInstance().log("parentLockView","keySelected: "+key);

                clearResults();
                singleResultLayout.setVisibility(View.INVISIBLE);
                singleLineView.setVisibility(INVISIBLE);
                setTenViewAnimation();

                showErrorAnimation();
            }
        }
    };

    public interface KeySelectedCallback {
        void onKeySelected(String key);
    }

    public void setTenViewAnimation() {
        tenResultLayout.setVisibility(VISIBLE);
        tenLineView.setVisibility(VISIBLE);

        // Opacity pulses from 0.3 to 1 every 1500 ms and restarts until cancelled; each call
        // creates a new animation and replaces the field.
        tenAnimation = new AlphaAnimation(0.3f, 1.0f);
        tenAnimation.setDuration(1500);
        tenAnimation.setRepeatCount(Animation.INFINITE);
        tenAnimation.setRepeatMode(Animation.RESTART);
        tenLineView.setAnimation(tenAnimation);
        tenAnimation.start();
    }

    public void setSingleViewAnimation(){
        singleResultLayout.setVisibility(VISIBLE);
        singleLineView.setVisibility(VISIBLE);
        // Same pulse as the tens cursor, but every 1400 ms.
        singleAnimation = new AlphaAnimation(0.3f, 1.0f);
        singleAnimation.setDuration(1400);
        singleAnimation.setRepeatCount(Animation.INFINITE);
        singleAnimation.setRepeatMode(Animation.RESTART);
        singleLineView.setAnimation(singleAnimation);
        singleAnimation.start();
    }
}
