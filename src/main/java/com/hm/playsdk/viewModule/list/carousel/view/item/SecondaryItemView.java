/*
 * A focusable list row with a channel number, a scrolling title and a subtitle, plus a looping
 * "playing" icon. The constructors inflate the layout and prepare two colour sets, one for the
 * number and title and one for the subtitle, each with focused, selected and normal values.
 * setData clears leftover state and fills the number and title. Each focus change first notifies
 * the nearest FocusRecyclerView ancestor's listener and then recolours all three text views.
 * startPlaying and stopPlaying toggle the animation and the icon's visibility together.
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
import com.plugin.res.ResManager;

public class SecondaryItemView extends ChannelLeftListItemView implements PlayableItemView {

    private FocusTextView channelNumView;
    private ScrollingTextView titleView;
    private FocusTextView subtitleView;
    private FocusImageView playIconView;// 播放标志图标

    private AnimationDrawable playingAnimation; // 播放图标动画

    /**
     * filed的colorValue
     */
    private int normalColor, focusedColor, selectedColor;

    /**
     * These are used only for subtitleView, which applyFocusState colours separately from the
     * number and title.
     */
    private int subtitleFocusedColor, subtitleSelectedColor, subtitleNormalColor;

    public SecondaryItemView(Context context) {
        super(context);
        initView();
    }

    public SecondaryItemView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView();
    }

    public SecondaryItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initView();
    }

    private void initView() {
        ResManager.getInstance().inflate(R.layout.view_secondary_item, this, true);

        channelNumView = (FocusTextView) findViewById(R.id.channel_num_view);
        titleView = (ScrollingTextView) findViewById(R.id.title_txt_view);
        subtitleView = (FocusTextView) findViewById(R.id.subtitle_txt_view);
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
     * Only the number and title texts are written here; the subtitle keeps whatever text it
     * already has. resetState runs first, so a reused row starts with normal colours and a hidden,
     * stopped icon.
     */
    public void setData(String num, String title) {
        resetState();

        channelNumView.setText(num);
        titleView.setText(title);
    }

    /**
     * The listener call comes before the recolouring and the superclass handler. isSelected() at
     * this moment decides between selected and normal colours when focus is lost.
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
     * This resets the number and title to normalColor; the subtitle colour is left as it is until
     * the next focus change.
     */
    private void resetState() {
        resetFocusState();

        channelNumView.setTextColor(normalColor);
        titleView.setTextColor(normalColor);

        playingAnimation.stop();
        playIconView.setVisibility(INVISIBLE);
    }

    /**
     * The three views change colour together. For example, an unfocused selected row gets
     * selectedColor on the number and title and subtitleSelectedColor on the subtitle.
     */
    private void applyFocusState(boolean gainFocus, boolean selected) {
        if (gainFocus) {
            // 获取焦点
            channelNumView.setTextColor(focusedColor);
            titleView.setTextColor(focusedColor);
            titleView.startScroll();
            subtitleView.setTextColor(subtitleFocusedColor);

        } else {
            // 失去焦点，展示不同选中状态
            if (selected) {
                channelNumView.setTextColor(selectedColor);
                titleView.setTextColor(selectedColor);
                subtitleView.setTextColor(subtitleSelectedColor);
            } else {
                channelNumView.setTextColor(normalColor);
                titleView.setTextColor(normalColor);
                subtitleView.setTextColor(subtitleNormalColor);
            }

            // The title stops scrolling on every focus loss, whether or not the row is selected.
            titleView.stopScroll();
        }
    }

    /**
     * The animation loops over three 150 ms frames and is set as the icon's background, so the
     * icon's visibility decides whether it is seen.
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
     * Returns the first FocusRecyclerView up the parent chain, or null when a null parent is
     * reached first.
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
}
