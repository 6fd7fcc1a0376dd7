/*
 * A focusable programme row showing a start time, a scrolling title and a status subtitle, with a
 * state icon and a looping "playing" icon. setData works out programState (1, 2 or 3) from the
 * start and end times against the current time and sets the matching subtitle. On focus gain, a
 * not-yet-started or ended programme shows a state icon and a prompt subtitle, and a row flagged
 * by setPlayFlag starts its playing animation. On focus loss these changes are undone. Each focus
 * change first notifies the nearest FocusRecyclerView ancestor's listener.
 */
package com.hm.playsdk.viewModule.list.carousel.view.item;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;

import com.telvino.lib.uisdk.widget.FocusImageView;
import com.telvino.lib.uisdk.widget.FocusRecyclerView;
import com.telvino.lib.uisdk.widget.FocusTextView;
import com.telvino.lib.uisdk.widget.ScrollingTextView;
import com.hm.playsdk.R;
import com.lib.baseView.channel.view.ChannelLeftListItemView;
import com.lib.service.Logger;
import com.lib.util.DateUtil;
import com.plugin.res.ResManager;

public class ThirdItemView extends ChannelLeftListItemView implements PlayableItemView {

    private FocusTextView timeView;
    private ScrollingTextView titleView;
    private FocusTextView subtitleView;// 节目状态
    private FocusImageView programStateView;// 节目状态图标
    private FocusImageView playIconView;// 播放标志图标

    private AnimationDrawable playingAnimation; // 播放图标动画

    /**
     * filed的colorValue
     */
    private int normalColor, focusedColor, selectedColor;

    private int subtitleFocusedColor, subtitleSelectedColor, subtitleNormalColor;

    /**
     * resetState clears this, so setPlayFlag has to be called after setData for the flag to take
     * effect on the next focus gain.
     */
    private boolean playFlag = false;

    /**
     * 节目播放状态
     */
    private int programState;

    public ThirdItemView(Context context) {
        super(context);
        initView();
    }

