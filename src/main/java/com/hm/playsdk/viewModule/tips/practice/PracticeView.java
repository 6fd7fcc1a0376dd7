/*
 * Full-screen quiz screen that shows one question, collects an answer and plays the result.
 * bindData resets the screen, builds a PracticeAudioManager, sets the background, finds the
 * correct option and hands the question to PracticeQaView with the shared listener;
 * PracticeResultView reports its animation end through the same listener. The state field moves
 * from idle to answered to result, or to exited on timeout, and dispatchKeyEvent filters keys by
 * it. Results and exits are reported to CourseTaskManager, and reset clears data and pending
 * runnables whenever the view is hidden or detached.
 */
package com.hm.playsdk.viewModule.tips.practice;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.telvino.lib.uisdk.util.KeyUtil;
import com.telvino.lib.uisdk.util.ScaleUtil;
import com.telvino.lib.uisdk.widget.FocusFrameLayout;
import com.hm.playsdk.R;
import com.hm.playsdk.model.QuestionDetail;
import com.hm.playsdk.request.CourseTaskManager;
import com.hm.playsdk.util.PlayUtil;
import com.hm.playsdk.viewModule.base.FocusCallback;
import com.lib.anim.BitmapUtil;
import com.lib.control.PageManager;
import com.lib.service.Logger;
import com.lib.view.widget.toast.ToastWidget;
import com.plugin.res.ResManager;

import java.util.List;

public class PracticeView extends FocusFrameLayout implements FocusCallback {

    private static final String TAG  = "PracticeView";
    /**
     * Position in body.answers whose key equals body.rightAnswer; set in bindData.
     */
    private              int    correctIndex;

    private static final int STATE_IDLE      = 0;
    private static final int STATE_EXITED    = 1;
    private static final int STATE_ANSWERED  = 2;
    private static final int STATE_RESULT    = 3;

    private PracticeQaView     qaView;
    private PracticeResultView resultView;

    private Handler handler = new Handler();

    private QuestionDetail data;

    private int     state;
    private boolean answeredCorrect;

    private long lastBackTime;

    private PracticeAudioManager audioManager;

    private PracticeEventListener listener = new PracticeEventListener() {
        // Countdown expiry ends the quiz as unanswered, clears the stored question and leaves
        // state EXITED, where keys go straight to back-key handling.
        @Override public void onTimeUp() {
            Logger.getInstance().log(TAG, "timer cause exit");
            state = STATE_EXITED;
            qaView.stopCountdown();
            CourseTaskManager.getInstance().onQuestionResult(false, null);
            QuestionDetail.clear();
            qaView.reset();
        }

        // Marks the choice on the question model and on the panel, then silences narration;
        // release stops the clip and detaches the panel, while the manager object stays for the
        // feedback sound.
        @Override public void onOptionChosen(int index) {
            state = STATE_ANSWERED;
            if (audioManager != null) {
                audioManager.cancelAutoPlay();
            }
            answeredCorrect = index == correctIndex;
            data.answerCorrect = answeredCorrect;
            data.needSubmit = true;
            qaView.stopCountdown();
            qaView.setOptionState(index, answeredCorrect);
            qaView.setTitleSpeakVisible(false);
            qaView.setOptionSpeakVisible(-1);
            if (audioManager != null) {
                audioManager.release();
            }
            Logger.getInstance()
                    .log(TAG, String.format("chose index %d, and is %s", index, answeredCorrect ? "correct" : "error"));
        }

        // The result appears 3000 ms after submission through resultRunnable, which reset cancels
        // if the view is hidden first.
        @Override public void onAnswerSubmitted() {
            handler.postDelayed(resultRunnable, 3000L);
        }

        @Override public void onCorrectShown() {
            qaView.setOptionState(correctIndex, true);
        }

        @Override public void onResultAnimationEnd() {
            Logger.getInstance().log(TAG, "result animation finish");
            resultView.reset();
            CourseTaskManager.getInstance().onQuestionResult(false, null);
        }
    };

    /**
     * Needs data still bound, since a correct answer reads data.body.award; playFeedback still
     * works after release because it does not use the panel.
     */
    private Runnable resultRunnable = new Runnable() {
        @Override public void run() {
            qaView.reset();
            QuestionDetail.clear();
            state = STATE_RESULT;
            if (answeredCorrect) {
                resultView.showCorrect(data.body.award);
                if (audioManager != null) {
                    audioManager.playFeedback(true);
                }
            } else {
                resultView.showWrong();
                if (audioManager != null) {
                    audioManager.playFeedback(false);
                }
            }
        }
    };

    /**
     * Starts the first narration pass with playCount still 0, so that pass ends in an automatic
     * replay.
     */
    private Runnable narrationRunnable = new Runnable() {
        @Override public void run() {
            audioManager.startPlaying(false);
        }
    };

    public PracticeView(@NonNull Context context) {
        super(context);
        initViews();
    }

