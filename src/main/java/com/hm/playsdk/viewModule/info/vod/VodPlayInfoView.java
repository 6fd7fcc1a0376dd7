/*
 * Renders the on-demand info overlay and turns remote keys and seek bar events into player
 * messages. A Handler bound to the creating thread's looper runs three delayed jobs: a seek one
 * second after the last seek change, a mini layout two seconds after control type 1, and a close
 * ten seconds into resume mode. setPlayControlType swaps the centre icon and queues or cancels
 * these jobs. showFullMode, showMiniMode and showResumeMode animate the same children between
 * layouts. Many steps read or clear the auto-play flag in the shared PlayStateHolder from
 * PlayInfoCenter.
 */
package com.hm.playsdk.viewModule.info.vod;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.telvino.lib.uisdk.util.KeyUtil;
import com.telvino.lib.uisdk.util.ScaleUtil;
import com.telvino.lib.uisdk.widget.FocusImageView;
import com.telvino.lib.uisdk.widget.FocusLinearLayout;
import com.telvino.lib.uisdk.widget.FocusTextView;
import com.hm.playsdk.R;
import com.hm.playsdk.define.PlayStateHolder;
import com.hm.playsdk.define.msg.MsgControllerWithObj;
import com.hm.playsdk.command.factory.PlayerConstants.CommandIds;
import com.hm.playsdk.info.PlayInfoCenter;
import com.hm.playsdk.message.WorkMsgCenter;
import com.hm.playsdk.resource.ColorPalette;
import com.hm.playsdk.resource.DrawableUtil;
import com.hm.playsdk.util.PlayUtil;
import com.hm.playsdk.viewModule.ViewMessageSender;
import com.hm.playsdk.viewModule.base.FocusCallback;
import com.hm.playsdk.viewModule.baseview.AbstractPlayRelativeLayout;
import com.hm.playsdk.viewModule.info.vod.basic.PlaySeekBar;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.plugin.res.ResManager;

import java.util.HashMap;
import java.util.Map;

public class VodPlayInfoView extends AbstractPlayRelativeLayout implements FocusCallback, PlaySeekBar.OnSeekListener {
    /**
     * Length in milliseconds of most animated transitions.
     */
    private final static int ANIM_DURATION = 300;
    /**
     * The ratio MINI_ICON_SIZE / ICON_SIZE is the scale that showMiniMode applies to the play
     * icon.
     */
    private final static int ICON_SIZE = ScaleUtil.scale(202);
    private final static int MINI_ICON_SIZE = ScaleUtil.scale(96);
    /**
     * Message codes handled by the handler below.
     */
    private final static int MSG_PROGRESS = 0;
    private final static int MSG_MINI_MODE = 1;
    private final static int MSG_HIDE_INFO = 2;
    /**
     * Last applied control type; -1 means none, so after onHide any other value passed to
     * setPlayControlType redraws the icon.
     */
    private int currentControlType = -1;
    private FocusImageView playIcon;
    private FocusLinearLayout titleLayout;
    private FocusTextView titleView;
    private FocusImageView clarityIcon;
    private FocusImageView bgImage;
    private FocusImageView miniBgImage;
    private PlaySeekBar seekBar;
    private FocusLinearLayout timeLayout;
    private FocusTextView currentTimeView;
    private FocusTextView totalTimeView;
    private FocusTextView resumeHintView;
    private View extraView;

    public VodPlayInfoView(Context context) {
        super(context);
        initViews(context);
    }

    public VodPlayInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public VodPlayInfoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    /**
     * Children are added in a fixed order, which is also their drawing order: the two backgrounds
     * lie at the bottom and the resume hint is drawn on top.
     */
    private void initViews(Context context) {
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        setLayoutParams(params);

        initBackground(context);
        initPlayIcon(context);
        initTitle(context);
        initSeekBar(context);
        initTime(context);
        initResumeHint(context);

        if (extraView != null) {
            addView(extraView);
        }

    }

    private void initBackground(Context context) {
        setBackgroundColor(Color.TRANSPARENT);

        bgImage = new FocusImageView(context);
        bgImage.setScaleType(ImageView.ScaleType.FIT_XY);
        bgImage.setImageDrawable(ResManager.getInstance().getDrawable(R.drawable.playing_info_bg));
        // The full background is 540 tall below a 540 top margin, so it fills the lower half of a
        // scaled height of 1080.
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, ScaleUtil.scale(540));
        params.setMargins(0, ScaleUtil.scale(540), 0, 0);
        addView(bgImage, params);

