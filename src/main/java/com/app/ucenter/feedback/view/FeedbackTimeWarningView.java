/*
 * Shows a warning overlay (a clock icon plus dot text) and watches for the Menu key being held
 * down. Holding Menu for at least 1500 ms routes to the feedback log-upload page, unless the top
 * page is UserCenterActivity and the memory flag "key_feedback_mainview" says the feedback main
 * view is shown. lastKeyTime and isFeedbackMainShown carry state from one key event to the next,
 * and both are refreshed on each Menu key down.
 */
package com.app.ucenter.feedback.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.AbsoluteLayout;

import com.app.ucenter.R;
import com.app.ucenter.UserCenterActivity;
import com.app.ucenter.common.FeedbackHelper;
import com.telvino.lib.uisdk.util.KeyUtil;
import com.telvino.lib.uisdk.widget.FocusImageView;
import com.telvino.lib.uisdk.widget.FocusRelativeLayout;
import com.telvino.lib.uisdk.widget.FocusTextView;
import com.lib.control.PageManager;
import com.lib.control.PageRecord;
import com.lib.core.CoreInitializer;
import com.lib.router.AppRouterUtil;
import com.lib.router.BasicRouterInfo;
import com.lib.service.Logger;
import com.plugin.res.ResManager;

public class FeedbackTimeWarningView extends AbsoluteLayout {
    private FocusRelativeLayout tipViewBg;
    private FocusImageView clockImg;
    private FocusTextView timeDotText;
    private Context context;
    private PageRecord currentActivityInfo;
    /**
     * Set to Long.MAX_VALUE once a repeat has navigated. Example: down at t=0, a repeat at t=1600
     * navigates, and at key up t=1700 the difference against MAX_VALUE is negative, so nothing
     * fires again until the next fresh press resets it.
     */
    private long lastKeyTime;
    /**
     * A missing or non-Boolean storage value leaves the previous flag in place, so it can carry
     * over from an earlier press.
     */
    private boolean isFeedbackMainShown = false;

    public FeedbackTimeWarningView(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public FeedbackTimeWarningView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    private void initViews() {
        ResManager.getInstance().inflate(R.layout.view_feedback_time_warning, this, true);

        tipViewBg = (FocusRelativeLayout) findViewById(R.id.feedback_tipview_bg);
        tipViewBg.setBackgroundDrawable(ResManager.getInstance().getDrawable(R.drawable.timing_bg));

        clockImg = (FocusImageView) findViewById(R.id.feedback_clock_img);
        clockImg.setImageDrawable(ResManager.getInstance().getDrawable(R.drawable.icon_clock));

        timeDotText = (FocusTextView) findViewById(R.id.feedback_warning_tips1);
        // The dot text starts as "." until setTimeDotText replaces it.
        timeDotText.setText(".");
    }

    public void setTimeDotText(String dot) {
        timeDotText.setText(dot);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (KeyUtil.getKeyCode(event) == KeyEvent.KEYCODE_MENU) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                // The top record is refreshed on repeats as well, and key up relies on the values
                // from the last key down.
                currentActivityInfo = PageManager.getInstance().getTopRecord();
                Object feedbackObj = CoreInitializer.getStorageManager().getMemoryData("key_feedback_mainview");
                if (feedbackObj instanceof Boolean) {
                    isFeedbackMainShown = (Boolean) feedbackObj;
                }

                // The first key down only records the press time and passes the event on. After
                // that, repeats are consumed, and once 1500 ms have passed, the first one navigates.
                if (event.getRepeatCount() == 0) {
                    lastKeyTime = System.currentTimeMillis();
                    return false;
                }

                // A repeat before 1500 ms is still consumed by the return true below, so Menu does
                // nothing else while it is being held.
                if (System.currentTimeMillis() - lastKeyTime >= 1500) {
                    if (currentActivityInfo != null && currentActivityInfo.pageClass != null
                            && currentActivityInfo.pageClass.equals(UserCenterActivity.class)
                            && isFeedbackMainShown) {
                        // lastKeyTime is not reset on this path, so later repeats keep passing the
                        // event on while the feedback main view stays shown.
                        return false;
                    }
                    goToFeedback();
                    lastKeyTime = Long.MAX_VALUE;
                }
                return true;
            } else if (event.getAction() == KeyEvent.ACTION_UP) {
                // Key up also navigates after 1500 ms, unless a repeat already navigated during
                // this hold.
                if (System.currentTimeMillis() - lastKeyTime >= 1500) {
                    if (currentActivityInfo != null && currentActivityInfo.pageClass != null
                            && currentActivityInfo.pageClass.equals(UserCenterActivity.class)
                            && isFeedbackMainShown) {
                        return false;
                    }
                    goToFeedback();
                    return true;
                }
            }
        }
        return false;
    }

    private void goToFeedback() {
        Object isPlayActivityObj = CoreInitializer.getStorageManager().getMemoryData("key_play_activity");
        Logger.getInstance().info("FeedbackTimeWarningView", "goToFeedback isPlayActivity:" + isPlayActivityObj);
        // Both branches use the same link type and value; only when the play-activity flag is true
        // is the "keyFinishAndStart" operate mode added.
        if (isPlayActivityObj instanceof Boolean && (Boolean) isPlayActivityObj) {
            AppRouterUtil.routerTo(context, new BasicRouterInfo.RouterInfoBuilder()
                    .setLinkType(100043)
                    .setLinkValue("key_enter_logupload")
                    .setOperateMode("keyFinishAndStart")
                    .build());
        } else {
            AppRouterUtil.routerTo(context, new BasicRouterInfo.RouterInfoBuilder()
                    .setLinkType(100043)
                    .setLinkValue("key_enter_logupload")
                    .build());
        }
        // The warning is marked hidden in FeedbackHelper after the route call, whichever branch
        // ran.
        FeedbackHelper.getInstance().setWarningVisible(false);
    }
}
