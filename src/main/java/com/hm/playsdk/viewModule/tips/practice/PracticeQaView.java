/*
 * Builds a quiz question screen by inflating one of three layouts, filling a title text or image
 * and up to three answer options, and running a one-second countdown that reports time-up to a
 * PracticeEventListener. show must be called first: it runs reset, picks views out of the inflated
 * layout by the question's layoutType, binds the options to the listener and asks the nearest
 * FocusManagerLayout ancestor to focus the first option. Later calls such as startCountdown,
 * setOptionState and the speak-visibility setters work on the views show cached. reset runs on
 * show, on becoming INVISIBLE and on detach; it clears the children, cancels the pending tick and
 * drops the option array and listener.
 */
package com.hm.playsdk.viewModule.tips.practice;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewParent;

import com.telvino.lib.uisdk.util.ScaleUtil;
import com.telvino.lib.uisdk.widget.FocusImageView;
import com.telvino.lib.uisdk.widget.FocusManagerLayout;
import com.telvino.lib.uisdk.widget.FocusRelativeLayout;
import com.telvino.lib.uisdk.widget.FocusTextView;
import com.hm.playsdk.R;
import com.hm.playsdk.model.QuestionDetail;
import com.hm.playsdk.util.InterlocutionUtil;
import com.hm.playsdk.viewModule.tips.practice.option.PracticeOptionView;
import com.hm.playsdk.viewModule.tips.practice.speakIcon.SpeakTitleView;
import com.lib.baseView.rowview.visual.PosterLoader;
import com.lib.util.DefaultValues;
import com.lib.view.widget.NetFocusImageView;
import com.plugin.res.ResManager;

import java.util.List;

public class PracticeQaView extends FocusRelativeLayout{

    /**
     * Matched against both the question body's mode, to choose the layout to inflate, and its
     * layoutType, to choose which view ids to look up.
     */
    public static final int MODE_MIX = 0;

    public static final int MODE_TEXT = 1;

    public static final int MODE_IMG = 2;

    private FocusRelativeLayout titleLayout;

    private NetFocusImageView titleImage;

    private FocusTextView titleText;

    /**
     * 倒计时显示view
     */
    private FocusTextView timerText;

    /**
     * 录音动画显示view
     */
    private SpeakTitleView speakTitleView;

    /**
     * 重播开启关闭icon
     */
    private FocusImageView menuImage;

    /**
     * Three option slots filled by show in layout order; null before show and after reset, which
     * is what the null checks in setOptionState and setOptionSpeakVisible guard against.
     */
    private PracticeOptionView[] optionViews;

    /**
     * Gets onTimeUp from the countdown and is passed to every bound option; reset nulls it so a
     * finished question cannot fire it.
     */
    private PracticeEventListener listener;

    /**
     * Every countdown tick is posted on this handler, so removeCallbacks on it is what stops the
     * countdown.
     */
    private Handler handler = new Handler();

    /**
     * Seconds left; starts at 31 because the tick decrements before displaying, so the first text
     * shown is 30s.
     */
    private int countdown = 31;

    /**
     * 一秒倒计时
     */
    private Runnable countdownTask = new Runnable() {
        // From 31 the first run shows "(  30s  )" and reposts itself one second later; the 31st
        // run brings the value to 0, clears the text and calls onTimeUp once without reposting,
        // which ends the chain.
        public void run() {
            countdown--;
            if (countdown <= 0) {
                if (timerText != null) {
                    timerText.setText("");
                }
                if(listener != null){
                    listener.onTimeUp();
                }
            } else {
                if (timerText != null) {
                    timerText.setText(String.format("(  %02ds  )", countdown));
                }
                handler.postDelayed(countdownTask, 1000);
            }
        }
    };

    public PracticeQaView(Context context) {
        super(context);
    }

    public PracticeQaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PracticeQaView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void reset() {
        removeAllViews();
        handler.removeCallbacks(countdownTask);
        titleText = null;
        timerText = null;
        optionViews = null;
        listener = null;
    }