    public ThirdItemView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView();
    }

    public ThirdItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initView();
    }

    private void initView() {
        ResManager.getInstance().inflate(R.layout.view_third_item, this, true);

        timeView = (FocusTextView) findViewById(R.id.time_text_view);
        titleView = (ScrollingTextView) findViewById(R.id.title_txt_view);
        subtitleView = (FocusTextView) findViewById(R.id.subtitle_txt_view);
        programStateView = (FocusImageView) findViewById(R.id.program_state_img_view);
        playIconView = (FocusImageView) findViewById(R.id.play_icon_img_view);

        setFocusable(true);

        focusedColor = ResManager.getInstance().getColor(R.color.white);
        selectedColor = ResManager.getInstance().getColor(R.color.white_80);
        normalColor = ResManager.getInstance().getColor(R.color.white_60);

        subtitleFocusedColor = ResManager.getInstance().getColor(R.color.white_80);
        subtitleSelectedColor = ResManager.getInstance().getColor(R.color.white_60);
        subtitleNormalColor = ResManager.getInstance().getColor(R.color.white_40);

        initAnimation();
    }

    /**
     * Any state other than 1 or 3 gets the playing text, so state 2 and any other value show the
     * same subtitle.
     */
    public void setData(String startTime, String endTime, String title) {
        resetState();

        // This is worked out once per setData call, so the state stays fixed until the row is
        // bound again, even as the clock moves on.
        programState = computeProgramState(startTime, endTime);

        timeView.setText(startTime);
        titleView.setText(title);
        // 未开始
        if (programState == 1) {
            subtitleView.setText(ResManager.getInstance().getString(R.string.program_unstart));
        }
        // 已结束
        else if (programState == 3) {
            subtitleView.setText(ResManager.getInstance().getString(R.string.program_end));
        }
        // 播放中
        else {
            subtitleView.setText(ResManager.getInstance().getString(R.string.program_playing));
        }
    }

    /**
     * Nothing changes on screen here; the flag is read only when the row next gains focus, and
     * only if the play icon is not already visible.
     */
    public void setPlayFlag(boolean playFlag) {
        this.playFlag = playFlag;
    }

    /**
     * The FocusRecyclerView listener is told about the change before the row updates its own
     * colours, icons and subtitle, and before the superclass handler runs.
     */
    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        // 通知 FocusRecyclerView 列表当前焦点变化
        FocusRecyclerView recyclerView = findRecyclerView();
        if (recyclerView != null) {
            View.OnFocusChangeListener listener = recyclerView.getOnFocusChangeListener();
            if (listener != null) {
                listener.onFocusChange(this, gainFocus);
            }
        }

        // 更新焦点显示状态
        applyFocusState(gainFocus, isSelected());
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
    }

    @Override
    public void startPlaying() {
        playingAnimation.start();
        playIconView.setVisibility(VISIBLE);
    }

    @Override
    public void stopPlaying() {
        playingAnimation.stop();
        playIconView.setVisibility(INVISIBLE);
    }

    /**
     * The programme state icon is hidden here as well as the play icon, so a reused row shows
     * neither until focus or startPlaying brings them back.
     */
    private void resetState() {
        resetFocusState();

        // Clearing the flag here means a row reused for a different programme does not start
        // playing on focus from stale data.
        playFlag = false;

        timeView.setTextColor(normalColor);
        titleView.setTextColor(normalColor);

        playingAnimation.stop();
        programStateView.setVisibility(INVISIBLE);
        playIconView.setVisibility(INVISIBLE);
    }

    /**
     * On focus gain the icon and subtitle changes are skipped when the play icon is already
     * visible, so a row that is playing never shows a state icon over it.
     */
    private void applyFocusState(boolean gainFocus, boolean selected) {
        if (gainFocus) {
            // 获取焦点
            timeView.setTextColor(focusedColor);
            titleView.setTextColor(focusedColor);
            titleView.startScroll();
            subtitleView.setTextColor(subtitleFocusedColor);

            // Precedence is playFlag first, then state 1, then state 3; state 2 without the flag
            // only keeps the play icon hidden.
            if (playIconView.getVisibility() != View.VISIBLE) {
                // 当前项已标记为播放
                if (playFlag) {
                    // startPlaying makes the icon visible, so the next focus gain takes none of
                    // these branches while it stays on.
                    startPlaying();
                }
                // 未开始
                else if (programState == 1) {
                    // Each state icon is paired with a "click" version of the subtitle, which the
                    // focus-loss branch swaps back to the plain text.
                    programStateView.setVisibility(VISIBLE);
                    playIconView.setVisibility(INVISIBLE);

                    programStateView.setImageDrawable(ResManager.getInstance().getDrawable(R.drawable.ic_list_first_look));
                    subtitleView.setText(ResManager.getInstance().getString(R.string.program_unstart_click));
                }
                // 已结束
                else if (programState == 3) {
                    programStateView.setVisibility(VISIBLE);
                    playIconView.setVisibility(INVISIBLE);

                    programStateView.setImageDrawable(ResManager.getInstance().getDrawable(R.drawable.ic_list_replay));
                    subtitleView.setText(ResManager.getInstance().getString(R.string.program_end_click));
                }
                // 正在播放
                else {
                    // The play icon is already not visible on this path; nothing else is shown for
                    // a programme that is on air.
                    playIconView.setVisibility(INVISIBLE);
                }
            }

        } else {
            // 失去焦点，展示不同选中状态
            if (selected) {
                timeView.setTextColor(selectedColor);
                titleView.setTextColor(selectedColor);
                subtitleView.setTextColor(subtitleSelectedColor);
            } else {
                timeView.setTextColor(normalColor);
                titleView.setTextColor(normalColor);
                subtitleView.setTextColor(subtitleNormalColor);
            }

            // The state icon is hidden on every focus loss, but the play icon is left alone, so a
            // playing row keeps its animation while unfocused.
            titleView.stopScroll();
            programStateView.setVisibility(INVISIBLE);

            // 未开始
            if (programState == 1) {
                // Only states 1 and 3 changed the subtitle on focus gain, so only they need their
                // plain text restored; state 2 keeps the text set by setData.
                subtitleView.setText(ResManager.getInstance().getString(R.string.program_unstart));
            }
            // 已结束
            else if (programState == 3) {
                subtitleView.setText(ResManager.getInstance().getString(R.string.program_end));
            }
        }
    }

    /**
     * Three frames of 150 ms each loop with no end, using the play icon's background as the
     * surface.
     */
    private void initAnimation() {
        //加载动画
        playingAnimation = new AnimationDrawable();
        playingAnimation.addFrame(ResManager.getInstance().getDrawable(R.drawable.playing_gif_1), 150);
        playingAnimation.addFrame(ResManager.getInstance().getDrawable(R.drawable.playing_gif_2), 150);
        playingAnimation.addFrame(ResManager.getInstance().getDrawable(R.drawable.playing_gif_3), 150);
        //循环动画
        playingAnimation.setOneShot(false);

        playIconView.setBackgroundDrawable(playingAnimation);
    }

    /**
     * Walks up the parent chain to the first FocusRecyclerView and returns null if a null parent
     * is reached first.
     */
    private FocusRecyclerView findRecyclerView() {
        ViewParent parent = getParent();
        while (!(parent instanceof FocusRecyclerView)) {
            if (parent == null) {
                return null;
            }

            parent = parent.getParent();
        }

        return parent instanceof FocusRecyclerView ? (FocusRecyclerView) parent : null;
    }

    /**
     * The current time is formatted with DateUtil.formatTime and compared with start and end
     * through DateUtil.isBefore.
     */
    private int computeProgramState(String start, String end) {
        String now = DateUtil.formatTime(Logger.getInstance().getCurrentTime());

        // Starting from 2, the value becomes 1 when isBefore(start, now) is false, and then 3 when
        // isBefore(end, now) is true.
        int state = 2; // 播放中
        if (!DateUtil.isBefore(start, now)) {
            state = 1; // 未开始
        }
        // This check runs last, so it overrides state 1. For example, if isBefore(start, now) is
        // false and isBefore(end, now) is true, the result is 3, not 1.
        if (DateUtil.isBefore(end, now)) {
            state = 3; // 已结束
        }

        return state;
    }
}