    public PracticeView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public PracticeView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    public void bindData(QuestionDetail detail) {
        try {
            Logger.getInstance().log(TAG, "bindData");
            // Clears the previous question and cancels its pending runnables before the new one is
            // bound.
            reset();
            data = detail;

            // The previous audioManager is replaced without release() here; only onHide releases
            // it.
            audioManager = new PracticeAudioManager(data, qaView);
            // The background is decoded, sampled to the screen size in RGB_565; an empty path or a
            // failed decode falls back to the default drawable.
            String bgPath = data.getImagePath(data.body.backgroundImage);
            Bitmap bitmap = null;
            if (!TextUtils.isEmpty(bgPath)) {
                bitmap = BitmapUtil.decodeSampledBitmap(bgPath, ScaleUtil.screenWidth, ScaleUtil.screenHeight, Bitmap.Config.RGB_565);
            }

            if (bitmap == null) {
                //设置默认背景图
                setBackgroundDrawable(
                        ResManager.getInstance().getDrawable(R.drawable.learn_task_bg, Bitmap.Config.RGB_565));
            } else {
                setBackgroundDrawable(new BitmapDrawable(bitmap));
            }

            String correctKey = data.body.rightAnswer;
            List<QuestionDetail.QuestionBody.AnswerItem>
                    answers =
                    data.body.answers;
            // Stops at the first answer whose key equals rightAnswer.
            for (int i = 0; i < answers.size(); i++) {
                if (correctKey.equals(answers.get(i).key)) {
                    correctIndex = i;
                    break;
                }
            }
            qaView.show(detail, listener);
            // With narration, the countdown is left to the audio manager after its passes; without
            // it the countdown starts now and the speaker menu icon is hidden.
            if (audioManager.hasAudio()) {
                handler.postDelayed(narrationRunnable, 1000L);
            } else {
                qaView.startCountdown(false);
                qaView.setSpeakMenuIconVisible(false);
            }
        } catch (Exception e) {
            Logger.getInstance().log(TAG, "bindData failed");
            e.printStackTrace();
            CourseTaskManager.getInstance().onQuestionResult(false, detail);
        }
    }

    /**
     * Hiding with INVISIBLE also resets, which is how onHide clears the screen; GONE does not
     * trigger it.
     */
    @Override public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (View.INVISIBLE == visibility) {
            reset();
        }
    }

    @Override protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        reset();
    }

    private void reset() {
        data = null;
        state = STATE_IDLE;
        answeredCorrect = false;
        setBackgroundColor(0xFF3C3664);
        handler.removeCallbacks(resultRunnable);
        handler.removeCallbacks(narrationRunnable);
        qaView.reset();
        resultView.reset();
    }

    /**
     * IDLE: a MENU key-down replays narration as a user request, then the key continues into
     * back-key handling. ANSWERED: PlayUtil gets the key first and super only if it is not
     * consumed. RESULT: the listed keys are swallowed. EXITED has no case and goes straight to
     * back-key handling.
     */
    @Override public boolean dispatchKeyEvent(KeyEvent event) {
        switch (state) {
            case STATE_IDLE:
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (KeyUtil.getKeyCode(event)) {
                        case KeyEvent.KEYCODE_MENU:
                            if (audioManager != null && audioManager.hasAudio()) {
                                audioManager.startPlaying(true);
                            }
                            break;
                    }
                }
                break;
            case STATE_ANSWERED:
                boolean consumed = PlayUtil.consumeBaseKeyEvent(event);
                return consumed ? true : super.dispatchKeyEvent(event);
            case STATE_RESULT:
                // while the result is shown, navigation, menu and back keys are swallowed
                switch (KeyUtil.getKeyCode(event)) {
                    case KeyEvent.KEYCODE_DPAD_UP:
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                    case KeyEvent.KEYCODE_MENU:
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                    case KeyEvent.KEYCODE_BACK:
                        return true;
                    default:
                        return super.dispatchKeyEvent(event);
                }
        }

        boolean consume = handleBackKey(KeyUtil.getKeyCode(event), event);

        return consume ? true : super.dispatchKeyEvent(event);
    }

    /**
     * Both the down and up events of BACK are consumed, so super never sees them; only the up
     * event acts. Example: releases at 10000 ms and 11500 ms differ by 1500 ms, under 2000, so the
     * second one exits. Other keys return false.
     */
    public boolean handleBackKey(int keyCode, KeyEvent event) {
        boolean resultFlag = true;

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (KeyEvent.ACTION_UP == event.getAction()) {
                    // a second back press within two seconds leaves the quiz
                    long currentTime = System.currentTimeMillis();
                    if (currentTime - lastBackTime < 2000L) {
                        Logger.getInstance().log(TAG, "back key cause exit");
                        CourseTaskManager.getInstance().onQuestionResult(false, null);
                        QuestionDetail.clear();
                    } else {
                        ToastWidget.makeText(PageManager.getInstance().getTopActivity(), "再按一次退出问答", 0)
                                .show();
                    }
                    // Updated on every release, so each press restarts the two-second window.
                    lastBackTime = currentTime;
                }
                break;
            default:
                resultFlag = false;
                break;
        }
        return resultFlag;
    }

    private void initViews() {
        // Inflated into this view itself, so both panels are found as its children; the result
        // view reports its animation end through the shared listener.
        LayoutInflater.from(getContext()).inflate(R.layout.view_practice, this, true);
        qaView = (PracticeQaView) findViewById(R.id.view_practice_qa);
        resultView = (PracticeResultView) findViewById(R.id.view_practice_result);
        resultView.setAnimationListener(listener);
        // -1 for both sizes is MATCH_PARENT, so the view fills its container.
        setLayoutParams(new RelativeLayout.LayoutParams(-1, -1));
    }

    @Override public void onCreate() {

    }

    @Override public void onShow() {
        setVisibility(View.VISIBLE);
    }

    /**
     * setVisibility resets the screen first; the manager is then released and dropped, so a later
     * bindData builds a fresh one.
     */
    @Override public void onHide() {
        setVisibility(View.INVISIBLE);
        if (audioManager != null) {
            audioManager.release();
            audioManager = null;
        }
    }

    @Override public View getDefaultFocueView() {
        return null;
    }
}