    public void show(QuestionDetail questionDetail, PracticeEventListener listener){
        reset();
        InterlocutionUtil.sendPageView("question_page");
        setVisibility(VISIBLE);
        setClipChildren(false);
        this.listener = listener;

        int layoutId = 0;
        switch (questionDetail.body.mode) {
            case MODE_TEXT:     layoutId = R.layout.view_practice_qa_text;  break;
            case MODE_IMG:      layoutId = R.layout.view_practice_qa_img;  break;
            case MODE_MIX:      layoutId = R.layout.view_practice_qa_mix;   break;
            default:            layoutId = 0;   break;
        }
        LayoutInflater.from(getContext()).inflate(layoutId, this, true);
        // View ids are chosen by layoutType rather than mode, so they have to exist in the layout
        // picked above; title views that are not found stay null and are skipped by the checks
        // below.
        switch (questionDetail.body.layoutType) {
            case MODE_TEXT:
                titleLayout = (FocusRelativeLayout)this.findViewById(R.id.view_practice_qa_title_layout_text);
                titleText = (FocusTextView)this.findViewById(R.id.view_practice_qa_title_text);
                timerText = (FocusTextView)this.findViewById(R.id.view_practice_qa_timer_text);
                speakTitleView = (SpeakTitleView)this.findViewById(R.id.view_practice_qa_speak_text);
                break;
            case MODE_IMG:
                titleLayout = (FocusRelativeLayout)this.findViewById(R.id.view_practice_qa_title_layout_img);
                titleImage = (NetFocusImageView)this.findViewById(R.id.view_practice_qa_title_img);
                timerText = (FocusTextView)this.findViewById(R.id.view_practice_qa_timer_img);
                speakTitleView = (SpeakTitleView)this.findViewById(R.id.view_practice_qa_speak_img);
                break;
            case MODE_MIX:
                titleLayout = (FocusRelativeLayout)this.findViewById(R.id.view_practice_qa_title_layout_mix);
                titleText = (FocusTextView)this.findViewById(R.id.view_practice_qa_title_mix_txt);
                titleImage = (NetFocusImageView)this.findViewById(R.id.view_practice_qa_title_mix_img);
                timerText = (FocusTextView)this.findViewById(R.id.view_practice_qa_timer_mix);
                speakTitleView = (SpeakTitleView)this.findViewById(R.id.view_practice_qa_speak_mix);
                break;
            default:
                break;
        }
        if(titleLayout != null){
            titleLayout.setVisibility(VISIBLE);
        }
        if(titleText != null){
            // Adds a gap scaled from 12 through ScaleUtil with a multiplier of 1, so only the
            // extra spacing between lines changes.
            titleText.setLineSpacing(ScaleUtil.scale(12f), 1);
            titleText.setText(questionDetail.body.title);
        }
        if(titleImage != null){
            // One placeholder drawable, built from four DEFAULT_COLOR entries, is passed for all
            // three placeholder arguments while the image URL loads.
            Drawable drawable = PosterLoader.createPlaceholder(new int[]{DefaultValues.DEFAULT_COLOR, DefaultValues.DEFAULT_COLOR, DefaultValues.DEFAULT_COLOR, DefaultValues.DEFAULT_COLOR});
            titleImage.displayImageWithPlaceholders(questionDetail.body.imgUrl, ScaleUtil.scale(20), drawable, drawable, drawable);
        }
        // The title recording animation starts hidden; setTitleSpeakVisible turns it on later.
        speakTitleView.setVisible(false);

        menuImage = (FocusImageView)findViewById(R.id.view_practice_qa_menu);

        menuImage.setImageDrawable(ResManager.getInstance().getDrawable(R.drawable.study_qa_tips));

        optionViews = new PracticeOptionView[3];
        optionViews[0] = (PracticeOptionView)this.findViewById(R.id.view_practice_qa_option1);
        optionViews[1] = (PracticeOptionView)this.findViewById(R.id.view_practice_qa_option2);
        optionViews[2] = (PracticeOptionView)this.findViewById(R.id.view_practice_qa_option3);
        List<QuestionDetail.QuestionBody.AnswerItem> answers = questionDetail.body.answers;
        // Only as many slots as there are answers are bound; with two answers, slots 0 and 1 are
        // bound and slot 2 is not touched.
        for(int i=0; i<answers.size(); i++){
            optionViews[i].bind(i, questionDetail, listener, this);
        }
        // The third slot is made visible only when there are exactly three answers; otherwise it
        // keeps the visibility the inflated layout gave it.
        if(3 == answers.size()){
            optionViews[2].setVisibility(VISIBLE);
        }

        //控制重播按钮的关闭
        for(int i=0; i<optionViews.length; i++){
            optionViews[i].setSpeakViewVisible(false);
        }

        // Focus goes to the first option through the nearest FocusManagerLayout ancestor; if there
        // is none, focus is left unchanged.
        FocusManagerLayout layout = findFocusManagerLayout(this);
        if(layout != null){
            layout.setFocusedView(optionViews[0], View.FOCUS_RIGHT);
        }
    }