        miniBgImage = new FocusImageView(context);
        // Starts transparent; showMiniMode and showResumeMode fade it in, and showFullMode fades
        // it out again.
        miniBgImage.setAlpha(0f);
        miniBgImage.setScaleType(ImageView.ScaleType.FIT_XY);
        miniBgImage.setImageDrawable(ResManager.getInstance().getDrawable(R.drawable.playing_info_bg_mini));
        params = new LayoutParams(LayoutParams.MATCH_PARENT, ScaleUtil.scale(181));
        // 899 plus 181 is 1080, so the mini strip also ends at the bottom of the scaled height.
        params.setMargins(0, ScaleUtil.scale(899), 0, 0);
        addView(miniBgImage, params);
    }

    private void initPlayIcon(Context context) {
        playIcon = new FocusImageView(context);
        playIcon.setScaleType(ImageView.ScaleType.FIT_XY);
        LayoutParams params = new LayoutParams(ICON_SIZE, ICON_SIZE);
        params.addRule(CENTER_IN_PARENT);
        addView(playIcon, params);
    }

    private void initSeekBar(Context context) {
        seekBar = new PlaySeekBar(context);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, ScaleUtil.scale(97));
        params.addRule(ALIGN_PARENT_BOTTOM);
        addView(seekBar, params);
        // This view receives the bar's progress, seek-activity and seek-end callbacks.
        seekBar.setOnSeekListener(this);
    }

    private void initTitle(Context context) {
        titleLayout = new FocusLinearLayout(context);
        titleLayout.setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(ALIGN_PARENT_BOTTOM);
        params.setMargins(ScaleUtil.scale(72), 0, 0, ScaleUtil.scale(114));
        addView(titleLayout, params);

        titleView = DrawableUtil.createTextView(context, ColorPalette.colorWhite80, "", ScaleUtil.scale(48));
        // Titles wider than a scaled 1430 are cut with an ellipsis at the end.
        titleView.setMaxWidth(ScaleUtil.scale(1430));
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        titleLayout.addView(titleView, textParams);

        clarityIcon = new FocusImageView(context);
        clarityIcon.setScaleType(ImageView.ScaleType.FIT_XY);
        //宽度 :54像素 ／ 1920 高度: 30像素／1080
        LinearLayout.LayoutParams clarityParams = new LinearLayout.LayoutParams(ScaleUtil.scale(54), ScaleUtil.scale(30));
        clarityParams.leftMargin = ScaleUtil.scale(24);
        clarityParams.topMargin = ScaleUtil.scale(3);
        titleLayout.addView(clarityIcon, clarityParams);
    }

    private void initTime(Context context) {
        timeLayout = new FocusLinearLayout(context);
        timeLayout.setBaselineAligned(false);

        // The "99:99:99" placeholders are replaced by onProgressChanged; current time is
        // right-aligned so its width change grows to the left.
        currentTimeView = addTextView(timeLayout, context, ColorPalette.colorWhite80, "99:99:99", ScaleUtil.scale(36), 0, ScaleUtil.scale(12), 0);

        currentTimeView.setGravity(Gravity.RIGHT);
        addTextView(timeLayout, context, ColorPalette.colorWhite40, "/", ScaleUtil.scale(36), 0, ScaleUtil.scale(10), 0);

        totalTimeView = addTextView(timeLayout, context, ColorPalette.colorWhite40, "99:99:99", ScaleUtil.scale(36), 0, 0, 0);

        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(ALIGN_PARENT_BOTTOM);
        params.addRule(ALIGN_PARENT_RIGHT);
        params.setMargins(0, 0, ScaleUtil.scale(72), ScaleUtil.scale(113));
        addView(timeLayout, params);
    }

    /**
     * Creates a styled text view with horizontal margins, appends it to the given layout and
     * returns it; with wrap-content width, a weight of 0 keeps its natural size.
     */
    private FocusTextView addTextView(FocusLinearLayout timeLayout, Context context, int textColor, String text, int textSize, int leftMargin, int rightMagin, int weight) {
        FocusTextView textView = DrawableUtil.createTextView(context, textColor, text, textSize);
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        textParams.setMargins(leftMargin, 0, rightMagin, 0);
        textParams.weight = weight;
        timeLayout.addView(textView, textParams);
        return textView;
    }

    private void initResumeHint(Context context) {
        resumeHintView = DrawableUtil.createTextView(context, ColorPalette.colorWhite50, "", ScaleUtil.scale(30));
        // Hidden until showResumeMode or setResumeVisible shows it; showFullMode and showMiniMode
        // hide it again.
        resumeHintView.setVisibility(View.GONE);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.setMargins(ScaleUtil.scale(45), ScaleUtil.scale(1000), 0, 0);
        addView(resumeHintView, params);
    }


    @Override
    public void onShow() {
        // The view becomes visible only when the state holder allows controls; otherwise its
        // visibility is left as it is.
        PlayStateHolder stateHolder = PlayInfoCenter.getPlayParams();
        if (stateHolder != null && stateHolder.isShowControls()) {
            setVisibility(VISIBLE);
            ViewMessageSender.showSingCycleTip(false);
        }
    }

    @Override
    public void onHide() {
        // Clearing the control type makes the next show redraw its icon even if the type is
        // unchanged.
        currentControlType = -1;

        if (getVisibility() == VISIBLE) {
            setVisibility(GONE);
        }

        // Zero duration snaps the children back to the full layout and cancels pending mini and
        // close jobs before the next show.
        showFullMode(0);

        PlayStateHolder stateHolder = PlayInfoCenter.getPlayParams();
        if (stateHolder != null && stateHolder.isAdShowing()) {
            ViewMessageSender.showSingCycleTipWith(true, false);
        }

        seekBar.release();
    }

    @Override
    public void onCreate() {
        // The seek bar is released both on create and on hide, so each showing starts from a
        // released bar.
        seekBar.release();
    }

    @Override
    public View getDefaultFocueView() {
        // Focus is given only while visible; when hidden the info view asks to be closed and null
        // is returned.
        if (getVisibility() == VISIBLE) {
            return seekBar;
        }
        ViewMessageSender.showInfo(false);
        return null;
    }

    @Override
    public boolean onGetKeyDown(int keyCode, KeyEvent event) {
        // A visible extraView is asked first, and a key it handles goes no further.
        if (extraView != null && extraView.getVisibility() == VISIBLE) {
            if (extraView.onKeyDown(keyCode, event)) {
                return true;
            }
        }

        // Up, down and menu go to notifyKeyDown for the focus callback; every other key goes to
        // PlayUtil.consumeBaseKeyEvent.
        return (keyCode != KeyEvent.KEYCODE_DPAD_UP
                && keyCode != KeyEvent.KEYCODE_DPAD_DOWN
                && keyCode != KeyEvent.KEYCODE_MENU)
                ? PlayUtil.consumeBaseKeyEvent(event)
                : notifyKeyDown(keyCode, event);


    }

    /**
     * Runs the delayed jobs on the looper of the thread that built the view: MSG_PROGRESS sends
     * the seek, MSG_MINI_MODE shrinks the layout and MSG_HIDE_INFO closes the overlay.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_PROGRESS:
                    updateProgress();
                    break;
                case MSG_MINI_MODE:
                    showMiniMode();
                    break;
                case MSG_HIDE_INFO:
                    hideInfoView();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public boolean onGetKeyUp(int keyCode, KeyEvent event) {
        if (extraView != null && extraView.getVisibility() == VISIBLE) {
            if (extraView.onKeyUp(keyCode, event)) {
                return true;
            }
        }

        // Up, down and menu key-ups are forwarded as in onGetKeyDown, so both halves of these keys
        // reach the focus callback.
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP
                || keyCode == KeyEvent.KEYCODE_DPAD_DOWN
                || keyCode == KeyEvent.KEYCODE_MENU) {
            return notifyKeyUp(keyCode, event);
        }

        int type = KeyUtil.getKeyType(event);
        // Key type 4 from KeyUtil: when isMuted is true, a visible overlay first sends
        // TOGGLE_PLAY_ID with "1" and true, then closes; when false, the key is forwarded.
        if (type == 4) {
            PlayStateHolder stateHolder = PlayInfoCenter.getPlayParams();
            if (stateHolder.isMuted()) {
                if (getVisibility() == VISIBLE) {
                    WorkMsgCenter.getInstance()
                            .sendMsg(new MsgControllerWithObj(CommandIds.TOGGLE_PLAY_ID, "1", true));
                }
                hideInfoView();
            } else {
                return notifyKeyUp(keyCode, event);
            }
        } else if (keyCode == KeyEvent.KEYCODE_ENTER
                || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
            PlayStateHolder stateHolder = PlayInfoCenter.getPlayParams();
            if (stateHolder.isMuted()) {
                if (getVisibility() == VISIBLE) {
                    WorkMsgCenter.getInstance()
                            .sendMsg(new MsgControllerWithObj(CommandIds.TOGGLE_PLAY_ID, "1", true));
                }
                hideInfoView();
            } else {
                setPlayControlType(1);
            }
        } else {
            return PlayUtil.consumeBaseKeyEvent(event);
        }
        // Every branch that reaches here has handled the key, so it is reported as consumed.
        return true;
    }

    @Override
    public void onProgressChanged(PlaySeekBar seekBar, long progress, long max, boolean textOnly) {
        // Both labels are rebuilt with PlayUtil.secendToTime on every progress change.
        currentTimeView.setText(PlayUtil.secendToTime(progress));
        totalTimeView.setText(PlayUtil.secendToTime(max));
        // Only text-only changes restart the one-second seek job, so steady stepping keeps pushing
        // the seek back until input pauses.
        if (textOnly) {
            scheduleProgressUpdate();
        }
    }

    /**
     * Removing first keeps at most one pending job; three changes 400 ms apart send a single seek
     * 1000 ms after the last one.
     */
    private void scheduleProgressUpdate() {
        handler.removeMessages(MSG_PROGRESS);
        handler.sendEmptyMessageDelayed(MSG_PROGRESS, 1000);
    }

    @Override
    public void onSeekActiveChanged(boolean isStart) {
        // true gives type 3 with the ff icon, false type 4 with the rewind icon; both start the
        // seek job when the type changes.
        setPlayControlType(isStart ? 3 : 4);
    }

    @Override
    public void onSeekEnd() {
        // The info view is asked to close before the seek message with zero progress and distance
        // is sent.
        ViewMessageSender.showInfo(false);
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("progress", 0);
        data.put("distance", 0);
        // The "tobegin" key is added before the message is sent.
        data.put("tobegin", 0);
        WorkMsgCenter.getInstance().sendMsg(new MsgControllerWithObj(CommandIds.SEEK_ID, data));
    }


    private void updateProgress() {
        Map<String, Object> data = new HashMap<String, Object>();
        // The bar position is sent as an absolute int progress with distance 0, committing the
        // seek built up by earlier changes.
        data.put("progress", (int) seekBar.getProgress());
        data.put("distance", 0);

        WorkMsgCenter.getInstance().sendMsg(new MsgControllerWithObj(CommandIds.SEEK_ID, data));

        long progress = seekBar.getProgress();

        PlayStateHolder stateHolder = PlayInfoCenter.getPlayParams();
        // With isMuted and adFinished set and progress at or past the total, for example 3600 of
        // 3600, the overlay closes; otherwise with isMuted it goes to control type 1, and without
        // isMuted it closes.
        if (stateHolder != null && stateHolder.isMuted()) {
            if (stateHolder.adFinished && progress >= stateHolder.getTotalDuration()) {
                hideInfoView();
            } else {
                setPlayControlType(1);
            }
        } else {
            hideInfoView();
        }
    }

    public void setProgress(long progress, long max) {
        seekBar.setProgress(progress, max);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    /**
     * Maps a display name from DefinitionUtil to an icon from assets; a null or unmatched name
     * leaves the previous icon in place.
     */
    public void setClarity(String clarity) {
        PlayUtil.criticalLog("VodPlayInfoView setClarity:" + clarity);
        if ("4K".equals(clarity)) {
            DrawableUtil.setImageFromAssets(clarityIcon.getContext(), clarityIcon, "playing_definition_4k.png");
        } else if ("蓝光".equals(clarity)) {
            DrawableUtil.setImageFromAssets(clarityIcon.getContext(), clarityIcon, "playing_definition_bd.png");
        } else if ("超清".equals(clarity)) {
            DrawableUtil.setImageFromAssets(clarityIcon.getContext(), clarityIcon, "playing_definition_fhd.png");
        } else if ("高清".equals(clarity)) {
            DrawableUtil.setImageFromAssets(clarityIcon.getContext(), clarityIcon, "playing_definition_hd.png");
        } else if ("标清".equals(clarity)) {
            DrawableUtil.setImageFromAssets(clarityIcon.getContext(), clarityIcon, "playing_definition_sd.png");
        } else if ("流畅".equals(clarity)) {
            DrawableUtil.setImageFromAssets(clarityIcon.getContext(), clarityIcon, "playing_definition_msd.png");
        }
    }

    public void setViewType(int viewType) {
        // Value 5 selects resume mode; any other value is used as a control type.
        if (5 == viewType) {
            showResumeMode();
        } else {
            setPlayControlType(viewType);
        }
    }

    public void setPlayControlType(int controlType) {
        // Every call cancels a pending mini-mode job; type 1 queues it again for 2000 ms.
        handler.removeMessages(MSG_MINI_MODE);
        if (controlType == 1) {
            handler.sendEmptyMessageDelayed(MSG_MINI_MODE, 2000);
            // Sent on every type 1 call, even when the type is unchanged and nothing is redrawn.
            WorkMsgCenter.getInstance().sendMsg(new MsgControllerWithObj(CommandIds.TOGGLE_PLAY_ID, "1", false));
        }

        // The icon and layout change only when the type differs; repeating the current type only
        // touches the mini-mode timer.
        if (currentControlType != controlType) {
            ViewMessageSender.showLoadingPlain(2);
            currentControlType = controlType;

            switch (currentControlType) {
                case 0:
                    DrawableUtil.setImageFromAssets(playIcon.getContext(), playIcon, "playing_icon_play_normal.png");
                    break;
                case 1:
                    DrawableUtil.setImageFromAssets(playIcon.getContext(), playIcon, "playing_icon_pause_normal.png");
                    break;

                case 3:
                    DrawableUtil.setImageFromAssets(playIcon.getContext(), playIcon, "playing_icon_ff_normal.png");
                    scheduleProgressUpdate();
                    break;
                case 4:
                    DrawableUtil.setImageFromAssets(playIcon.getContext(), playIcon, "playing_icon_rewind_normal.png");
                    scheduleProgressUpdate();
                    break;
                case 6:
                    scheduleProgressUpdate();
                    // Type 6 removes the icon's background drawable but keeps its image.
                    playIcon.setBackgroundDrawable(null);
                    break;

            }

            // Type 1 keeps the current layout so the queued mini-mode job can shrink it later;
            // every other type returns to the full layout.
            if (controlType != 1) {
                showFullMode(ANIM_DURATION);
            }
        }
    }

    private void showMiniMode() {
        // Clears auto-play and any pending close, so a resume-mode timeout cannot close the
        // overlay after the user has started interacting.
        resumeHintView.setVisibility(View.GONE);
        PlayStateHolder stateHolder = PlayInfoCenter.getPlayParams();
        if (stateHolder != null) {
            stateHolder.setAutoPlay(false);
        }
        handler.removeMessages(MSG_HIDE_INFO);
        // Scaled 96 over 202 gives about 0.475, the icon's final size relative to its full size.
        float playIconScale = (float) MINI_ICON_SIZE / ICON_SIZE;
        int playIconTranslationX = ScaleUtil.scale(837);
        int playIconTranslationY = ScaleUtil.scale(472);

        setBackgroundColor(Color.TRANSPARENT);

        ViewPropertyAnimator.animate(playIcon)
                .alpha(1f)
                .translationX(playIconTranslationX)
                .translationY(playIconTranslationY)
                .scaleXBy(1)
                .scaleX(playIconScale)
                .scaleYBy(1)
                .scaleY(playIconScale)
                .setDuration(ANIM_DURATION)
                .start();

        ViewPropertyAnimator.animate(titleView)
                .alpha(0f)
                .setDuration(ANIM_DURATION)
                .start();

        // The seek bar grows while the title, clarity, time and full background fade out and the
        // mini background fades in.
        seekBar.enlarge();

        //        2) 进入小语柄模式后，时间、码率、标题将消失
        ViewPropertyAnimator.animate(titleView)
                .alpha(0f)
                .setDuration(ANIM_DURATION)
                .start();
        ViewPropertyAnimator.animate(clarityIcon)
                .alpha(0f)
                .setDuration(ANIM_DURATION)
                .start();
        ViewPropertyAnimator.animate(timeLayout)
                .alpha(0f)
                .setDuration(ANIM_DURATION)
                .start();

        ViewPropertyAnimator.animate(bgImage)
                .alpha(0f)
                .setDuration(ANIM_DURATION)
                .start();
        ViewPropertyAnimator.animate(miniBgImage)
                .alpha(1f)
                .setDuration(ANIM_DURATION)
                .start();
    }


    private void showFullMode(long duration) {
        // Reverses showMiniMode: the icon goes back to its origin at scale 1, the labels and full
        // background turn opaque and the mini background clears.
        resumeHintView.setVisibility(View.GONE);
        PlayStateHolder stateHolder = PlayInfoCenter.getPlayParams();
        if (stateHolder != null) {
            stateHolder.setAutoPlay(false);
        }
        // Both the mini-mode and close jobs are cancelled; the one-second seek job is left
        // running.
        handler.removeMessages(MSG_MINI_MODE);
        handler.removeMessages(MSG_HIDE_INFO);
        setBackgroundColor(Color.TRANSPARENT);

        ViewPropertyAnimator.animate(playIcon)
                .alpha(1f)
                .translationX(0)
                .translationY(0)
                .scaleXBy(1)
                .scaleX(1)
                .scaleYBy(1)
                .scaleY(1)
                .setDuration(ANIM_DURATION)
                .start();

        // The first title fade and the seek bar follow the given duration; the other fades always
        // take ANIM_DURATION.
        ViewPropertyAnimator.animate(titleView)
                .alpha(1f)
                .setDuration(duration)
                .start();

        // The seek bar follows the given duration; 0 from onHide snaps it back at once.
        seekBar.shrink(duration);

        ViewPropertyAnimator.animate(titleView)
                .alpha(1f)
                .setDuration(ANIM_DURATION)
                .start();
        ViewPropertyAnimator.animate(clarityIcon)
                .alpha(1f)
                .setDuration(ANIM_DURATION)
                .start();
        ViewPropertyAnimator.animate(timeLayout)
                .alpha(1f)
                .setDuration(ANIM_DURATION)
                .start();

        ViewPropertyAnimator.animate(bgImage)
                .alpha(1f)
                .setDuration(ANIM_DURATION)
                .start();
        ViewPropertyAnimator.animate(miniBgImage)
                .alpha(0f)
                .setDuration(ANIM_DURATION)
                .start();


    }


    private void hideInfoView() {
        // Auto-play is cleared first, so VodInfoViewModule.onRectChanged stops forcing the view
        // visible once it is asked to close.
        if (PlayInfoCenter.getPlayParams() != null) {
            PlayInfoCenter.getPlayParams().setAutoPlay(false);
        }

        ViewMessageSender.showInfo(false);
    }

    private void showResumeMode() {
        // Cancels the mini layout and queues a close after 10000 ms.
        handler.removeMessages(MSG_MINI_MODE);
        handler.sendEmptyMessageDelayed(MSG_HIDE_INFO, 10000);
        setBackgroundColor(Color.TRANSPARENT);

        // Zero-length animations hide the icon, title, clarity, time and full background at once
        // and show the mini background.
        ViewPropertyAnimator.animate(playIcon)
                .alpha(0f)
                .setDuration(0)
                .start();

        ViewPropertyAnimator.animate(titleView)
                .alpha(0f)
                .setDuration(0)
                .start();

        long elapsed = PlayInfoCenter.getPlayParams().elapsed;
        // The hint appears only for a positive saved position, formatted with secendToTime, and
        // only if controls are allowed; with 0 or less the whole view is gone.
        if (elapsed > 0) {
            seekBar.enlargeImmediately();

            String resumeHint = String.format("您上次播放到 %1$s ，按 [左键] 从头播放", PlayUtil.secendToTime(elapsed));
            resumeHintView.setText(resumeHint);
            PlayStateHolder playStateHolder = PlayInfoCenter.getPlayParams();

            if (playStateHolder != null && playStateHolder.isShowControls()) {
                resumeHintView.setVisibility(View.VISIBLE);
                setVisibility(VISIBLE);
            } else {
                // INVISIBLE keeps the hint's space, so a later setResumeVisible(true) shows it
                // without a new layout pass.
                resumeHintView.setVisibility(View.INVISIBLE);
                setVisibility(GONE);
            }

        } else {
            resumeHintView.setVisibility(View.INVISIBLE);
            setVisibility(GONE);
        }

        ViewPropertyAnimator.animate(titleView)
                .alpha(0f)
                .setDuration(0)
                .start();
        ViewPropertyAnimator.animate(clarityIcon)
                .alpha(0f)
                .setDuration(0)
                .start();
        ViewPropertyAnimator.animate(timeLayout)
                .alpha(0f)
                .setDuration(0)
                .start();

        ViewPropertyAnimator.animate(bgImage)
                .alpha(0f)
                .setDuration(0)
                .start();
        ViewPropertyAnimator.animate(miniBgImage)
                .alpha(1f)
                .setDuration(0)
                .start();
    }

    /**
     * true shows the hint and asks for the info view to open; false only makes the hint invisible
     * and leaves the overlay as it is.
     */
    public void setResumeVisible(boolean visible) {
        resumeHintView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        if (visible) {
            ViewMessageSender.showInfo(true);
        }
    }
}