    /**
     * Resets the count to 31. With cancelOld, any pending tick is removed and the first tick runs
     * at once and shows 30s; without it, nothing is cancelled and the first tick is posted 30000
     * ms later, and the count goes on from there.
     */
    public void startCountdown(boolean cancelOld) {
        countdown = 31;
        if (cancelOld) {
            handler.removeCallbacks(countdownTask);
            handler.post(countdownTask);
        } else {
            handler.postDelayed(countdownTask, 30000);
        }
    }

    /**
     * Clears the shown time and cancels the pending tick, leaving the count where it was; only
     * startCountdown sets it back to 31.
     */
    public void stopCountdown() {
        if (timerText != null) {
            timerText.setText("");
        }
        handler.removeCallbacks(countdownTask);
    }

    /**
     * answer indexes optionViews directly, so it must be 0 to 2; the call does nothing before
     * show.
     */
    public void setOptionState(int answer, boolean correct) {
        if (optionViews != null) {
            if (correct) {
                optionViews[answer].showCorrect();
            } else {
                optionViews[answer].showWrong();
            }
        }
    }

    public void setTitleSpeakVisible(boolean isVisible) {
        if (speakTitleView != null)
            speakTitleView.setVisible(isVisible);
    }

    /**
     * Hides every option's speak icon, then shows only the one at answer when it is in range; an
     * out-of-range value such as -1 just hides them all.
     */
    public void setOptionSpeakVisible(int answer) {
        if (optionViews != null) {
            for (int i = 0; i < optionViews.length; i++) {
                optionViews[i].setSpeakViewVisible(false);
            }
            if (answer >= 0 && answer < optionViews.length)
                optionViews[answer].setSpeakViewVisible(true);
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the icon's space in the layout.
     */
    public void setSpeakMenuIconVisible(boolean visible) {
        if (menuImage != null) {
            if (visible) {
                menuImage.setVisibility(VISIBLE);
            } else {
                menuImage.setVisibility(INVISIBLE);
            }
        }
    }

    /**
     * Only INVISIBLE tears the view down through reset; VISIBLE and GONE do not.
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if(View.INVISIBLE == visibility){
            reset();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        reset();
    }

    /**
     * Walks up the parent chain and returns the first FocusManagerLayout, counting v itself. It
     * returns null once a parent is null or is not a View.
     */
    private FocusManagerLayout findFocusManagerLayout(View v){
        if(v != null && v instanceof FocusManagerLayout){
            return (FocusManagerLayout)v;
        }else{
            ViewParent viewParent = v.getParent();
            if(viewParent != null && viewParent instanceof View){
                return findFocusManagerLayout((View)viewParent);
            }
        }
        return null;
    }
}
